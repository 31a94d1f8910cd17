/*
 * Title text for the title bar, styled per game id. Every case uses full width and wrap-content
 * height. Text is white for 93, 97, 107 and 128, and a light grey tone for 127. Sizes come from
 * sp2px and are applied as raw pixels, so the sp conversion happens once, at construction. An id
 * with no case keeps the TextView defaults.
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

public class GameHelperTitleTextView extends TextView {

    private Activity mActivity;

    public GameHelperTitleTextView(Context context) {
        super(context);

        this.mActivity = (Activity)context;

        initView();
    }

    private void initView() {
        int gameID = Constant.gameID;

        switch (gameID) {
            case 93:
            case 97: {
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                setLayoutParams(params);
                setTextColor(Color.WHITE);
                setGravity(Gravity.CENTER);
                setTextSize(TypedValue.COMPLEX_UNIT_PX, XinydUtils.sp2px(mActivity, 16));
                // Only this case gives the text its own background drawable; the other cases set
                // none here.
                setBackground(XinydPictureUtils.getDrawableFromResource(mActivity, "mafia_document_title_text_background"));
                break;
            }
            case 107: {
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                setLayoutParams(params);
                setTextColor(Color.WHITE);
                // Shadow with radius 1, offset 5 pixels right and 5 down, in black, the same
                // values the tab labels use for this id.
                setShadowLayer(1f,5f,5f,Color.BLACK);
                setGravity(Gravity.CENTER);
                setTextSize(TypedValue.COMPLEX_UNIT_PX, XinydUtils.sp2px(mActivity, 16));
                break;
            }
            case 127: {
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                // A 128-unit left margin with vertical-only centring keeps the title left-aligned
                // at a fixed offset, where the other ids centre it.
                params.setMargins(XinydUtils.getPXWidth(mActivity, 128), 0, 0, 0);
                setLayoutParams(params);
                setTextColor(Color.rgb(200,195,184));
                setGravity(Gravity.CENTER_VERTICAL);
                setTextSize(TypedValue.COMPLEX_UNIT_PX, XinydUtils.sp2px(mActivity, 20));
                break;
            }
            case 128: {
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                setLayoutParams(params);
                setTextColor(Color.WHITE);
                setGravity(Gravity.CENTER);
                setTextSize(TypedValue.COMPLEX_UNIT_PX, XinydUtils.sp2px(mActivity, 20));
                break;
            }
        }
    }
}
