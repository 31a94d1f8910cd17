/*
 * Horizontal container for the search row. With game id 128 it gets a fixed size, a rounded filled
 * background and vertically centred children. Ids 93, 97, 107 and 127 set it to GONE, and any
 * other id leaves it unchanged. The id is read once, during construction.
 */
package com.bravalio.platform.android.helper.widget;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;

import com.bravalio.platform.android.Constant;
import com.bravalio.platform.android.utils.XinydUtils;

public class GameHelperSearchLayout extends LinearLayout {

    private Activity mActivity;

    public GameHelperSearchLayout(Context context) {
        super(context);

        this.mActivity = (Activity)context;

        initView();
    }

    private void initView() {
        int gameID = Constant.gameID;

        switch (gameID) {
            case 93:
            case 97: {
                setVisibility(View.GONE);
                break;
            }
            case 107: {
                setVisibility(View.GONE);
                break;
            }
            case 127: {
                setVisibility(View.GONE);
                break;
            }
            case 128: {
                // 1004 by 104 units through the scaling helpers, with 38-unit top and bottom
                // margins.
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(XinydUtils.getPXHeight(mActivity, 1004), XinydUtils.getPXWidth(mActivity, 104));
                params.setMargins(0, XinydUtils.getPXHeight(mActivity, 38), 0, XinydUtils.getPXHeight(mActivity, 38));
                setLayoutParams(params);
                // The GradientDrawable fills with a single colour, and its corner radius is 5 dp
                // converted to pixels.
                GradientDrawable drawable = new GradientDrawable();
                drawable.setColor(Color.rgb(234,205,149));
                drawable.setCornerRadius(XinydUtils.dip2px(mActivity, 5));
                setBackground(drawable);
                setOrientation(HORIZONTAL);
                setGravity(Gravity.CENTER_VERTICAL);
                break;
            }
        }
    }
}
