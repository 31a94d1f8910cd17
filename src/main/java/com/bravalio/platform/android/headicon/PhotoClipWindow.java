/*
 * Shows a full-screen panel over the current activity with a crop view and cancel and save
 * buttons, then writes the cropped image as one square PNG per requested size. The constructor
 * reads the screen size and shows the panel at once on the UI thread. createWindow builds the view
 * once and caches it in mWindow, shrinking a large image to fit the screen width and 70% of its
 * height. Save crops, writes cached_icon_<size>.png files, calls onComplete(""), and removes the
 * panel; cancel only removes it.
 */
package com.bravalio.platform.android.headicon;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.PixelFormat;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;

import com.bravalio.platform.android.Constant;
import com.bravalio.platform.android.XinydInterface;
import com.bravalio.platform.android.utils.XinydUtils;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;

public class PhotoClipWindow {
    /**
     * Edge lengths in pixels; saveBitmap writes one square PNG for each entry.
     */
    public int [] mSizes;
    public View mWindow;
    public Activity mActivity;
    public Bitmap mBitmap;
    /**
     * Screen width and height are read once in the constructor, from the default display.
     */
    private float screenWidth;
    private float screenHeight;
    private MyCropView cc;
    public XinydInterface.onGetHeadIconListener mOnGetHeadIconListener;
    /**
     * Never set to true in this class, so MyCropView always receives true.
     */
    private boolean isMessageImage = false;

    public PhotoClipWindow(Bitmap bitmap, final int [] sizes, XinydInterface.onGetHeadIconListener listener) {
        mActivity = Constant.activity;
        mBitmap = bitmap;
        mSizes = sizes;
        mOnGetHeadIconListener = listener;

        WindowManager wm = (WindowManager) Constant.activity.getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        screenWidth = display.getWidth();
        screenHeight  = display.getHeight();

        showWindow();
    }

