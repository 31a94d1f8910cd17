/*
 * Plays a full-screen video whose source comes from the "url" extra, with a tap-to-show control
 * layer over it. Playback starts by itself once the player is prepared, and the total duration is
 * then pushed to the controls. While the video plays, a background thread samples the position
 * every 500 ms and posts it through a Handler to the main thread, which updates the controls. The
 * isPlaying and isComplete flags are shared by the tap handlers and the completion callback, and
 * they decide whether a tap pauses, starts or resumes.
 */
package com.bravalio.platform.android.video;

import android.app.Activity;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.VideoView;

import com.bravalio.platform.android.XinydInterface;
import com.bravalio.platform.android.utils.XinydUtils;
import com.bravalio.platform.android.video.widget.VideoControlLayout;

/**
 * @desc 视频播放页
 */
public class VideoActivity extends Activity {

    public static final int  VIDEO_PLAY_BUTTON_ID = 1;
    public static final int VIDEO_PLAY_CURRENT_TIME_ID = 2;
    public static final int VIDEO_PLAY_TOTAL_TIME_ID = 3;

    private VideoView mVideoView;
    private String mUrl;
    /**
     * Starts true because playback begins on its own in onPrepared, so the first tap pauses.
     */
    private boolean isPlaying = true;
    /**
     * Set when playback reaches the end, and tells play() to resume instead of start.
     */
    private boolean isComplete = false;
    private VideoControlLayout videoControlLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // If this is null or empty, no source is set below, so nothing is prepared or played.
        mUrl = getIntent().getStringExtra("url");
        FrameLayout frameLayout = new FrameLayout(this);
        FrameLayout.LayoutParams fullLayoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        frameLayout.setLayoutParams(fullLayoutParams);
        frameLayout.setBackgroundColor(android.graphics.Color.TRANSPARENT);
        mVideoView = new VideoView(this);
        FrameLayout.LayoutParams fl = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        fl.gravity = Gravity.CENTER;
        mVideoView.setLayoutParams(fl);
        frameLayout.addView(mVideoView);

        videoControlLayout = new VideoControlLayout(this);
        frameLayout.addView(videoControlLayout);
        // Tapping the video shows the controls, and tapping the controls hides them. The control
        // layer is added after the video, so it sits on top and takes taps while visible.
        mVideoView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                XinydUtils.logE("mVideoView click");
                videoControlLayout.setVisibility(View.VISIBLE);
            }
        });
        videoControlLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                XinydUtils.logE("videoControlLayout click");
                videoControlLayout.setVisibility(View.GONE);
            }
        });
        setContentView(frameLayout);
        initVideoViewListener();
    }

    private void initVideoViewListener() {
        if (mVideoView == null) {
            return;
        }
        if (!TextUtils.isEmpty(mUrl)) {
            // Any string containing "http" anywhere is treated as a network URI; every other
            // string is treated as a file path.
            if (mUrl.contains("http")) {
                //网络视频
                mVideoView.setVideoURI(Uri.parse(mUrl));
            } else {
                //本地视频
                mVideoView.setVideoPath(mUrl);
            }
        }
        mVideoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mediaPlayer) {
                //视频加载完成,准备好播放视频的回调
                XinydUtils.logE("视频加载完成,准备好播放视频的回调");
                // play() runs before the duration is read, and it also starts the
                // progress-sampling thread.
                play();
                initVideoInfo();
            }
        });
        mVideoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mediaPlayer) {
                XinydUtils.logE("视频播放完成后的回调");
                // Clearing isPlaying makes the next play tap call play(), which resumes because
                // isComplete is now set.
                isComplete = true;
                isPlaying = false;
                if(videoControlLayout != null){
                    videoControlLayout.videoPlayComplete();
                }
            }
        });

        mVideoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mediaPlayer, int what, int extra) {
                // Returning false hands the error to the default handling, after which MediaPlayer
                // calls the completion listener above.
                return false;
            }
        });

        // Returning here still leaves the player callbacks registered; only the control listener
        // is skipped.
        if(videoControlLayout == null){
            return;
        }
        videoControlLayout.setVideoControlListener(new XinydInterface.onVideoControlListener() {
            @Override
            public void onTouchPlay() {
                playOrPauseVideo();
            }

            @Override
            public void onTouchBack() {
                finish();
            }

            @Override
            public void onTouchCenterPlay() {
                playOrPauseVideo();
            }

            @Override
            public void onSlideProgress(int currentTime) {
                XinydUtils.logE("onSlideProgress ---> "+currentTime);
                // The slider reports seconds and seekTo takes milliseconds, so 12 becomes 12000.
                seekVideo(currentTime*1000);
            }
        });
    }

    /**
     * description: 播放视频
     */
    private void play() {
        if (mVideoView != null) {
            // After the end of the video, resume is used instead of start. The flag is cleared on
            // both branches so that a later play starts normally.
            if (isComplete) {
                mVideoView.resume();
            } else {
                mVideoView.start();
            }
            isComplete = false;
        }
        // Runs even when the view is null, but then changeTime returns at once.
        changeTime();
    }

    /**
     * description: 暂停播放视频
     */
    private void pause() {
        if (mVideoView != null) {
            mVideoView.pause();
        }
    }

    private void playOrPauseVideo() {
        if (isPlaying) {
            pause();
        } else {
            play();
        }
        // The flag is flipped after the call, so afterwards it describes the new state.
        isPlaying = !isPlaying;
    }

    /**
     * description: 跳转到指定的播放位置
     */
    private void seekVideo(int msec) {
        XinydUtils.logE("seekVideo -----> "+msec);
        if (mVideoView != null) {
            mVideoView.seekTo(msec);
        }
        if(videoControlLayout != null){
            // Updates the controls straight away with the target position instead of waiting for
            // the next 500 ms sample.
            videoControlLayout.changeVideoInfo(msec);
        }
    }

    private void initVideoInfo(){
        if(mVideoView == null){
            return;
        }
        // The duration is in milliseconds and is read only after onPrepared, once the player knows
        // it.
        int totalTime = mVideoView.getDuration();
        XinydUtils.logE("totalTime -----> "+totalTime);
        if(videoControlLayout != null){
            videoControlLayout.initVideoInfo(totalTime);
        }
    }

    /**
     * Bound to the looper of the thread that creates the activity, so handleMessage runs where
     * views may be touched.
     */
    private Handler changeHandler = new Handler (){

        @Override
        public void handleMessage(Message msg) {
            if(videoControlLayout != null){
                // obj is the boxed millisecond position that changeTime sets.
                int currentTime = (int)msg.obj;
                videoControlLayout.changeVideoInfo(currentTime);
            }
        }
    };

    private void changeTime(){
        if(mVideoView == null){
            return;
        }
        // A new thread starts on each play() call. It exits once isPlaying turns false, after a
        // pause or at the end, so each resume starts a fresh sampler.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    while (mVideoView.isPlaying()){
                        int currentTime = mVideoView.getCurrentPosition();
                        XinydUtils.logE("currentTime ----> "+currentTime);
                        Message message = new Message();
                        message.obj = currentTime;
                        changeHandler.sendMessage(message);
                        Thread.sleep(500);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

}
