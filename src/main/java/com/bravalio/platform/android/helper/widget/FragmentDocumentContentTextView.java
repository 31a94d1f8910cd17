/*
 * Body-text view for a help document, styled once in the constructor from Constant.gameID. IDs 93
 * and 97 share one branch, and 107, 127 and 128 each have their own size, padding, colour and
 * spacing. Any other ID keeps default TextView styling. No text is set here.
 */
package com.bravalio.platform.android.helper.widget;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bravalio.platform.android.Constant;
import com.bravalio.platform.android.utils.XinydUtils;

public class FragmentDocumentContentTextView extends TextView {
    private Activity mActivity;

    public FragmentDocumentContentTextView(Context context) {
        super(context);

        this.mActivity = (Activity) context;
        initView();
    }

    // ui 初始化
    private void initView() {
        int gameID = Constant.gameID;
        if (gameID == 93 || gameID == 97) { // mafia 
            setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
            // Full width with wrap-content height, getPXWidth(15) of top padding only, and 1.3×
            // line spacing.
            setTextSize(TypedValue.COMPLEX_UNIT_PX,XinydUtils.sp2px(mActivity, 16));

            setPadding(0, XinydUtils.getPXWidth(mActivity, 15), 0, 0);
            setTextColor(Color.rgb(72, 28, 18));
            setLineSpacing(0, 1.3f);
        } else if (gameID == 107) { // stoneage
            setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
            setTextSize(TypedValue.COMPLEX_UNIT_PX,XinydUtils.sp2px(mActivity, 16));

            int padding = XinydUtils.getPXWidth(mActivity, 30);
            // The same scaled 30 goes on the left, top and right; the bottom stays 0.
            setPadding(padding, padding, padding, 0);
            setTextColor(Color.rgb(65, 32, 13));
            setLineSpacing(0, 1.3f);
        } else if (gameID == 127) {
            setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
            // Tablets get sp2px(26) text against sp2px(14) on phones. The same isTablet test below
            // widens the side padding from 10 to 15 dip, while the top padding is 5 dip either
            // way.
            setTextSize(TypedValue.COMPLEX_UNIT_PX, XinydUtils.isTablet(mActivity) ? XinydUtils.sp2px(mActivity, 26) :XinydUtils.sp2px(mActivity, 14));

            setPadding(XinydUtils.isTablet(mActivity) ? XinydUtils.dip2px(mActivity, 15) : XinydUtils.dip2px(mActivity, 10), XinydUtils.dip2px(mActivity, 5), XinydUtils.isTablet(mActivity) ? XinydUtils.dip2px(mActivity, 15) : XinydUtils.dip2px(mActivity, 10), 0);
            setTextColor(Color.rgb(247, 200, 148));
            setLineSpacing(0, 1.3f);
            // Black shadow of radius 1, offset 5 px right and 5 px down, drawn behind every glyph.
            setShadowLayer(1,5,5, Color.BLACK);
        } else  if (gameID == 128) {
            // Width is getPXHeight(1004), the same number the 128 title layout and menu list use.
            // The params must be set before the next line reads them back, so that its cast to
            // LinearLayout.LayoutParams holds and the two 38-unit margins land on this object.
            setLayoutParams(new LinearLayout.LayoutParams(XinydUtils.getPXHeight(mActivity, 1004), LinearLayout.LayoutParams.WRAP_CONTENT));
            ((LinearLayout.LayoutParams) (getLayoutParams())).setMargins(XinydUtils.getPXHeight(mActivity, 38), XinydUtils.getPXHeight(mActivity, 38), 0, 0);
            setTextSize(TypedValue.COMPLEX_UNIT_PX, XinydUtils.sp2px(mActivity, 16f));
            setTextColor(Color.rgb(108, 67, 50));
        }
    }
}