    public void showWindow() {
        // Adding the view runs on the UI thread; any exception during build or add is reported as
        // onFailed.
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    View view = createWindow();

                    // TYPE_APPLICATION_PANEL places the panel above the activity's window, and
                    // MATCH_PARENT makes it cover the whole screen.
                    WindowManager.LayoutParams lp = new WindowManager.LayoutParams(
                            WindowManager.LayoutParams.MATCH_PARENT,
                            WindowManager.LayoutParams.MATCH_PARENT,
                            WindowManager.LayoutParams.TYPE_APPLICATION_PANEL,
                            WindowManager.LayoutParams.FLAG_FULLSCREEN | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, PixelFormat.TRANSLUCENT);
                    lp.gravity = Gravity.CENTER;
                    mActivity.getWindowManager().addView(view, lp);
                } catch (Exception e){
                    e.printStackTrace();
                    if (mOnGetHeadIconListener != null) {
                        mOnGetHeadIconListener.onFailed();
                    }
                }
            }
        });
    }

    public View createWindow(){
        // Returning the cached view keeps createWindow idempotent; removeView also relies on
        // mWindow to find the panel.
        if(mWindow != null){
            return mWindow;
        }

        RelativeLayout mParent = new RelativeLayout(mActivity);
        mParent.setBackgroundColor(Color.BLACK);

        cc = new MyCropView(mActivity, !isMessageImage);
        LayoutParams layoutParams = new LayoutParams(
                LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        cc.setLayoutParams(layoutParams);
        // Example on a 1080x1920 screen: a 2160x1000 bitmap gives scale 1080/2160 = 0.5 and
        // position 1344/1000 = 1.344. The smaller factor, 0.5, is used for both axes, so the image
        // becomes 1080x500 with its aspect ratio kept.
        if (mBitmap.getWidth() >= screenWidth || mBitmap.getHeight() >= screenHeight * 0.7f) {
            float scale = screenWidth / mBitmap.getWidth();
            float position = (screenHeight * 0.7f) / mBitmap.getHeight();
            scale = scale > position ? position : scale;
            XinydUtils.logE("width:" + (mBitmap.getWidth() * scale) + ",height:" + (mBitmap.getHeight() * scale));
            cc.setBitmap(compressionBitmap(mBitmap, mBitmap.getWidth() * scale, mBitmap.getHeight() * scale));
        } else {
            cc.setBitmap(mBitmap);
        }

        Button btn = new Button(mActivity);
        LayoutParams layoutParams1 = new LayoutParams(
                LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        // 20 px from the left edge, with the top set at 5% of the screen height; the save button
        // mirrors this on the right.
        layoutParams1.setMargins(20, (int) (screenHeight * 0.05f), 0, 0);
        btn.setLayoutParams(layoutParams1);
        btn.setText(XinydUtils.getMessage("cut_cancel"));
        btn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                // Cancel removes the panel without calling the listener, so the caller gets no
                // callback.
                removeView(mWindow);
            }
        });

        Button btn_save = new Button(mActivity);
        LayoutParams layoutParams_save = new LayoutParams(
                LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        layoutParams_save.setMargins(0, (int) (screenHeight * 0.05f), 20, 0);
        layoutParams_save.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        btn_save.setLayoutParams(layoutParams_save);
        btn_save.setText(XinydUtils.getMessage("cut_save"));
        btn_save.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                Bitmap bitmap = cc.getCropedImage();
                // A null crop reports onFailed; in either case the panel is removed afterwards.
                if (null != bitmap) {
                    saveBitmap(bitmap);
                } else {
                    if(mOnGetHeadIconListener != null){
                        mOnGetHeadIconListener.onFailed();
                    }
                }
                // Saving runs before this on the same click, so the files are written before the
                // panel goes.
                removeView(mWindow);
            }
        });


        mParent.addView(cc);
        mParent.addView(btn);
        mParent.addView(btn_save);
        mWindow = mParent;
        return mWindow;
    }

    /**
     * Scales each axis on its own to reach exactly width by height, so unequal targets stretch the
     * image. For example, 300x200 scaled to 120x120 uses factors 0.4 and 0.6.
     */
    public Bitmap compressionBitmap(Bitmap bitmap, float width, float height) {
        int bitmapWidth = bitmap.getWidth();
        int bitmapHeight = bitmap.getHeight();
        //create matrix for the manipulation
        Matrix matrix = new Matrix();
        //resize the bitmap
        matrix.postScale(width / bitmapWidth, height / bitmapHeight);
        Bitmap compresseBitmap = Bitmap.createBitmap(bitmap, 0, 0,
                bitmapWidth, bitmapHeight, matrix, true);
        return compresseBitmap;
    }

    /**
     * save bitmap
     */
    private void saveBitmap(Bitmap bitmap) {
        // Prefers the app's external pictures directory and falls back to the internal files
        // directory when that is null.
        File file = mActivity.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        File internal = mActivity.getFilesDir();
        if (file == null) {
            file = internal;
        }
        String rootP = "";
        if (file != null)
            rootP = file.getAbsolutePath();
        // Only the internal fallback gets a Pictures subdirectory created; the external directory
        // is used as it is.
        if (internal != null && rootP.equals(internal.getAbsolutePath())) {
            rootP += "/Pictures";
            File dir = new File(rootP);
            if (!dir.exists()) {
                dir.mkdirs();
            }
            Log.i("TAG", "dir path:" + rootP);
            try {
                // An exception stops the loop partway, so files already written stay on disk while
                // the listener gets onFailed.
                for (int i = 0; i < mSizes.length; i++) {
                    Bitmap tempBitmap = compressionBitmap(bitmap, mSizes[i], mSizes[i]);

                    File bitmapFile = new File(rootP + "/cached_icon_" + mSizes[i] + ".png");
                    if (bitmapFile.exists()) {
                        bitmapFile.delete();
                    }
                    BufferedOutputStream output = new BufferedOutputStream(new FileOutputStream(bitmapFile));

                    try {
                        // PNG is lossless, so the quality value of 100 does not change the output.
                        tempBitmap.compress(Bitmap.CompressFormat.PNG, 100, output);
                        output.flush();
                    } finally {
                        output.close();
                    }
                }
                if (mOnGetHeadIconListener != null) {
                    // No path is passed back; callers find the files by the cached_icon_<size>.png
                    // naming in this directory.
                    mOnGetHeadIconListener.onComplete("");
                }
            } catch (Exception e) {
                e.printStackTrace();
                if (mOnGetHeadIconListener != null) {
                    mOnGetHeadIconListener.onFailed();
                }
            }

        }else {
            Log.i("TAG", "dir path:" + rootP);
            // An empty rootP means no directory was found, which is reported as onFailed.
            if (!TextUtils.isEmpty(rootP)) {
                try {
                    for (int i = 0; i < mSizes.length; i++) {
                        Bitmap tempBitmap = compressionBitmap(bitmap, mSizes[i], mSizes[i]);

                        File bitmapFile = new File(rootP + "/cached_icon_" + mSizes[i] + ".png");
                        if (bitmapFile.exists()) {
                            bitmapFile.delete();
                        }
                        BufferedOutputStream output = new BufferedOutputStream(new FileOutputStream(bitmapFile));

                        try {
                            tempBitmap.compress(Bitmap.CompressFormat.PNG, 100, output);
                            output.flush();
                        } finally {
                            output.close();
                        }
                    }
                    if (mOnGetHeadIconListener != null) {
                        mOnGetHeadIconListener.onComplete("");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    if (mOnGetHeadIconListener != null) {
                        mOnGetHeadIconListener.onFailed();
                    }
                }
            } else {
                if (mOnGetHeadIconListener != null) {
                    mOnGetHeadIconListener.onFailed();
                }
            }
        }
    }

    /**
     * A null view or activity is ignored, and an exception from WindowManager.removeView (for
     * example, a view that is not attached) is only printed.
     */
    private void removeView(final View view) {
        if (view == null || mActivity == null) {
            return;
        }
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    mActivity.getWindowManager().removeView(view);
                } catch (Exception e){
                    e.printStackTrace();
                }
            }
        });
    }
}
