/*
 * Root container for the helper screen: it fills its parent and, for some game ids, gets a
 * background. initView runs once from the constructor and reads the shared Constant.gameID, so
 * that id must already be set when the view is built.
 */
package com.bravalio.platform.android.helper.widget;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.bravalio.platform.android.Constant;
import com.bravalio.platform.android.utils.XinydPictureUtils;

public class GameHelperMainLayout extends RelativeLayout {

    private Activity mActivity;

    public GameHelperMainLayout(Context context) {
        super(context);

        // The cast needs an Activity context and throws ClassCastException for any other Context.
        this.mActivity = (Activity)context;

        initView();
    }

    private void initView() {
        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

        // An id outside the listed cases gets no params or background here. 127 gets a flat dark
        // grey, and 128 gets a drawable looked up by resource name.
        switch (Constant.gameID) {
            case 93:
            case 97: {
                setLayoutParams(params);
                break;
            }
            case 107: {
                setLayoutParams(params);
                break;
            }
            case 127: {
                setLayoutParams(params);
                setBackgroundColor(Color.rgb(28,28,28));
                break;
            }
            case 128: {
                setLayoutParams(params);
                setBackground(XinydPictureUtils.getDrawableFromResource(mActivity, "bella_villa_main_bg"));
                break;
            }
        }

    }
}
