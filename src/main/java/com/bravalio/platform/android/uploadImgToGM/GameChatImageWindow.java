/*
 * Shows a full-screen preview overlay for a chosen bitmap and, when the user sends it, writes it
 * as a PNG and reports the file to a listener. The constructor runs initData first. initData fits
 * a preview copy into the screen width and 60% of the screen height, formats the size label and
 * flags inputs above the size limit. showWindow then builds the view tree once and adds it to the
 * activity's WindowManager. The send button either keeps the original bitmap or rescales it to 340
 * pixels wide, and both paths end in saveBitmapToLocal, which calls onSuccess or onFailed before
 * the overlay is removed.
 */
package com.bravalio.platform.android.uploadImgToGM;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.PixelFormat;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bravalio.platform.android.XinydInterface;
import com.bravalio.platform.android.uploadImgToGM.widget.GameImageBackButton;
import com.bravalio.platform.android.uploadImgToGM.widget.GameImageBottomLayout;
import com.bravalio.platform.android.uploadImgToGM.widget.GameImageCheckBox;
import com.bravalio.platform.android.uploadImgToGM.widget.GameImageNavBar;
import com.bravalio.platform.android.uploadImgToGM.widget.GameImageSendButton;
import com.bravalio.platform.android.uploadImgToGM.widget.GameImageShowImageView;
import com.bravalio.platform.android.uploadImgToGM.widget.GameImageTitleTextView;
import com.bravalio.platform.android.utils.XinydToastUtil;
import com.bravalio.platform.android.utils.XinydUtils;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;

@SuppressLint("NewApi")
public class GameChatImageWindow {
	private Activity mActivity;
	/**
	 * The untouched source bitmap; sending always starts from this, never from the preview copy.
	 */
	private Bitmap mBitmap;
	private View mWindow;
	
	private XinydInterface.onSelectChatImageListener mOnSelectChatImageListener;
	
	/**
	 * Preview copy set by initData; it is the source bitmap itself when that already fits the
	 * preview area.
	 */
	private Bitmap showBitmap;
	/**
	 * Readable byte count from getImageSize, shown in the checkbox label; the constructor fills it
	 * in before the window is built.
	 */
	private String showImageSize = "";
	
	/**
	 * Target width in pixels for a non-original send; changeImageSize scales both up and down to
	 * this width.
	 */
	private static int FIXED_WIDTH = 340;
	
	/**
	 * Mirrors the "original image" checkbox; it is read only when the send button is pressed.
	 */
	private boolean useOriImage = false;
	
	/**
	 * True when the size passed to the constructor exceeds 1.8 MiB, which blocks sending the
	 * original.
	 */
	private boolean isUpMaxImage = false;
	
	/**
	 * size is a byte count supplied by the caller, not computed from the bitmap; it drives both
	 * the size label and the upload limit.
	 */
	public GameChatImageWindow(Activity activity, Bitmap bitmap, long size, XinydInterface.onSelectChatImageListener listener) {
		this.mActivity = activity;
		this.mBitmap = bitmap;
		this.mOnSelectChatImageListener = listener;
		initData(bitmap, size);
	}
	
	public void showWindow() {
		// Window manager calls must run on the UI thread, so building and adding the overlay is
		// posted there; failures are only printed.
		mActivity.runOnUiThread(new Runnable() {
  		     public void run() {
  		    	 try {
  		    		 View window = createWindow();
  		    		 
  		    		 WindowManager.LayoutParams l = new WindowManager.LayoutParams(WindowManager.LayoutParams.MATCH_PARENT,
		 					WindowManager.LayoutParams.MATCH_PARENT, 1000, 1152, PixelFormat.TRANSLUCENT);
 					 l.gravity = Gravity.CENTER;
  		    		 mActivity.getWindowManager().addView(window, l);
  		    	 } catch (Exception e) {
  		    		e.printStackTrace();
 				 }
  		     }
		});
	}
	
