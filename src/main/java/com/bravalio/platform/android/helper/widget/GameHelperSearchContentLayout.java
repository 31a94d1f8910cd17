/*
 * A LinearLayout that serves as the bar holding the help screen's search controls, sized and
 * painted per Constant.gameID. Games 132 and 128 draw a rounded solid-colour bar with vertical
 * margins, game 134 uses a full-width image that overlaps the view above, and 127 is a plain
 * full-width row. Games 93 and 97 get a black full-width strip, and 107 hides the bar. Any other
 * ID leaves an unstyled LinearLayout with default horizontal orientation and no params set here.
 */
package com.bravalio.platform.android.helper.widget;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.bravalio.platform.android.Constant;
import com.bravalio.platform.android.utils.XinydPictureUtils;
import com.bravalio.platform.android.utils.XinydUtils;

public class GameHelperSearchContentLayout extends LinearLayout {
    private Activity mActivity;

    public GameHelperSearchContentLayout(Context context) {
        super(context);
        // The cast requires an Activity context, because the scaling helpers take an Activity.
        this.mActivity = (Activity) context;
        initView();
    }

    private void initView() {
        switch (Constant.gameID) {
            case 132: {
                // The width is fixed at 864 scaled units rather than matching the parent. The
                // 30-unit top and bottom margins separate the bar from its neighbours.
                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(XinydUtils.getPXHeight(mActivity, 864), XinydUtils.getPXHeight(mActivity, 100));
                lp.setMargins(0, XinydUtils.getPXHeight(mActivity, 30), 0, XinydUtils.getPXHeight(mActivity, 30));
                setLayoutParams(lp);
                GradientDrawable gd = new GradientDrawable();
                gd.setColor(0xFFD2C9BE);
                // Corner radius is in dp (10dp) through dip2px, while the size uses the
                // screen-scaled helpers.
                gd.setCornerRadius(XinydUtils.dip2px(mActivity, 10));
                setBackground(gd);
                setOrientation(LinearLayout.HORIZONTAL);
                setGravity(Gravity.CENTER);
                break;
            }
            // This bar is 1004 scaled units wide with a height from getPXWidth, and 38-unit
            // vertical margins. Children are centred vertically but start from the left.
            case 128: {
                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(XinydUtils.getPXHeight(mActivity, 1004), XinydUtils.getPXWidth(mActivity, 104));
                lp.setMargins(0, XinydUtils.getPXHeight(mActivity, 38), 0, XinydUtils.getPXHeight(mActivity, 38));
                setLayoutParams(lp);
                GradientDrawable gd = new GradientDrawable();
                gd.setColor(Color.rgb(234, 205, 149));
                gd.setCornerRadius(XinydUtils.dip2px(mActivity, 5));
                setBackground(gd);
                setOrientation(LinearLayout.HORIZONTAL);
                setGravity(Gravity.CENTER_VERTICAL);
                break;
            }
            case 107: {
                this.setVisibility(View.GONE);
                break;
            }
            case 134: {
                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, XinydUtils.getPXHeight(mActivity, 152));
                // The negative top margin pulls the bar up by 25 scaled units, so its background
                // overlaps the bottom of the preceding view.
                lp.setMargins(0, -XinydUtils.getPXHeight(mActivity, 25), 0, 0);
                setLayoutParams(lp);
                setBackground(XinydPictureUtils.getDrawableFromResource(mActivity, "puzzle_document_search_bg"));
                setGravity(Gravity.CENTER);
                break;
            }
            case 127: {
                // No background is set. The bar takes the full width and only as much height as
                // its children need.
                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                setLayoutParams(lp);
                setGravity(Gravity.CENTER_VERTICAL);
                break;
            }
            case 93:
            case 97: {
                // Height comes from getPXWidth, matching the 100-unit height used for the 93/97
                // search button.
                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, XinydUtils.getPXWidth(mActivity, 100));
                setLayoutParams(lp);
                setBackgroundColor(Color.BLACK);
                break;
            }
        }
    }
}
