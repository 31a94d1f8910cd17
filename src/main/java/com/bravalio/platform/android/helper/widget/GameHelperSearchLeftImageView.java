/*
 * Leading search icon. It is sized and given its image only for game id 128; all other ids set it
 * to GONE so it reserves no space.
 */
package com.bravalio.platform.android.helper.widget;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.bravalio.platform.android.Constant;
import com.bravalio.platform.android.utils.XinydPictureUtils;
import com.bravalio.platform.android.utils.XinydUtils;

public class GameHelperSearchLeftImageView extends ImageView {

    private Activity mActivity;

    public GameHelperSearchLeftImageView(Context context) {
        super(context);

        this.mActivity = (Activity)context;

        initView();
    }

    private void initView() {
        int gameID = Constant.gameID;

        if (gameID == 128) {
            // 63 by 60 units through the scaling helpers, plus a 20-unit left margin.
            // setImageDrawable sets the icon as the view's content, not its background.
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(XinydUtils.getPXHeight(mActivity, 63), XinydUtils.getPXWidth(mActivity, 60));
            params.setMargins(XinydUtils.getPXHeight(mActivity, 20), 0, 0, 0);
            setLayoutParams(params);
            setImageDrawable(XinydPictureUtils.getDrawableFromResource(mActivity, "bella_villa_search_icon"));
        } else {
            setVisibility(View.GONE);
        }
    }
}
