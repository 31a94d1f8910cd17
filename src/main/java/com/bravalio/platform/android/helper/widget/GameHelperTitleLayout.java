/*
 * Title bar container meant for a RelativeLayout parent, with its height and background chosen by
 * game id and its children centred vertically. initView builds a default params object first, but
 * only ids 127 and 128 use it. Ids 93, 97 and 107 replace it with their own params, which have no
 * ALIGN_PARENT_TOP rule. Any other id leaves the bar unchanged.
 */
package com.bravalio.platform.android.helper.widget;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.bravalio.platform.android.Constant;
import com.bravalio.platform.android.utils.XinydPictureUtils;
import com.bravalio.platform.android.utils.XinydUtils;

public class GameHelperTitleLayout extends LinearLayout {

    private Activity mActivity;

    public GameHelperTitleLayout(Context context) {
        super(context);

        this.mActivity = (Activity)context;

        initView();
    }

    private void initView() {
        // Default for 127 and 128: full width, 114 units tall through getPXWidth, and pinned to
        // the parent's top.
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, XinydUtils.getPXWidth(mActivity, 114));

        params.addRule(RelativeLayout.ALIGN_PARENT_TOP);

        int gameID = Constant.gameID;

        switch (gameID) {
            case 93:
            case 97: {
                // 135 units tall through getPXWidth, with the background drawable looked up by
                // name.
                RelativeLayout.LayoutParams params_1 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, XinydUtils.getPXWidth(mActivity, 135));
                setLayoutParams(params_1);
                setBackground(XinydPictureUtils.getDrawableFromResource(mActivity, "mafia_document_title_background"));
                setGravity(Gravity.CENTER_VERTICAL);
                break;
            }
            case 107: {
                // The height here is a fixed 100 pixels, not a value scaled by the helpers.
                RelativeLayout.LayoutParams params_1 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, 100);
                setLayoutParams(params_1);
                setGravity(Gravity.CENTER_VERTICAL);
                setBackground(XinydPictureUtils.getDrawableFromResource(mActivity, "stoneage_document_title_background"));
                break;
            }
            case 127: {
                setLayoutParams(params);
                setBackground(XinydPictureUtils.getDrawableFromResource(mActivity, "document_title_background"));
                setGravity(Gravity.CENTER_VERTICAL);
                break;
            }
            case 128: {
                setLayoutParams(params);
                setGravity(Gravity.CENTER_VERTICAL);
                // Id 128 uses a solid colour where the other ids use drawables.
                setBackgroundColor(Color.rgb(176,124,93));
                break;
            }
        }
    }
}
