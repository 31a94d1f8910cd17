/*
 * Cancel button for the search row. It is sized and given its icon only when the game id is 128;
 * every other id sets it to GONE, so it takes no space in its parent.
 */
package com.bravalio.platform.android.helper.widget;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.bravalio.platform.android.Constant;
import com.bravalio.platform.android.utils.XinydPictureUtils;
import com.bravalio.platform.android.utils.XinydUtils;

public class GameHelperSearchCancelButton extends Button {

    private Activity mActivity;

    public GameHelperSearchCancelButton(Context context) {
        super(context);

        this.mActivity = (Activity)context;

        initView();
    }

    private void initView() {

        int gameID = Constant.gameID;

        if (gameID == 128) {
            // These LinearLayout params take effect inside a LinearLayout parent. Both sides are
            // 50 units through the scaling helpers, with a 10-unit left margin.
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(XinydUtils.getPXHeight(mActivity, 50), XinydUtils.getPXWidth(mActivity, 50));
            params.setMargins(XinydUtils.getPXHeight(mActivity, 10), 0, 0, 0);
            setLayoutParams(params);
            setBackground(XinydPictureUtils.getDrawableFromResource(mActivity, "bella_villa_search_cancel_icon"));
        } else {
            setVisibility(View.GONE);
        }
    }
}
