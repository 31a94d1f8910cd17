/*
 * Builds the back button of the video controls: an image button pinned to the parent's top-left
 * corner, with the document_back drawable as its background and no click listener set here.
 */
package com.bravalio.platform.android.video.widget;

import android.app.Activity;
import android.widget.ImageButton;
import android.widget.RelativeLayout;

import com.bravalio.platform.android.utils.XinydPictureUtils;
import com.bravalio.platform.android.utils.XinydUtils;

/**
 * Back button at the top left of the video controls.
 */
public class VideoBackButton extends ImageButton {
    public VideoBackButton(Activity activity) {
        super(activity);
        // Width and height both come from getPXHeight with 100, so the button stays square
        // whatever the screen's proportions.
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(XinydUtils.getPXHeight(activity, 100), XinydUtils.getPXHeight(activity, 100));
        lp.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        lp.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        lp.setMargins(XinydUtils.getPXHeight(activity, 40), XinydUtils.getPXHeight(activity, 40), 0, 0);
        setLayoutParams(lp);
        setBackground(XinydPictureUtils.getDrawableFromResource(activity, "document_back"));
    }
}
