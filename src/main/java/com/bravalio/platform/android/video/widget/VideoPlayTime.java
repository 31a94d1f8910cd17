/*
 * Builds the white played-time label of the video controls, starting at 00:00 and carrying
 * VIDEO_PLAY_CURRENT_TIME_ID.
 */
package com.bravalio.platform.android.video.widget;

import android.app.Activity;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bravalio.platform.android.utils.XinydUtils;
import com.bravalio.platform.android.video.VideoActivity;

/**
 * The time played, right of the play button; the seek bar lies right of it.
 */
public class VideoPlayTime extends TextView {
    public VideoPlayTime(Activity activity) {
        super(activity);
        setId(VideoActivity.VIDEO_PLAY_CURRENT_TIME_ID);
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, XinydUtils.getPXWidth(activity, 56));
        // Placed right of the view with VIDEO_PLAY_BUTTON_ID, which must be a sibling in the same
        // RelativeLayout; the 56 height and 180 bottom margin repeat the play button's, so both
        // sit on one line.
        lp.addRule(RelativeLayout.RIGHT_OF, VideoActivity.VIDEO_PLAY_BUTTON_ID);
        lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        lp.setMargins(XinydUtils.getPXHeight(activity, 20), 0, 0, XinydUtils.getPXHeight(activity, 180));
        setLayoutParams(lp);
        setGravity(Gravity.CENTER);
        setTextColor(Color.WHITE);
        setText("00:00");
    }
}
