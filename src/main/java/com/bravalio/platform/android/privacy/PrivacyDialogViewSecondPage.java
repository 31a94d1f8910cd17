/*
 * Builds, in code, the second page of a cookie consent dialog. It is a rounded panel holding a
 * title bar with a back button, a scrollable policy text, a scrollable list of three settings rows
 * set off by dividers, an accept-all switch row and a confirm button. The constructor only lays
 * out the views, so setPrivacyInfo must be called afterwards to fill the texts and link the
 * switches, and setOnPrivacyCloseListener to make the confirm button do anything. The accept-all
 * switch and the performance and advertising switches are kept in step by listeners. On confirm,
 * only those last two states are reported.
 */
package com.bravalio.platform.android.privacy;

import static com.bravalio.platform.android.privacy.PrivacyPolicyDialog.getRealPx;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.bravalio.platform.android.Constant;
import com.bravalio.platform.android.XinydInterface;
import com.bravalio.platform.android.utils.XinydPictureUtils;
import com.bravalio.platform.android.utils.XinydUtils;

public class PrivacyDialogViewSecondPage extends FrameLayout {
    LinearLayout rootLayout;
    /**
     * Stored here, and read by the confirm button's click handler each time it is clicked.
     */
    private XinydInterface.onPrivacyCloseListener onPrivacyCloseListener;

    FrameLayout titleLayout;
    ImageView backBtn;
    TextView titleTv;

    TextView contentTv;

    LinearLayout settingLayout;

    /**
     * The necessary row is built with false and the other two rows with true, and only the two
     * true rows are reported on confirm.
     */
    SingleSettingLayout necessaryCookie;
    SingleSettingLayout performanceCookie;
    SingleSettingLayout advertisingSetting;

    AcceptAllLayout acceptAllLayout;
    ImageView divider;
    TextView confirmChoiceBtn;

    public PrivacyDialogViewSecondPage(Context context) {
        super(context);

        rootLayout = new LinearLayout(context);
        rootLayout.setOrientation(LinearLayout.VERTICAL);
        // The 46 horizontal padding applies to every child, so all rows share the same inner
        // edges.
        rootLayout.setPadding(getRealPx(46), 0, getRealPx(46), 0);
        LayoutParams rootParams = new LayoutParams(getRealPx(670),
                ViewGroup.LayoutParams.WRAP_CONTENT);
        // In portrait the panel sits at the bottom with a 270 top margin. In landscape it is
        // centred with 108 above and below.
        rootParams.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
        if (XinydUtils.isLandscapeGame()) {
            rootParams.gravity = Gravity.CENTER;
            rootParams.setMargins(0, XinydUtils.getPXHeight(Constant.activity, 108), 0, XinydUtils.getPXHeight(Constant.activity, 108));
        } else {
            rootParams.setMargins(0, XinydUtils.getPXHeight(Constant.activity, 270), 0, 0);
        }
        rootLayout.setLayoutParams(rootParams);
        addView(rootLayout);
        GradientDrawable rootDrawable = new GradientDrawable();
        rootDrawable.setColor(0xfff5f6f9);
        rootDrawable.setCornerRadius(getRealPx(14));
        // The stroke width is a raw 2 pixels, not passed through getRealPx, so it does not scale
        // with the other sizes.
        rootDrawable.setStroke(2, 0xffe6e6e6);
        rootLayout.setBackground(rootDrawable);

        titleLayout = new FrameLayout(context);
        LinearLayout.LayoutParams titleParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        titleLayout.setLayoutParams(titleParams);
        titleLayout.setPadding(0, 0, 0, 0);
        rootLayout.addView(titleLayout);

        backBtn = new ImageView(context);
        LayoutParams backParams = new LayoutParams(getRealPx(36), getRealPx(49));
        // The padding shrinks the drawn arrow inside the 36 by 49 box while the whole box still
        // takes taps.
        backBtn.setPadding(0, getRealPx(10), getRealPx(20), getRealPx(10));
        backParams.setMargins(0, getRealPx(27), 0, getRealPx(25));
        backParams.gravity = Gravity.START | Gravity.CENTER_VERTICAL;
        backBtn.setLayoutParams(backParams);
        // START gravity already moves the button to the right in right-to-left layouts, and the
        // mirroring makes the arrow point the matching way.
        if (XinydUtils.isRtl()) {
            backBtn.setScaleX(-1);
        }
        backBtn.setImageDrawable(XinydPictureUtils.getDrawableFromResource(context, "eea_privacy_dialog_back_btn"));
        titleLayout.addView(backBtn);

        titleTv = new TextView(context);
        titleTv.setGravity(Gravity.CENTER);
        titleTv.setTextColor(Color.BLACK);
        titleTv.setTextSize(TypedValue.COMPLEX_UNIT_PX, getRealPx(32));
        titleTv.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
        // Caps the width so a long title wraps onto more lines instead of growing sideways.
        titleTv.setMaxWidth(getRealPx(550));
        LayoutParams titleTvParams = new LayoutParams(LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        titleTvParams.gravity = Gravity.CENTER_HORIZONTAL;
        titleTvParams.setMargins(getRealPx(20), getRealPx(34), getRealPx(20), getRealPx(25));
        titleTv.setLayoutParams(titleTvParams);
        titleTv.setPadding(0, 0, 0, 0);
        titleLayout.addView(titleTv);

        ScrollView contentScroll = new ScrollView(context);
        // A height of 0 with weight 1 gives this scroll view whatever height is left after its
        // siblings, so long policy text scrolls instead of pushing the buttons off the panel.
        LinearLayout.LayoutParams contentScrollParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 0);
        contentScrollParams.weight = 1f;
        contentScroll.setLayoutParams(contentScrollParams);

        // contentTv
        contentTv = new TextView(context);
        int fontColor = 0xff000000;
        contentTv.setTextColor(fontColor);
        contentTv.setTextSize(TypedValue.COMPLEX_UNIT_PX, getRealPx(25));
        contentTv.setGravity(Gravity.START);
        // setLineHeight exists only from API 28. Older versions add 10 extra pixels between lines
        // instead.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            contentTv.setLineHeight(getRealPx(35));
        } else {
            contentTv.setLineSpacing(getRealPx(10), 1.0f);
        }
        LinearLayout.LayoutParams contentTvParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        contentTvParams.setMargins(0, 0, 0, getRealPx(32));
        contentTvParams.gravity = Gravity.CENTER;
        contentTv.setLayoutParams(contentTvParams);
        contentTv.setPadding(0, 0, 0, 0);
        contentScroll.addView(contentTv);

