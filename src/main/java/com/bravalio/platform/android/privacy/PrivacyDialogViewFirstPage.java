/*
 * Builds the first page of the privacy dialog: a rounded card with a title, scrollable policy text
 * and an orange accept button. setPrivacyInfo fills in the texts and turns policy phrases into
 * links, bold runs and a clickable "here" span. Call setOnSettingClickListener before
 * setPrivacyInfo, because the listener is read only when the spans are built. The card's position
 * and the height of the scroll area depend on XinydUtils.isLandscapeGame.
 */
package com.bravalio.platform.android.privacy;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.StyleSpan;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.bravalio.platform.android.Constant;
import com.bravalio.platform.android.XinydInterface;
import com.bravalio.platform.android.utils.XinydUtils;

public class PrivacyDialogViewFirstPage extends FrameLayout {
    private LinearLayout rootLayout;
    private FrameLayout titleLayout;
    private TextView privacyTitleTv;
    private LinearLayout contentLayout;
    private TextView contentTv;
    private TextView continueBtn;

    /**
     * Read only inside setPrivacyInfo; a later change does not reach an existing span.
     */
    private OnClickListener onSettingClickListener;

    public PrivacyDialogViewFirstPage(Context context) {
        super(context);

        rootLayout = new LinearLayout(context);
        rootLayout.setOrientation(LinearLayout.VERTICAL);
        // The card is 670 scaled units wide with wrapped height. Portrait places it at the bottom
        // centre with a top margin of 540 via getPXHeight. Landscape centres it with 108 above and
        // below.
        FrameLayout.LayoutParams rootLayoutParams = new FrameLayout.LayoutParams(PrivacyPolicyDialog.getRealPx(670), -2);
        rootLayoutParams.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
        if (XinydUtils.isLandscapeGame()) {
            rootLayoutParams.gravity = Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL;
            rootLayoutParams.setMargins(0, XinydUtils.getPXHeight(Constant.activity, 108), 0, XinydUtils.getPXHeight(Constant.activity, 108));
        } else {
            rootLayoutParams.setMargins(0, XinydUtils.getPXHeight(Constant.activity, 540), 0, 0);
        }
        rootLayout.setLayoutParams(rootLayoutParams);
        this.addView(rootLayout);

        GradientDrawable rootLayoutGd = new GradientDrawable();
        rootLayoutGd.setColor(0xFFF5F6F9);
        rootLayoutGd.setCornerRadius(PrivacyPolicyDialog.getRealPx(14));
        // The stroke is 2 raw pixels and is not scaled by getRealPx.
        rootLayoutGd.setStroke(2, 0xFFE6E6E6);
        rootLayout.setBackground(rootLayoutGd);

        titleLayout = new FrameLayout(context);
        LinearLayout.LayoutParams titleLayoutParams = new LinearLayout.LayoutParams(-1, -2);
        titleLayout.setLayoutParams(titleLayoutParams);
        titleLayout.setPadding(0, 0, 0, 0);
        rootLayout.addView(titleLayout);

        privacyTitleTv = new TextView(context);
        privacyTitleTv.setGravity(Gravity.CENTER);
        privacyTitleTv.setTextColor(Color.BLACK);
        privacyTitleTv.setTextSize(TypedValue.COMPLEX_UNIT_PX, PrivacyPolicyDialog.getRealPx(32));
        privacyTitleTv.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
        privacyTitleTv.setMaxWidth(PrivacyPolicyDialog.getRealPx(550));
        FrameLayout.LayoutParams privacyTitleTvLayoutParams = new FrameLayout.LayoutParams(-2, -2);
        privacyTitleTvLayoutParams.gravity = Gravity.CENTER;
        privacyTitleTvLayoutParams.setMargins(0, PrivacyPolicyDialog.getRealPx(34), 0, PrivacyPolicyDialog.getRealPx(25));
        privacyTitleTv.setLayoutParams(privacyTitleTvLayoutParams);
        privacyTitleTv.setPadding(0, 0, 0, 0);
        titleLayout.addView(privacyTitleTv);

        // In landscape the height is 0 with weight 1, so the scroll area fills the space left
        // between the title and the button and the button stays on screen. In portrait it wraps
        // its content.
        ScrollView contentLayout = new ScrollView(context);
        if (XinydUtils.isLandscapeGame()) {
            LinearLayout.LayoutParams contentLayoutParams = new LinearLayout.LayoutParams(-1, 0);
            contentLayoutParams.weight = 1;
            contentLayout.setLayoutParams(contentLayoutParams);
        } else {
            FrameLayout.LayoutParams contentLayoutParams = new FrameLayout.LayoutParams(-1, -2);
            contentLayout.setLayoutParams(contentLayoutParams);
        }
        rootLayout.addView(contentLayout);

        contentTv = new TextView(context);
        contentTv.setTextColor(Color.BLACK);
        contentTv.setTextSize(TypedValue.COMPLEX_UNIT_PX, PrivacyPolicyDialog.getRealPx(25));
        contentTv.setGravity(Gravity.START);
        // setLineHeight exists only from API 28. Older versions add 10 units of extra spacing to
        // text 25 units high, which comes close to the same 35.
        if (Build.VERSION.SDK_INT >= 28) {
            contentTv.setLineHeight(PrivacyPolicyDialog.getRealPx(35));
        } else {
            contentTv.setLineSpacing(PrivacyPolicyDialog.getRealPx(10), 1);
        }
        LinearLayout.LayoutParams contentLayoutParams = new LinearLayout.LayoutParams(-1, -2);
        contentLayoutParams.setMargins(PrivacyPolicyDialog.getRealPx(46), 0, PrivacyPolicyDialog.getRealPx(46), 0);
        contentLayoutParams.gravity = Gravity.CENTER;
        contentTv.setLayoutParams(contentLayoutParams);
        contentTv.setPadding(0, 0, 0, 0);
        contentLayout.addView(contentTv);

        continueBtn = new TextView(context);
        // Placeholder text that setPrivacyInfo replaces with continue_text.
        continueBtn.setText(XinydUtils.getMessage("accept"));
        continueBtn.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
        continueBtn.setTextColor(Color.WHITE);
        continueBtn.setTextSize(TypedValue.COMPLEX_UNIT_PX, PrivacyPolicyDialog.getRealPx(32));
        continueBtn.setGravity(Gravity.CENTER);
        GradientDrawable closeBtnGd = new GradientDrawable();
        closeBtnGd.setColor(0xFFFC7701);
        closeBtnGd.setCornerRadius(PrivacyPolicyDialog.getRealPx(7));
        continueBtn.setBackground(closeBtnGd);
        LinearLayout.LayoutParams continueBtnLayoutParams = new LinearLayout.LayoutParams(-1, PrivacyPolicyDialog.getRealPx(83));
        continueBtnLayoutParams.setMargins(PrivacyPolicyDialog.getRealPx(46), PrivacyPolicyDialog.getRealPx(30), PrivacyPolicyDialog.getRealPx(46), PrivacyPolicyDialog.getRealPx(46));
        continueBtnLayoutParams.gravity = Gravity.CENTER;
        continueBtn.setLayoutParams(continueBtnLayoutParams);
        rootLayout.addView(continueBtn);
    }

