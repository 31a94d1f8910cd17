/*
 * The 'yes' choice button for the document screen, configured only when Constant.gameID is 128;
 * otherwise it stays a bare Button with no text. Its size and styling mirror the no button,
 * differing only in message key, background drawable and a left margin of 20 units instead of 40.
 */
package com.bravalio.platform.android.helper.widget;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.Button;
import android.widget.LinearLayout;

import com.bravalio.platform.android.Constant;
import com.bravalio.platform.android.utils.XinydPictureUtils;
import com.bravalio.platform.android.utils.XinydUtils;

public class FragmentDocumentYesButton extends Button {
    private Activity mActivity;

    public FragmentDocumentYesButton(Context context) {
        super(context);

        this.mActivity = (Activity) context;
        initView();
    }

    // ui 初始化
    private void initView() {
        if (Constant.gameID == 128) {
            // Width is getPXHeight(166) and height is getPXWidth(113), the same pair the no button
            // uses, so the two buttons match.
            LinearLayout.LayoutParams ll = new LinearLayout.LayoutParams(XinydUtils.getPXHeight(mActivity, 166), XinydUtils.getPXWidth(mActivity, 113));
            ll.setMargins(XinydUtils.getPXHeight(mActivity, 20), 0, 0, 0);
            setLayoutParams(ll);
            setText(XinydUtils.getMessage("document_choose_btn_yes"));
            setTextColor(Color.WHITE);
            setTextSize(TypedValue.COMPLEX_UNIT_PX, XinydUtils.sp2px(mActivity, 20f));
            setPadding(0, 0, 0, 0);
            setGravity(Gravity.CENTER);

            setBackground(XinydPictureUtils.getDrawableFromResource(mActivity, "bella_villa_access_yes_btn_bg"));
        }
    }
}
