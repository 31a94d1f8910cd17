/*
 * Page container sized per game id inside a LinearLayout parent; ids 127 and 128 also turn off the
 * overscroll effect. The context must be an Activity, because it is kept for the scaling helpers
 * that 107 and 128 call. An id with no case leaves the params unset.
 */
package com.bravalio.platform.android.helper.widget;

import android.app.Activity;
import android.content.Context;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.ViewPager;

import com.bravalio.platform.android.Constant;
import com.bravalio.platform.android.utils.XinydUtils;

public class GameHelperViewPager extends ViewPager {

    private Activity mActivity;

    public GameHelperViewPager(@NonNull Context context) {
        super(context);

        this.mActivity = (Activity)context;

        initView();
    }

    private void initView() {
        switch (Constant.gameID) {
            case 93:
            case 97: {
                setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
                break;
            }
            case 107: {
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
                // Margins of 45 units on the left, right and bottom, and none on top, all through
                // getPXWidth.
                params.setMargins(XinydUtils.getPXWidth(mActivity, 45), 0, XinydUtils.getPXWidth(mActivity, 45), 
                        XinydUtils.getPXWidth(mActivity, 45));
                setLayoutParams(params);
                break;
            }
            case 127: {
                setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
                // OVER_SCROLL_NEVER stops the edge effect when the user drags past the first or
                // last page.
                setOverScrollMode(OVER_SCROLL_NEVER);
                break;
            }
            case 128: {
                // Width 1004 through getPXHeight matches the search row's width for this id, and
                // the height fills the parent.
                setLayoutParams(new LinearLayout.LayoutParams(XinydUtils.getPXHeight(mActivity, 1004), LinearLayout.LayoutParams.MATCH_PARENT));
                setOverScrollMode(OVER_SCROLL_NEVER);
                break;
            }
        }
    }
}