        // settingLayout
        ScrollView settingScroll = new ScrollView(context);
        // The 0 height is a placeholder. The real height is set at the end of the constructor on
        // this same params object, which takes effect because the view has not been laid out yet.
        LinearLayout.LayoutParams settingScrollParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 0);
        settingScroll.setLayoutParams(settingScrollParams);
        settingLayout = new LinearLayout(context);
        settingLayout.setOrientation(LinearLayout.VERTICAL);
        LayoutParams settingParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        settingLayout.setLayoutParams(settingParams);
        // Each divider is a new view because a view can have only one parent. Four dividers frame
        // the three rows above, between and below.
        ImageView dividerView = createDivider(context);
        settingLayout.addView(dividerView);
        necessaryCookie = new SingleSettingLayout(context, false);
        settingLayout.addView(necessaryCookie);
        dividerView = createDivider(context);
        settingLayout.addView(dividerView);
        performanceCookie = new SingleSettingLayout(context, true);
        settingLayout.addView(performanceCookie);
        dividerView = createDivider(context);
        settingLayout.addView(dividerView);
        advertisingSetting = new SingleSettingLayout(context, true);
        settingLayout.addView(advertisingSetting);
        dividerView = createDivider(context);
        settingLayout.addView(dividerView);
        settingScroll.addView(settingLayout);

        // The order of the addView calls sets the vertical order: title, policy text, settings,
        // accept-all, confirm.
        rootLayout.addView(contentScroll);
        rootLayout.addView(settingScroll);

        acceptAllLayout = new AcceptAllLayout(context);
        rootLayout.addView(acceptAllLayout);

        confirmChoiceBtn = new TextView(context);
        confirmChoiceBtn.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
        confirmChoiceBtn.setTextColor(Color.WHITE);
        confirmChoiceBtn.setTextSize(TypedValue.COMPLEX_UNIT_PX, getRealPx(32));
        confirmChoiceBtn.setGravity(Gravity.CENTER);
        GradientDrawable confirmDrawable = new GradientDrawable();
        confirmDrawable.setColor(0xfffc7701);
        // The corner radius goes through dip2px rather than getRealPx, so it follows screen
        // density, not the dialog's scale.
        confirmDrawable.setCornerRadius(XinydUtils.dip2px(context, 7));
        confirmChoiceBtn.setBackground(confirmDrawable);
        LinearLayout.LayoutParams confirmParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, getRealPx(83));
        confirmParams.setMargins(0, 0, 0, getRealPx(46));
        confirmParams.gravity = Gravity.CENTER;
        confirmChoiceBtn.setLayoutParams(confirmParams);
        rootLayout.addView(confirmChoiceBtn);

        // The settings list gets a fixed height, 200 in landscape and 420 in portrait through
        // getPXHeight, while the policy text takes the remaining space.
        if (XinydUtils.isLandscapeGame()) {
            settingScrollParams.height = XinydUtils.getPXHeight(Constant.activity, 200);
        } else {
            settingScrollParams.height = XinydUtils.getPXHeight(Constant.activity, 420);
        }
    }

    /**
     * Returns a fresh 604 by 2 divider whose image is stretched with FIT_XY to fill that box.
     */
    private ImageView createDivider(Context context) {
        ImageView divider = new ImageView(context);
        divider.setScaleType(ImageView.ScaleType.FIT_XY);
        LinearLayout.LayoutParams dividerParams = new LinearLayout.LayoutParams(getRealPx(604), getRealPx(2));
        divider.setLayoutParams(dividerParams);
        divider.setImageDrawable(XinydPictureUtils.getDrawableFromResource(context, "eea_privacy_dialog_divider"));
        return divider;
    }

    public void setOnBackClickListener(OnClickListener onClickListener) {
        backBtn.setOnClickListener(onClickListener);
    }

    /**
     * Clicks made before this is called do nothing, since the confirm button has no click listener
     * until here.
     */
    public void setOnPrivacyCloseListener(XinydInterface.onPrivacyCloseListener onPrivacyCloseListener) {
        this.onPrivacyCloseListener = onPrivacyCloseListener;

        confirmChoiceBtn.setOnClickListener(v -> {
            // The lambda reads the field when clicked, so the listener passed most recently is the
            // one notified.
            this.onPrivacyCloseListener.onClosed(performanceCookie.getCookieState(), advertisingSetting.getCookieState());
        });
    }

    public void setPrivacyInfo(PrivacyInfo privacyInfo) {
        titleTv.setText(privacyInfo.privacy_title);
        String second_privacy_cookie_policy_content = privacyInfo.second_privacy_cookie_policy_content;
        // The confirm button shows the accept_all text.
        confirmChoiceBtn.setText(privacyInfo.accept_all);

        // The span is given to configTextUrl together with the cookie_policy rule before it is
        // shown. LinkMovementMethod is needed for any clickable spans in it to react to taps.
        SpannableString content_span = new SpannableString(second_privacy_cookie_policy_content);
        PrivacyPolicyDialog.configTextUrl(privacyInfo.cookie_policy, second_privacy_cookie_policy_content, content_span);
        contentTv.setMovementMethod(LinkMovementMethod.getInstance());
        contentTv.setText(content_span);

        // Each row gets its own SettingButton data. The three rows map to the strictly,
        // performance and marketing entries.
        necessaryCookie.setSettingButton(privacyInfo.strictly_cookie_button);
        performanceCookie.setSettingButton(privacyInfo.performance_cookie_button);
        advertisingSetting.setSettingButton(privacyInfo.marketing_cookie_button);

        acceptAllLayout.singleSettingTitle.setText(privacyInfo.accept_control);
        // Turning accept-all on checks both optional switches. Turning it off leaves them as they
        // are.
        acceptAllLayout.switchBtn.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    // CompoundButton fires its listener only on an actual change, so a switch that
                    // is already checked triggers nothing here.
                    performanceCookie.switchBtn.setChecked(true);
                    advertisingSetting.switchBtn.setChecked(true);
                }
            }
        });

        // Shared by both optional switches. Turning either one off unchecks accept-all. That
        // unchecking calls the accept-all listener with false, which does nothing, so the two
        // listeners never loop.
        CompoundButton.OnCheckedChangeListener onCheckedChangeListener = new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (!isChecked) {
                    acceptAllLayout.switchBtn.setChecked(false);
                }
            }
        };
        performanceCookie.switchBtn.setOnCheckedChangeListener(onCheckedChangeListener);
        advertisingSetting.switchBtn.setOnCheckedChangeListener(onCheckedChangeListener);
    }

    /**
     * GONE removes the button from the layout. The title is placed on its own inside the
     * FrameLayout, so it stays centred.
     */
    public void hideBackBtn() {
        backBtn.setVisibility(View.GONE);
    }
}
