package com.bravalio.platform.android.uploadImgToGM.widget;

import android.content.Context;
import android.widget.ImageView;
import android.widget.RelativeLayout;

/**
 * The preview of the picked image, centred in the window.
 */
public class GameImageShowImageView extends ImageView {
    public GameImageShowImageView(Context context) {
        super(context);
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        lp.addRule(RelativeLayout.CENTER_IN_PARENT);
        setLayoutParams(lp);
    }
}
