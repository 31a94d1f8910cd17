/*
 * Builds one collapsible consent row: a header with a plus/minus icon, a bold title and either a
 * Switch or a grey status label, plus a body text hidden until the header is tapped. The
 * enableSwitch constructor flag fixes which control exists. setSettingButton fills the texts and
 * initial state from a PrivacyInfo.SettingButton, and getCookieState reports the switch as 1 or 0.
 * The expanded state is kept as a Boolean tag on the plus icon, and every size goes through
 * PrivacyPolicyDialog.getRealPx.
 */
package com.bravalio.platform.android.privacy;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.StateListDrawable;
import android.os.Build;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;

import com.bravalio.platform.android.utils.XinydPictureUtils;

public class SingleSettingLayout extends LinearLayout {

    LinearLayout titleLayout;
    ImageView plusSymbol;
    TextView singleSettingTitle;
    TextView singleSettingContent;
    /**
     * Created only when enableSwitch is true, otherwise null.
     */
    Switch switchBtn;
    /**
     * Created only when enableSwitch is false, otherwise null.
     */
    TextView alwaysOnText;

    /**
     * Set once in the constructor. setSettingButton checks it to decide which of switchBtn or
     * alwaysOnText to fill.
     */
    boolean enableSwitch;

    public SingleSettingLayout(Context context, boolean enableSwitch) {
        super(context);
        this.enableSwitch = enableSwitch;
        this.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        this.setOrientation(LinearLayout.VERTICAL);

        // 标题
        titleLayout = new LinearLayout(context);
        // The header has a fixed height of getRealPx(70), and the icon and controls are vertically
        // centred inside it.
        LinearLayout.LayoutParams titleLayoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, PrivacyPolicyDialog.getRealPx(70));
        titleLayout.setLayoutParams(titleLayoutParams);
        titleLayout.setOrientation(LinearLayout.HORIZONTAL);
        this.addView(titleLayout);
        plusSymbol = createPlusSymbol(context);  // |+|
        titleLayout.addView(plusSymbol);
        singleSettingTitle = createSingleSettingTitle(context);   // 设置项标题
        titleLayout.addView(singleSettingTitle);
        if (enableSwitch) {
            switchBtn = createSwitchBtn(context);   // toggle switch
            titleLayout.addView(switchBtn);
        } else {
            alwaysOnText = createAlwaysOnText(context); // always on
            titleLayout.addView(alwaysOnText);
        }
        // 内容
        singleSettingContent = createSingleSettingContent(context);
        this.addView(singleSettingContent);

        // 添加 titleLayout 的点击事件
        titleLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // The unboxing cast needs a Boolean tag, which createPlusSymbol sets to false
                // before any click can happen.
                boolean isExpanded = (boolean) plusSymbol.getTag();
                if (isExpanded) {
                    plusSymbol.setTag(false);
                    plusSymbol.setImageDrawable(XinydPictureUtils.getDrawableFromResource(context, "eea_privacy_dialog_plus_symbol"));
                    singleSettingContent.setVisibility(View.GONE);
                } else {
                    plusSymbol.setTag(true);
                    plusSymbol.setImageDrawable(XinydPictureUtils.getDrawableFromResource(context, "eea_privacy_dialog_minus_symbol"));
                    singleSettingContent.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    /**
     * Fills only the control that exists for this row: the checked state for a switch row, or the
     * status text for a label row.
     */
    public void setSettingButton(PrivacyInfo.SettingButton settingButton) {
        singleSettingTitle.setText(settingButton.button_name);
        singleSettingContent.setText(settingButton.button_value);
        if (enableSwitch) {
            switchBtn.setChecked(settingButton.button_status);
        } else {
            alwaysOnText.setText(settingButton.button_status_txt);
        }
    }

    /**
     * Valid only for rows built with enableSwitch true. Otherwise switchBtn is null and this
     * throws a NullPointerException. A checked switch gives 1 and an unchecked one gives 0.
     */
    public int getCookieState() {
        return switchBtn.isChecked() ? 1 : 0;
    }

    private ImageView createPlusSymbol(Context context) {
        ImageView plusSymbol = new ImageView(context);
        // The starting tag of false matches the body text being created GONE and the plus image.
        plusSymbol.setTag(false);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(PrivacyPolicyDialog.getRealPx(26), PrivacyPolicyDialog.getRealPx(26));
        layoutParams.gravity = Gravity.CENTER_VERTICAL;
        plusSymbol.setLayoutParams(layoutParams);
        plusSymbol.setImageDrawable(XinydPictureUtils.getDrawableFromResource(context, "eea_privacy_dialog_plus_symbol"));
        return plusSymbol;
    }

    private TextView createSingleSettingTitle(Context context) {
        TextView singleSettingTitle = new TextView(context);
        singleSettingTitle.setTextColor(Color.BLACK);
        singleSettingTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, PrivacyPolicyDialog.getRealPx(25));
        singleSettingTitle.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
        singleSettingTitle.setGravity(Gravity.START);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParams.gravity = Gravity.CENTER_VERTICAL;
        // The title is MATCH_PARENT wide, and with weight 1 the negative leftover space shrinks it
        // by the other children's widths, leaving the switch or label at the right end.
        layoutParams.weight = 1;
        layoutParams.setMargins(PrivacyPolicyDialog.getRealPx(20), 0, PrivacyPolicyDialog.getRealPx(20), 0);
        singleSettingTitle.setLayoutParams(layoutParams);
        singleSettingTitle.setPadding(0, 0,0, 0);
        return singleSettingTitle;
    }

