/*
 * Builds an overlay of video playback controls and turns taps and seek-bar drags into calls on an
 * optional listener. The constructor creates the child views only when Constant.gameID is 93 or
 * 97. Otherwise every control field stays null, no listeners are attached, and the public update
 * methods return at once. The host passes durations and positions in milliseconds through
 * initVideoInfo and changeVideoInfo. These show the values as minutes and seconds and drive the
 * seek bar in whole seconds.
 */
package com.bravalio.platform.android.video.widget;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;

import com.bravalio.platform.android.Constant;
import com.bravalio.platform.android.XinydInterface;
import com.bravalio.platform.android.utils.XinydUtils;

public class VideoControlLayout extends RelativeLayout{

	private Activity mActivity;

	private XinydInterface.onVideoControlListener mListener;
	private VideoBackButton backButton;
	private VideoPlayButton playButton;
	private VideoCenterPlayButton centerPlayButton;
	private VideoPlayTime videoPlayTime;
	private VideoTotalTime videoTotalTime;
	private RelativeLayout seekBarLayout;
	private VideoSeekBar videoSeekBar;
	

	public VideoControlLayout(Context context) {
		super(context);
		// The context must be an Activity, or the cast throws ClassCastException. initView must
		// run before initViewListener, because the listener setup skips any control that is still
		// null.
		this.mActivity = (Activity)context;
		initView();
		initViewListener();
	}
	
	/**
	 * The listener may be null or set later, since every callback checks it before calling.
	 */
	public void setVideoControlListener(XinydInterface.onVideoControlListener listener){
		this.mListener = listener;
	}
	
	private void initView(){
		
		if(Constant.gameID == 93 || Constant.gameID == 97){
			setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
			setBackgroundColor(Color.TRANSPARENT);
			
			backButton = new VideoBackButton(mActivity);
			addView(backButton);
			
			playButton = new VideoPlayButton(mActivity);
			addView(playButton);
			
			centerPlayButton = new VideoCenterPlayButton(mActivity);
			addView(centerPlayButton);
			
			videoPlayTime = new VideoPlayTime(mActivity);
			addView(videoPlayTime);
			
			videoTotalTime = new VideoTotalTime(mActivity);
			addView(videoTotalTime);
			
			seekBarLayout = new RelativeLayout(mActivity);
			LayoutParams rParams = new LayoutParams(LayoutParams.WRAP_CONTENT, XinydUtils.getPXWidth(mActivity, 56));
			// Places the seek bar's container between sibling views with ids 2 and 3, with its
			// height and margins scaled by XinydUtils.
			rParams.addRule(RelativeLayout.RIGHT_OF, 2);
			rParams.addRule(RelativeLayout.LEFT_OF, 3);
			rParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
			rParams.setMargins(XinydUtils.getPXHeight(mActivity, 40), 0, XinydUtils.getPXHeight(mActivity, 40), XinydUtils.getPXHeight(mActivity, 180));
			seekBarLayout.setLayoutParams(rParams);
			videoSeekBar = new VideoSeekBar(mActivity);
			seekBarLayout.addView(videoSeekBar);
			addView(seekBarLayout);
		}
	}
	
	private void initViewListener(){
		//返回
		if(backButton != null){
			backButton.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					
					if(mListener != null)
						mListener.onTouchBack();
				}
			});
		}
		
		//播放
		if(playButton != null){
			playButton.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// Toggles both buttons before notifying the listener so the two stay matched.
					// centerPlayButton is non-null whenever playButton is, because both are made
					// in the same branch.
					playButton.changeButtonBackground();
					centerPlayButton.showOrHiddenButton();
					
					if(mListener != null)
						mListener.onTouchPlay();
				}
			});
		}
		
		//中心播放
		if(centerPlayButton != null)
			centerPlayButton.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					playButton.changeButtonBackground();
					centerPlayButton.showOrHiddenButton();
					
					if(mListener != null)
						mListener.onTouchCenterPlay();
				}
			});
		
		if(videoSeekBar != null)
			videoSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
				
				@Override
				public void onStopTrackingTouch(SeekBar seekBar) {
					// Reports only when the drag ends, and in whole seconds, since max and
					// progress are set in seconds.
					if(mListener != null)
						mListener.onSlideProgress(seekBar.getProgress());
				}
				
				@Override
				public void onStartTrackingTouch(SeekBar seekBar) {
					
				}
				
				@Override
				public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				}
			});
		
		if(seekBarLayout != null)
			// Widen the seek bar's touch area and forward touches to it
			seekBarLayout.setOnTouchListener(new OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					Rect r = new Rect();
					videoSeekBar.getHitRect(r);
					// Touches more than 500 px above or below the bar's hit rect fall through
					// unhandled.
					if (event.getY() < r.top - 500 || event.getY() > r.bottom + 500) {
						return false;
					}
					
					// Moves the event to the bar's vertical center and clamps x into 0..width, so
					// a touch anywhere in the band drags the thumb. For example, a touch 30 px
					// left of the bar becomes x = 0.
					float y = r.top + r.height() / 2;
					float x = event.getX() - r.left;
					
					if (x < 0) {
						x = 0;
					} else if (x > r.width()) {
						x = r.width();
					}
					
					MotionEvent me = MotionEvent.obtain(
							event.getDownTime(), event.getEventTime(),
							event.getAction(), x, y, event.getMetaState());
					return videoSeekBar.onTouchEvent(me);
				}
			});

	}
	
	/**
	 * Flips both buttons as a tap would, but does not call the listener.
	 */
	public void videoPlayComplete(){
		if(playButton == null) return;
		playButton.changeButtonBackground();
		centerPlayButton.showOrHiddenButton();
	}
	
	public void initVideoInfo(int totalTime){
		if(videoTotalTime == null) return;
		// Rounds milliseconds to the nearest second: 125600 becomes 125 s plus 600 ms, so 126 s,
		// shown as "02:06". Values of 600 s or more drop the leading zero, so 605 s gives "10:05".
		int time = totalTime / 1000;
		int ms = totalTime - 1000 * time;
		if(ms >= 500){
			++time;
		}
		if(time % 60 > 9){
			videoTotalTime.setText((time < 600 ? "0" : "") + time / 60 + ":" + time % 60);
		}else{
			videoTotalTime.setText((time < 600 ? "0" : "") + time / 60 + ":0" + time % 60);
		}
		
		// The seek bar's max is in seconds. videoSeekBar exists whenever videoTotalTime does.
		videoSeekBar.setMax(time);

	}
	
	public void changeVideoInfo(int playTime){
		if(videoPlayTime == null) return;
		// Uses the same rounding and format as initVideoInfo, and the progress uses the same
		// seconds scale as the max.
		int time = playTime / 1000;
		int ms = playTime - 1000 * time;
		if(ms >= 500){
			++time;
		}
		if(time % 60 > 9){
			videoPlayTime.setText((time < 600 ? "0" : "") + time / 60 + ":" + time % 60);
		}else{
			videoPlayTime.setText((time < 600 ? "0" : "") + time / 60 + ":0" + time % 60);
		}
		videoSeekBar.setProgress(time);

	}
}
