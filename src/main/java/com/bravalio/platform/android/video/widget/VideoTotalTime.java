/*
 * Builds the white total-length label at the bottom right of the video controls, starting at 00:00
 * and carrying VIDEO_PLAY_TOTAL_TIME_ID.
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
 * The video's length, at the bottom right; the seek bar lies left of it.
 */
public class VideoTotalTime extends TextView {
    public VideoTotalTime(Activity activity) {
        super(activity);
        setId(VideoActivity.VIDEO_PLAY_TOTAL_TIME_ID);
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, XinydUtils.getPXWidth(activity, 56));
        lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        // Only the right and bottom margins are set: 40 from the right edge, mirroring the play
        // button's left margin, and the same 180 bottom margin and 56 height as the play row so
        // the labels line up.
        lp.setMargins(0, 0, XinydUtils.getPXHeight(activity, 40), XinydUtils.getPXHeight(activity, 180));
        setLayoutParams(lp);
        setGravity(Gravity.CENTER);
        setTextColor(Color.WHITE);
        setText("00:00");
    }
}
