/*
 * Builds the search-result row for game 127: an icon followed by a message in which one bracketed
 * part is a tappable link that runs the listener passed in. For any other game the row stays
 * empty. Everything is built once, in the constructor. The context must be an Activity, because it
 * is cast to one and used for the scaling helpers.
 */
package com.bravalio.platform.android.helper.widget;

import android.app.Activity;
import android.content.Context;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bravalio.platform.android.Constant;
import com.bravalio.platform.android.utils.XinydPictureUtils;
import com.bravalio.platform.android.utils.XinydUtils;

public class FragmentDocumentAccessResultView extends LinearLayout {
    private Activity mActivity;
    private Runnable onClickContactGMListener;

    public FragmentDocumentAccessResultView(Context context, Runnable onClickContactGMListener) {
        super(context);
        // The cast throws ClassCastException if the view is created with a non-Activity context
        // such as the application context.
        this.mActivity = (Activity) context;
        this.onClickContactGMListener = onClickContactGMListener;
        initView();
    }

    private void initView() {
        // Only game 127 gets content. Any other ID leaves an empty LinearLayout with default
        // padding.
        if (Constant.gameID == 127) {
            LinearLayout.LayoutParams lp = null;
            // Horizontal padding is 15dp on tablets and 10dp otherwise, with 5dp on top and none
            // on the bottom.
            setPadding(XinydUtils.isTablet(mActivity) ? XinydUtils.dip2px(mActivity, 15) : XinydUtils.dip2px(mActivity, 10),
                    XinydUtils.dip2px(mActivity, 5),
                    XinydUtils.isTablet(mActivity) ? XinydUtils.dip2px(mActivity, 15) : XinydUtils.dip2px(mActivity, 10),
                    0);

            ImageView imageView = new ImageView(mActivity);
            imageView.setImageDrawable(XinydPictureUtils.getDrawableFromResource(mActivity, "grand_document_access_result_icon"));
            lp = new LinearLayout.LayoutParams(XinydUtils.getPXHeight(mActivity, 48), XinydUtils.getPXWidth(mActivity, 38));
            // The right margin separates the icon from the message that follows it in the row.
            lp.setMargins(0, 0, XinydUtils.getPXWidth(mActivity, 13), 0);
            imageView.setLayoutParams(lp);
            addView(imageView);

            TextView textView = new TextView(mActivity);
            // The shadow is offset 5px right and 5px down with a 1px blur, in opaque black.
            textView.setShadowLayer(1, 5, 5, 0xFF000000);
            textView.setTextColor(0xffA6A6A6);
            textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, XinydUtils.getPXHeight(mActivity, 34));
            addView(textView);

            // The text between "[" and "]" becomes the clickable contact-GM link
            String tip = XinydUtils.getMessage("document_feedback_result");
            // Both indexes are taken from the original string, before the brackets are removed.
            // The message must contain "[" before "]", or setSpan gets -1 or a reversed range and
            // throws. Only the first pair is found, but every bracket is stripped.
            int startIndex = tip.indexOf("[");
            int endIndex = tip.indexOf("]");
            String msg = tip.replace("[", "");
            msg = msg.replace("]", "");
            SpannableString spannableString = new SpannableString(msg);
            ClickableSpan clickableSpan = new ClickableSpan() {
                @Override
                public void onClick(View widget) {
                    // Runs on the UI thread when the link text is tapped. The listener must not be
                    // null.
                    onClickContactGMListener.run();
                }

                @Override
                public void updateDrawState(TextPaint ds) {
                    // Overrides the default link colour while keeping the underline, so the link
                    // stands out from the grey body text.
                    ds.setUnderlineText(true);
                    ds.setColor(0xffeadb9a);
                }
            };
            // Removing "[" shifts the later text one place left, so the link ends just before
            // endIndex - 1. For example, in "ab[cd]e" startIndex is 2 and endIndex is 5. In
            // "abcde" the span then covers 2 to 4 exclusive, which is "cd".
            spannableString.setSpan(clickableSpan, startIndex, endIndex - 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            // Without LinkMovementMethod the TextView does not route touches to the ClickableSpan,
            // and the link would never fire.
            textView.setMovementMethod(LinkMovementMethod.getInstance());
            textView.setText(spannableString);
        }
    }
}
