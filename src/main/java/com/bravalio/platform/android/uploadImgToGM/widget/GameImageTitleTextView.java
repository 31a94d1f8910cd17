package com.bravalio.platform.android.uploadImgToGM.widget;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bravalio.platform.android.utils.XinydPictureUtils;
import com.bravalio.platform.android.utils.XinydUtils;

/**
 * Title in the middle of the title bar.
 */
public class GameImageTitleTextView extends TextView {
    public GameImageTitleTextView(Context context) {
        super(context);
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, XinydUtils.dip2px(context, 40));
        lp.addRule(RelativeLayout.CENTER_IN_PARENT);
        setLayoutParams(lp);
        setTextSize(20);
        setTextColor(Color.WHITE);
        setGravity(Gravity.CENTER);
        setBackground(XinydPictureUtils.getDrawableFromResource(context, "document_title_text_background"));
    }
}
