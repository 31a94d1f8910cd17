package com.bravalio.platform.android.uploadImgToGM.widget;

import android.content.Context;
import android.widget.CheckBox;
import android.widget.RelativeLayout;

import com.bravalio.platform.android.utils.XinydPictureUtils;
import com.bravalio.platform.android.utils.XinydUtils;

/**
 * The "original image" box at the start of the bottom bar (its end for ar_SA).
 */
public class GameImageCheckBox extends CheckBox {
    public GameImageCheckBox(Context context) {
        super(context);
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, XinydUtils.dip2px(context, 40));
        lp.addRule(RelativeLayout.CENTER_VERTICAL);
        lp.addRule(XinydUtils.isRtl() ? RelativeLayout.ALIGN_PARENT_RIGHT : RelativeLayout.ALIGN_PARENT_LEFT);
        lp.setMargins(XinydUtils.dip2px(context, 10), 0, XinydUtils.dip2px(context, 10), 0);
        setLayoutParams(lp);
        setButtonDrawable(XinydPictureUtils.getDrawableFromResource(context, "checkbox_style"));
        setTextColor(0xFFEADB9A);
        setTextSize(15);
    }
}
