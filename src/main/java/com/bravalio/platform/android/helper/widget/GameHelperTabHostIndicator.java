/*
 * Container for a single tab indicator, sized per game id with a transparent background; an id
 * with no case leaves its params unset. It uses plain ViewGroup params, so any parent can hold it
 * without a layout-specific params type.
 */
package com.bravalio.platform.android.helper.widget;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.bravalio.platform.android.Constant;
import com.bravalio.platform.android.utils.XinydUtils;

public class GameHelperTabHostIndicator extends RelativeLayout {

    private Activity mActivity;

    public GameHelperTabHostIndicator(Context context) {
        super(context);

        this.mActivity = (Activity)context;

        initView();
    }

    private void initView() {
        int gameID = Constant.gameID;

        switch (gameID) {
            case 93:
            case 97: {
                // Each width matches GameHelperTabTextView for the same id: 330 for 93 and 97, 360
                // for 107, and 360 through getPXHeight for 127 and 128. Heights are 135 or 118.
                ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(XinydUtils.getPXWidth(mActivity, 330), XinydUtils.getPXWidth(mActivity, 135));
                setLayoutParams(params);
                setBackgroundColor(Color.TRANSPARENT);
                break;
            }
            case 107: {
                ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(XinydUtils.getPXWidth(mActivity, 360), XinydUtils.getPXWidth(mActivity, 135));
                setLayoutParams(params);
                setBackgroundColor(Color.TRANSPARENT);
                break;
            }
            case 127:
            case 128: {
                ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(XinydUtils.getPXHeight(mActivity, 360), XinydUtils.getPXWidth(mActivity, 118));
                setLayoutParams(params);
                setBackgroundColor(Color.TRANSPARENT);
                break;
            }
        }
    }
}
