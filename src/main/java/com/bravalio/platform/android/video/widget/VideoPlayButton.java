/*
 * Builds the play/pause toggle of the video controls as a white text view whose glyph shows the
 * state. It sits bottom-left and carries VIDEO_PLAY_BUTTON_ID, so the current-time label can place
 * itself to its right; each changeButtonBackground call flips the glyph.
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
 * Play/pause button at the bottom left. The video starts by itself, so it first shows "pause".
 */
public class VideoPlayButton extends TextView {
    /**
     * True while the pause glyph is shown; it starts true to match the constructor's text, and
     * changeButtonBackground flips it together with the text so the two never drift apart.
     */
    private boolean showsPause = true;

    public VideoPlayButton(Activity activity) {
        super(activity);
        setId(VideoActivity.VIDEO_PLAY_BUTTON_ID);
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(XinydUtils.getPXWidth(activity, 100), XinydUtils.getPXWidth(activity, 56));
        lp.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        lp.setMargins(XinydUtils.getPXHeight(activity, 40), 0, 0, XinydUtils.getPXHeight(activity, 180));
        setLayoutParams(lp);
        setGravity(Gravity.CENTER);
        setTextColor(Color.WHITE);
        setTextSize(20);
        setText("\u275A\u275A");
    }

    /** Switches between the "pause" and the "play" look. */
    public void changeButtonBackground() {
        showsPause = !showsPause;
        setText(showsPause ? "\u275A\u275A" : "\u25B6");
    }
}
