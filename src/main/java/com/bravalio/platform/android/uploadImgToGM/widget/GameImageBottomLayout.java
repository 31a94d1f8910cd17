package com.bravalio.platform.android.uploadImgToGM.widget;

import android.content.Context;
import android.widget.RelativeLayout;

import com.bravalio.platform.android.utils.XinydPictureUtils;
import com.bravalio.platform.android.utils.XinydUtils;

/**
 * Bottom bar holding the "original" box and the send button: full width, 50 dp high.
 */
public class GameImageBottomLayout extends RelativeLayout {
    public GameImageBottomLayout(Context context) {
        super(context);
        LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT, XinydUtils.dip2px(context, 50));
        lp.addRule(ALIGN_PARENT_BOTTOM);
        setLayoutParams(lp);
        setBackground(XinydPictureUtils.getDrawableFromResource(context, "document_bottom_background"));
    }
}