	private View createWindow() {
		// The view tree is built once and reused, so the preview, label and listeners reflect the
		// state at the first call.
		if(mWindow != null) {
			return mWindow;
		}
		
		RelativeLayout window = new RelativeLayout(mActivity);
		RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
		window.setLayoutParams(layoutParams);
		window.setBackgroundColor(Color.rgb(0x48, 0x41, 0x38));
		
		RelativeLayout navBar = new GameImageNavBar(mActivity);
		
		ImageButton backButton = new GameImageBackButton(mActivity);
		
		backButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				removeWindow();
			}
		});
		
		
		TextView title = new GameImageTitleTextView(mActivity);
		title.setText(XinydUtils.getMessage("upload_image"));
		
		navBar.addView(backButton);
		navBar.addView(title);
		
		ImageView showImage = new GameImageShowImageView(mActivity);
		showImage.setImageBitmap(showBitmap);
		
		RelativeLayout bottomLayout = new GameImageBottomLayout(mActivity);
		
		CheckBox checkBox = new GameImageCheckBox(mActivity);
		// The size text comes from initData, e.g. "(2.0 M)" for a 2,097,152-byte input, placed
		// after the localized label.
		checkBox.setText("\t" + XinydUtils.getMessage("original_image") + "  " + "(" + showImageSize + ")");
		checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				useOriImage = isChecked;
			}
		});
		
		Button sendImage = new GameImageSendButton(mActivity);
		
		sendImage.setText(XinydUtils.getMessage("send_image"));
		sendImage.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Original requested: over the limit only a toast is shown and the overlay stays
				// open; otherwise the source bitmap is saved untouched.
				if(useOriImage) {
					if(isUpMaxImage) {
						XinydToastUtil.showMessage(mActivity, XinydUtils.getMessage("upload_msg"));
					}else {
						saveBitmapToLocal(mBitmap);
						removeWindow();
					}
				}else {
					// Without the checkbox, the source bitmap, not the preview, is rescaled to
					// FIXED_WIDTH before saving.
					changeImageSize(mBitmap);
					removeWindow();
				}
			}
		});
		bottomLayout.addView(checkBox);
		bottomLayout.addView(sendImage);
		
		window.addView(navBar);
		window.addView(showImage);
		window.addView(bottomLayout);
		
		mWindow = window;
		return mWindow;
	}
	
	public void removeWindow() {
		// Does nothing before createWindow has run; removal is posted to the UI thread for the
		// same reason as adding.
		if(mWindow != null && mActivity != null) {
			mActivity.runOnUiThread(new Runnable() {
	  		     public void run() {
	  		    	 try {
	  		    		 mActivity.getWindowManager().removeView(mWindow);
	  		    	 } catch (Exception e) {
	  		    		e.printStackTrace();
	 				 }
	  		     }
			});
		}
	}
	
	/**
	 * Both branches compute scale = 340 / width and keep the aspect ratio: a 680×1000 bitmap gives
	 * scale 0.5 and a 340×500 result, and a 170×100 one gives scale 2 and 340×200.
	 */
	private void changeImageSize(Bitmap bitmap) {
		int bitmapWidth = bitmap.getWidth();
		int bitmapHeight = bitmap.getHeight();
		
		if(bitmapWidth <= FIXED_WIDTH) {//当图片宽度小于固定宽度时进行等比例放大
			float scale = FIXED_WIDTH/(float)bitmapWidth;
			float scaleWidth = scale*bitmapWidth;
			float scaleHeight = scale*bitmapHeight;
			bitmap = compressionBitmap(bitmap, scaleWidth, scaleHeight);
			saveBitmapToLocal(bitmap);
		}else {//当图片宽度大于于固定宽度时进行等比例放小
			float scale = FIXED_WIDTH/(float)bitmapWidth;
			float scaleWidth = scale*bitmapWidth;
			float scaleHeight = scale*bitmapHeight;
			bitmap = compressionBitmap(bitmap, scaleWidth, scaleHeight);
			saveBitmapToLocal(bitmap);
		}
	}
	
	/**
	 * Prefers the app's external Pictures directory and otherwise falls back to a Pictures folder
	 * under the internal files directory. Either way the file is named upload_<current
	 * millis>.png, and the listener gets the saved bitmap's width, height and absolute path, or
	 * onFailed on any exception.
	 */
	private void saveBitmapToLocal(Bitmap saveBitmap) {
		File dirFile = mActivity.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
		File sandboxDir = mActivity.getFilesDir();
		
		if(dirFile == null) {
			XinydUtils.logE("dirFile: " + dirFile);
			dirFile = sandboxDir;
		}
		
		String path = "";
		
		if(dirFile != null) {
			path = dirFile.getAbsolutePath();
		}
		
		
		// A path equal to the internal files directory means the external lookup returned null and
		// fell back; an empty path (both directories null) also lands here and reports failure.
		if(sandboxDir == null || !path.equals(sandboxDir.getAbsolutePath())) {//外部存储目录可用
			Log.i("TAG", "dir path:" + path);
			
			if(!TextUtils.isEmpty(path)) {
				try {
					File file = new File(path + "/upload_" + System.currentTimeMillis() + ".png");
					if(file.exists()) {
						file.delete();
					}
					BufferedOutputStream outputStream = new BufferedOutputStream(new FileOutputStream(file));
					try {
						// PNG is lossless, so the quality argument 100 has no effect on the
						// output.
						saveBitmap.compress(Bitmap.CompressFormat.PNG, 100, outputStream);
						outputStream.flush();
					} finally {
						outputStream.close();
					}
					
					XinydUtils.logE("file path: " + file.getAbsolutePath());
					if(mOnSelectChatImageListener != null) {
						mOnSelectChatImageListener.onSuccess(saveBitmap.getWidth(), saveBitmap.getHeight(), file.getAbsolutePath().toString());
					}
				} catch (Exception e) {
					e.printStackTrace();
					if(mOnSelectChatImageListener != null) {
						mOnSelectChatImageListener.onFailed();
					}
				}
			}else {
				if(mOnSelectChatImageListener != null) {
					mOnSelectChatImageListener.onFailed();
				}
			}
		}else {
			// Internal storage case: the Pictures subfolder is created on demand before writing.
			path = path + "/" + "Pictures";
			File dirPath = new File(path);
			
			if(!dirPath.exists()) {
				dirPath.mkdirs();
			}
			Log.i("TAG", "dir path:" + path);
			try {
				File file = new File(path + "/upload_" + System.currentTimeMillis() + ".png");
				if(file.exists()) {
					file.delete();
				}
				BufferedOutputStream outputStream = new BufferedOutputStream(new FileOutputStream(file));
				try {
					saveBitmap.compress(Bitmap.CompressFormat.PNG, 100, outputStream);
					outputStream.flush();
				} finally {
					outputStream.close();
				}
				
				XinydUtils.logE("file path: " + file.getAbsolutePath());
				if(mOnSelectChatImageListener != null) {
					mOnSelectChatImageListener.onSuccess(saveBitmap.getWidth(), saveBitmap.getHeight(), file.getAbsolutePath().toString());
				}
			} catch (Exception e) {
				e.printStackTrace();
				if(mOnSelectChatImageListener != null) {
					mOnSelectChatImageListener.onFailed();
				}
			}
		}
	}
	
	private void initData(Bitmap bitmap, long bitmapMemory) {
		showImageSize = getImageSize(bitmapMemory);
		XinydUtils.logE("getRowBytes: " + bitmap.getRowBytes());
		XinydUtils.logE("memory: " + bitmapMemory);
		// The limit is 1.8 × 1024 × 1024 = 1,887,436.8 bytes; a 2,000,000-byte input sets the
		// flag, a 1,800,000-byte one does not.
		if(bitmapMemory > 1.8d*1024*1024) {
			isUpMaxImage = true;
		}else {
			isUpMaxImage = false;
		}
		WindowManager wm = (WindowManager)mActivity.getSystemService(Context.WINDOW_SERVICE);  
	     
		int screenWidth = wm.getDefaultDisplay().getWidth();
		// The preview may take only 60% of the screen height, e.g. 1152 on a 1920-pixel-tall
		// display.
		int screenHeight = (int) (wm.getDefaultDisplay().getHeight() * 0.6);//屏幕高度
		
		int bitmapWidth = bitmap.getWidth();
		int bitmapHeight = bitmap.getHeight();
		
		XinydUtils.logE("imageWidth: "+bitmapWidth);
		XinydUtils.logE("imageHeight: "+bitmapHeight);
		XinydUtils.logE("screenWidth: "+screenWidth);
		XinydUtils.logE("screenHeight: "+screenHeight);
		
	    if(bitmapWidth <= screenWidth && bitmapHeight <= screenHeight) {//图片宽高都小于屏幕，按照原有点显示
	    	showBitmap = bitmap;
	    }else {
	    	//计算出图片宽高各需要缩放的比例
	    	float widthScale = screenWidth/(float)bitmapWidth;
	    	float heightScale = screenHeight/(float)bitmapHeight;
	    	// The smaller of the two ratios is used so both sides fit: a 2160×1440 bitmap in a
	    	// 1080×1152 area gives ratios 0.5 and 0.8, so it is shown at 1080×720.
	    	float scale = widthScale >= heightScale?heightScale:widthScale;
	    	showBitmap = compressionBitmap(bitmap, scale*bitmapWidth, scale*bitmapHeight);
	    }
	    XinydUtils.logE("bitmapWidth: "+showBitmap.getWidth());
		XinydUtils.logE("bitmapHeight: "+showBitmap.getHeight());
	}
	
	/**
	 * Takes target dimensions rather than factors and turns them into per-axis scale factors for a
	 * Matrix; createBitmap with filtering enabled returns a new bitmap covering the whole source.
	 */
	private Bitmap compressionBitmap(Bitmap bitmap, float newWidth, float newHeight) {
		int bitmapWidth = bitmap.getWidth();
		int bitmapHeight = bitmap.getHeight();
		
		float scaleWidth = newWidth / bitmapWidth;  
		float scaleHeight = newHeight / bitmapHeight;  
		// 取得想要缩放的matrix参数  
		Matrix matrix = new Matrix();  
		matrix.postScale(scaleWidth, scaleHeight);  
		// 得到新的图片  
		Bitmap ntempBitmap = 
		    Bitmap.createBitmap(bitmap, 0, 0, bitmapWidth, bitmapHeight, matrix, true);
		return ntempBitmap;
	}
	
	/**
	 * Uses 1024-based units: 2,097,152 gives "2.0 M", 204,800 gives "200 K" (above 100 KB the
	 * decimal is dropped), 51,200 gives "50.0 KB" and 500 gives "500 B".
	 */
	private String getImageSize(long length) {
        if(length >= 1048576) {
            return String.format("%.1f M", (float)length/1024/1024);
        }else if(length >= 1024) {
            float fkb = (float)length/1024;
            return fkb > 100 ? String.format("%.0f K", fkb) : String.format("%.1f KB", fkb);
        }else {
            return String.format("%d B", length);
        }
    }
    
}
