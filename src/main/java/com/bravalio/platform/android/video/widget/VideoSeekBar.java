package com.bravalio.platform.android.video.widget;

import android.app.Activity;
import android.widget.RelativeLayout;
import android.widget.SeekBar;

/**
 * The seek bar, in seconds, filling its row between the two times.
 */
public class VideoSeekBar extends SeekBar {
    public VideoSeekBar(Activity activity) {
        super(activity);
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        lp.addRule(RelativeLayout.CENTER_VERTICAL);
        setLayoutParams(lp);
    }
}
