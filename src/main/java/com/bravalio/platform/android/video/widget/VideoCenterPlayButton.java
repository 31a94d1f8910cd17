package com.bravalio.platform.android.video.widget;

import android.app.Activity;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.RelativeLayout;
import android.widget.TextView;

/**
 * Large play button in the middle, shown only while the video is paused (hidden at start, as the
 * video plays by itself).
 */
public class VideoCenterPlayButton extends TextView {
    public VideoCenterPlayButton(Activity activity) {
        super(activity);
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        lp.addRule(RelativeLayout.CENTER_IN_PARENT);
        setLayoutParams(lp);
        setGravity(Gravity.CENTER);
        setTextColor(Color.WHITE);
        setTextSize(60);
        setText("\u25B6");
        setVisibility(GONE);
    }

    public void showOrHiddenButton() {
        setVisibility(getVisibility() == VISIBLE ? GONE : VISIBLE);
    }
}
