package com.bravalio.platform.android.uploadImgToGM.widget;

import android.content.Context;
import android.widget.ImageButton;
import android.widget.RelativeLayout;

import com.bravalio.platform.android.utils.XinydPictureUtils;
import com.bravalio.platform.android.utils.XinydUtils;

/**
 * Back button on the left of the title bar.
 */
public class GameImageBackButton extends ImageButton {
    public GameImageBackButton(Context context) {
        super(context);
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(XinydUtils.dip2px(context, 40), XinydUtils.dip2px(context, 40));
        lp.addRule(RelativeLayout.CENTER_VERTICAL);
        lp.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        setLayoutParams(lp);
        setBackground(XinydPictureUtils.getDrawableFromResource(context, "document_back"));
    }
}
