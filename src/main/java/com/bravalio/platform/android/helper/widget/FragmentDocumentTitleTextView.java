/*
 * Title text view for a help document, styled once in the constructor from Constant.gameID, with
 * branches for 93 and 97 together, then 107, 127 and 128. The branches differ in height, colour,
 * background and padding. Any other ID keeps default TextView styling, and no text is set here.
 */
package com.bravalio.platform.android.helper.widget;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bravalio.platform.android.Constant;
import com.bravalio.platform.android.utils.XinydPictureUtils;
import com.bravalio.platform.android.utils.XinydUtils;

public class FragmentDocumentTitleTextView extends TextView {
    private Activity mActivity;

    public FragmentDocumentTitleTextView(Context context) {
        super(context);

        this.mActivity = (Activity) context;
        initView();
    }

    // ui 初始化
    private void initView() {
        int gameID = Constant.gameID;
        if (gameID == 93 || gameID == 97) { // mafia
            // Uses a fixed row height of sp2px(45) instead of wrap-content; the text size is
            // sp2px(18).
            setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, XinydUtils.sp2px(mActivity, 45)));
            setTextSize(TypedValue.COMPLEX_UNIT_PX, XinydUtils.sp2px(mActivity, 18f));

            setTextColor(Color.BLACK);
        } else if (gameID == 107) { // stoneage
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, XinydUtils.sp2px(mActivity, 45));
            // A top margin of getPXWidth(60) moves the title down. The row then gets a drawable
            // background, centred text and zero padding, so the text sits in the middle of the
            // image.
            layoutParams.topMargin = XinydUtils.getPXWidth(mActivity, 60);
            setLayoutParams(layoutParams);
            setTextSize(TypedValue.COMPLEX_UNIT_PX, XinydUtils.sp2px(mActivity, 18f));

            setTextColor(Color.rgb(253, 250, 217));
            setGravity(Gravity.CENTER);
            setBackground(XinydPictureUtils.getDrawableFromResource(mActivity, "document_content_title_bg"));
            setPadding(0, 0, 0, 0);
        } else if (gameID == 127) {
            setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
            setTextColor(Color.rgb(252, 229, 121));
            setTextSize(TypedValue.COMPLEX_UNIT_PX, XinydUtils.sp2px(mActivity, 15));

            setGravity(Gravity.CENTER_VERTICAL);
            setBackgroundColor(Color.TRANSPARENT);
            // Side padding follows the same isTablet choice as the 127 content text, 15 dip on
            // tablets and 10 on phones, so title and body are indented alike.
            setPadding(XinydUtils.isTablet(mActivity) ? XinydUtils.dip2px(mActivity, 15) : XinydUtils.dip2px(mActivity, 10), 0, XinydUtils.isTablet(mActivity) ? XinydUtils.dip2px(mActivity, 15) : XinydUtils.dip2px(mActivity, 10), 0);
            setShadowLayer(1,5,5, Color.BLACK);
        } else  if (gameID == 128) {
            setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));

            setTextColor(Color.rgb(108, 67, 50));
            setTextSize(TypedValue.COMPLEX_UNIT_PX, XinydUtils.sp2px(mActivity, 20f));
            setGravity(Gravity.LEFT);
            setBackgroundColor(Color.TRANSPARENT);
            // Bold comes from the paint's fake-bold flag rather than a bold typeface, so it
            // applies to whatever font is current.
            getPaint().setFakeBoldText(true);
        }
    }
}