    private TextView createSingleSettingContent(Context context) {
        TextView singleSettingContent = new TextView(context);
        singleSettingContent.setTextColor(Color.BLACK);
        singleSettingContent.setTextSize(TypedValue.COMPLEX_UNIT_PX, PrivacyPolicyDialog.getRealPx(25));
        singleSettingContent.setGravity(Gravity.START);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParams.setMargins(0, 0, 0, PrivacyPolicyDialog.getRealPx(23));
        singleSettingContent.setLayoutParams(layoutParams);
        singleSettingContent.setPadding(0, 0,0, 0);
        // Starts hidden so it agrees with the collapsed tag on the plus icon.
        singleSettingContent.setVisibility(View.GONE);
        return singleSettingContent;
    }

    private Switch createSwitchBtn(Context context) {
        Switch switchBtn = new Switch(context);
        // Empty on/off texts and, from LOLLIPOP onward, setShowText(false) keep the switch free of
        // labels, so only the drawables show.
        switchBtn.setTextOn("");
        switchBtn.setTextOff("");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            switchBtn.setShowText(false);
        }
        LinearLayout.LayoutParams layoutParams1 = new LinearLayout.LayoutParams(PrivacyPolicyDialog.getRealPx(61), PrivacyPolicyDialog.getRealPx(44));
        layoutParams1.gravity = Gravity.CENTER_VERTICAL;
        layoutParams1.setMargins(0,0,0,0);
        switchBtn.setLayoutParams(layoutParams1);

        // Each StateListDrawable maps checked and not-checked (the negated attribute) to separate
        // drawables, so the track and thumb images follow setChecked and user toggles.
        StateListDrawable trackDrawable = new StateListDrawable();
        trackDrawable.addState(new int[]{android.R.attr.state_checked}, XinydPictureUtils.getDrawableFromResource(context, "eea_privacy_dialog_switch_track_check"));
        trackDrawable.addState(new int[]{-android.R.attr.state_checked}, XinydPictureUtils.getDrawableFromResource(context, "eea_privacy_dialog_switch_track_uncheck"));

        StateListDrawable thumbDrawable = new StateListDrawable();
        thumbDrawable.addState(new int[]{android.R.attr.state_checked}, XinydPictureUtils.getDrawableFromResource(context, "eea_privacy_dialog_switch_thumb_check"));
        thumbDrawable.addState(new int[]{-android.R.attr.state_checked}, XinydPictureUtils.getDrawableFromResource(context, "eea_privacy_dialog_switch_thumb_uncheck"));

        switchBtn.setTrackDrawable(trackDrawable);
        switchBtn.setThumbDrawable(thumbDrawable);
        return switchBtn;
    }

    private TextView createAlwaysOnText(Context context) {
        TextView alwaysOnText = new TextView(context);
        // Grey text marks a row that cannot be switched off, in contrast with the black title.
        alwaysOnText.setTextColor(Color.rgb(172, 172, 172));
        alwaysOnText.setTextSize(TypedValue.COMPLEX_UNIT_PX, PrivacyPolicyDialog.getRealPx(25));
        LinearLayout.LayoutParams layoutParams1 = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParams1.gravity = Gravity.CENTER_VERTICAL;
        layoutParams1.setMargins(PrivacyPolicyDialog.getRealPx(20), 0, PrivacyPolicyDialog.getRealPx(20), 0);
        alwaysOnText.setLayoutParams(layoutParams1);
        alwaysOnText.setPadding(0,0,0,0);
        return alwaysOnText;
    }

}