    /**
     * The plain text is set first, then replaced below with a spannable copy that has links, bold
     * runs and the "here" click span. Each bold phrase is styled only at its first occurrence, and
     * phrases not found are skipped. For example, in "Read our Terms" the bold phrase "Terms"
     * starts at 9 and ends at 14.
     */
    public void setPrivacyInfo(PrivacyInfo privacyInfo) {
        String content = privacyInfo.privacy_cookie_policy_content;

        privacyTitleTv.setText(privacyInfo.privacy_title);
        contentTv.setText(content);
        continueBtn.setText(privacyInfo.continue_text);

        SpannableString tableString = new SpannableString(content);
        PrivacyPolicyDialog.configTextUrl(privacyInfo.terms_of_service, content, tableString);
        PrivacyPolicyDialog.configTextUrl(privacyInfo.privacy_policy, content, tableString);
        PrivacyPolicyDialog.configTextUrl(privacyInfo.cookie_policy, content, tableString);
        for (int i = 0; i < privacyInfo.privacy_cookie_policy_content_bold_front.size(); i++) {
            String boldString = privacyInfo.privacy_cookie_policy_content_bold_front.get(i);
            int start = content.indexOf(boldString);
            if (start >= 0) {
                tableString.setSpan(new StyleSpan(Typeface.BOLD), start, start + boldString.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }
        PrivacyPolicyDialog.configTextClickListener(privacyInfo.here, content, tableString, onSettingClickListener);
        // LinkMovementMethod is needed for taps on clickable spans to reach their handlers.
        contentTv.setMovementMethod(LinkMovementMethod.getInstance());
        contentTv.setText(tableString);
    }

    public void setOnSettingClickListener(OnClickListener listener) {
        onSettingClickListener = listener;
    }

    public void setOnContinueClickListener(XinydInterface.onPrivacyCloseListener listener) {
        // Each call replaces the button's earlier click listener.
        continueBtn.setOnClickListener(view -> {
            listener.onClosed(1, 1);
        });
    }
}
