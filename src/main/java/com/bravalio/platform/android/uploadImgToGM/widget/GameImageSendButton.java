package com.bravalio.platform.android.uploadImgToGM.widget;

import android.content.Context;
import android.graphics.Color;
import android.widget.Button;
import android.widget.RelativeLayout;

import com.bravalio.platform.android.utils.XinydPictureUtils;
import com.bravalio.platform.android.utils.XinydUtils;

/**
 * Send button at the end of the bottom bar (its start for ar_SA).
 */
public class GameImageSendButton extends Button {
    public GameImageSendButton(Context context) {
        super(context);
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(XinydUtils.dip2px(context, 120), XinydUtils.dip2px(context, 40));
        lp.addRule(RelativeLayout.CENTER_VERTICAL);
        lp.addRule(XinydUtils.isRtl() ? RelativeLayout.ALIGN_PARENT_LEFT : RelativeLayout.ALIGN_PARENT_RIGHT);
        lp.setMargins(0, 0, XinydUtils.dip2px(context, 10), 0);
        setLayoutParams(lp);
        setTextSize(15);
        setTextColor(Color.WHITE);
        setPadding(0, 0, 0, 0);
        setBackground(XinydPictureUtils.getDrawableFromResource(context, "btn_normal_mid_280"));
    }
}
