package com.bravalio.platform.android.uploadImgToGM.widget;

import android.content.Context;
import android.widget.RelativeLayout;

import com.bravalio.platform.android.utils.XinydPictureUtils;
import com.bravalio.platform.android.utils.XinydUtils;

/**
 * Title bar of the chat image window: full width, 50 dp high, at the top.
 */
public class GameImageNavBar extends RelativeLayout {
    public GameImageNavBar(Context context) {
        super(context);
        LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT, XinydUtils.dip2px(context, 50));
        lp.addRule(ALIGN_PARENT_TOP);
        setLayoutParams(lp);
        setPadding(XinydUtils.dip2px(context, 10), 0, 0, 0);
        setBackground(XinydPictureUtils.getDrawableFromResource(context, "document_title_background"));
    }
}
