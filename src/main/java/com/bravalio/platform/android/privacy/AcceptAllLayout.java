/*
 * Builds one row of the privacy dialog: an icon at the start, a bold title after it and a switch
 * at the end, all centred vertically. Every size goes through PrivacyPolicyDialog.getRealPx so it
 * scales with the dialog. The title starts without text and the switch starts unchecked with no
 * listener. The fields are package-private, so other classes in this package can reach them.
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
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;

import com.bravalio.platform.android.utils.XinydPictureUtils;

public class AcceptAllLayout extends RelativeLayout {
    ImageView plusSymbol;
    /**
     * A fresh id for each instance lets the title's END_OF rule find this row's icon and not clash
     * with ids in other rows.
     */
    int plusId = View.generateViewId();
    TextView singleSettingTitle;
    Switch switchBtn;

    public AcceptAllLayout(Context context) {
        super(context);

        // -1 and -2 mean MATCH_PARENT width and WRAP_CONTENT height. These are LinearLayout
        // params, made for a LinearLayout parent.
        this.setLayoutParams(new LinearLayout.LayoutParams(-1, -2));
        this.setPadding(0, PrivacyPolicyDialog.getRealPx(20), 0, PrivacyPolicyDialog.getRealPx(20));

        plusSymbol = createPlusSymbol(context);
        this.addView(plusSymbol);

        singleSettingTitle = createSingleSettingTitle(context);
        this.addView(singleSettingTitle);

        switchBtn = createSwitchBtn(context);
        switchBtn.setChecked(false);
        this.addView(switchBtn);
    }

    private ImageView createPlusSymbol(Context context) {
        ImageView imageView = new ImageView(context);
        // The id must be set before the title's END_OF rule refers to it.
        imageView.setId(plusId);
        RelativeLayout.LayoutParams plusSymbolLayoutParams = new RelativeLayout.LayoutParams(PrivacyPolicyDialog.getRealPx(32), PrivacyPolicyDialog.getRealPx(26));
        plusSymbolLayoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
        plusSymbolLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_START);
        imageView.setLayoutParams(plusSymbolLayoutParams);
        imageView.setImageDrawable(XinydPictureUtils.getDrawableFromResource(context, "eea_privacy_dialog_accept_above"));
        return imageView;
    }

    private TextView createSingleSettingTitle(Context context) {
        TextView textView = new TextView(context);
        textView.setTextColor(Color.BLACK);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, PrivacyPolicyDialog.getRealPx(25));
        textView.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
        textView.setGravity(Gravity.START);
        // MATCH_PARENT width with END_OF makes the title span from the icon's end to the right
        // edge, minus the 20-unit margins.
        RelativeLayout.LayoutParams singleSettingTitleLayoutParams = new RelativeLayout.LayoutParams(-1, -2);
        singleSettingTitleLayoutParams.setMargins(PrivacyPolicyDialog.getRealPx(20), 0, PrivacyPolicyDialog.getRealPx(20), 0);
        singleSettingTitleLayoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
        singleSettingTitleLayoutParams.addRule(RelativeLayout.END_OF, plusId);
        textView.setLayoutParams(singleSettingTitleLayoutParams);
        textView.setPadding(0, 0, 0, 0);
        return textView;
    }

    private Switch createSwitchBtn(Context context) {
        Switch switchView = new Switch(context);
        // Empty on and off text, plus setShowText(false) from API 21, leave only the custom
        // drawables visible.
        switchView.setTextOn("");
        switchView.setTextOff("");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            switchView.setShowText(false);
        }
        RelativeLayout.LayoutParams switchLayoutParams = new RelativeLayout.LayoutParams(PrivacyPolicyDialog.getRealPx(61), PrivacyPolicyDialog.getRealPx(44));
        switchLayoutParams.setMargins(0, 0, 0, 0);
        switchLayoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
        switchLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_END);
        switchView.setLayoutParams(switchLayoutParams);

        // A StateListDrawable picks the first state that matches. -state_checked matches only when
        // the switch is unchecked, so each pair covers both states.
        StateListDrawable trackStateListDrawable = new StateListDrawable();
        trackStateListDrawable.addState(new int[]{android.R.attr.state_checked}, XinydPictureUtils.getDrawableFromResource(context, "eea_privacy_dialog_switch_track_check"));
        trackStateListDrawable.addState(new int[]{-android.R.attr.state_checked}, XinydPictureUtils.getDrawableFromResource(context, "eea_privacy_dialog_switch_track_uncheck"));
        StateListDrawable thumbStateListDrawable = new StateListDrawable();
        thumbStateListDrawable.addState(new int[]{android.R.attr.state_checked}, XinydPictureUtils.getDrawableFromResource(context, "eea_privacy_dialog_switch_thumb_check"));
        thumbStateListDrawable.addState(new int[]{-android.R.attr.state_checked}, XinydPictureUtils.getDrawableFromResource(context, "eea_privacy_dialog_switch_thumb_uncheck"));
        switchView.setTrackDrawable(trackStateListDrawable);
        switchView.setThumbDrawable(thumbStateListDrawable);

        return switchView;
    }
}
