/*
 * Shows a full-screen preview panel over an Activity for a picked chat image, then writes the
 * chosen version to a PNG file and reports its pixel size and path to a listener. The constructor
 * runs initData, which formats the byte count for the checkbox label, flags images above the 1.8
 * MB limit and builds a preview bitmap that fits the screen width and 60% of its height.
 * showWindow builds the view once through createWindow and adds it to the WindowManager on the UI
 * thread. The send button saves either the original bitmap or a copy scaled to 340 pixels wide,
 * then calls removeWindow. Construction must finish before showWindow, since createWindow reads
 * showBitmap and showImageSize.
 */
package com.bravalio.platform.android.uploadImgToGM;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.bravalio.platform.android.Constant;
import com.bravalio.platform.android.XinydInterface;
import com.bravalio.platform.android.utils.XinydPictureUtils;
import com.bravalio.platform.android.utils.XinydToastUtil;
import com.bravalio.platform.android.utils.XinydUtils;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;

public class AlphaPDChatImageWindow {
    private Activity mActivity;
    private View mWindow;
    /**
     * Full-size bitmap as given by the caller; the send button saves this or a resized copy of it,
     * never showBitmap.
     */
    private Bitmap mBitmap;
    /**
     * Preview copy, shrunk in initData to fit the display; it is the same object as mBitmap when
     * the image already fits.
     */
    private Bitmap showBitmap;
    /**
     * Label text such as "2.3 M", built by getImageSize from the byte count passed to the
     * constructor.
     */
    private String showImageSize = "";
    /**
     * Target width in pixels for non-original sends; changeImageSize scales every image to exactly
     * this width.
     */
    private static int FIXED_WIDTH = 340;
    /**
     * Mirrors the checkbox state and is read only when the send button is tapped.
     */
    private boolean useOriImage = false;
    /**
     * Set in initData when the byte count is above the original-image limit; it blocks sending the
     * original.
     */
    private boolean isUpMaxImage = false;
    private XinydInterface.onSelectChatImageListener mOnSelectChatImageListener;

    /**
     * imageLength is a byte count used for the size label and the limit check, not read from the
     * bitmap; mActivity must be set before initData because initData asks the Activity for the
     * WindowManager.
     */
    public AlphaPDChatImageWindow(Activity activity,Bitmap bitmap,long imageLength, XinydInterface.onSelectChatImageListener onSelectChatImageListener) {
        mActivity = activity;
        mBitmap = bitmap;
        mOnSelectChatImageListener = onSelectChatImageListener;
        initData(bitmap,imageLength);
    }

    public void showWindow(){
        // Adding a view to the WindowManager has to happen on the UI thread, so the work is posted
        // even when the call comes from another thread.
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    View view = createWindow();

                    // A panel-type window with translucent pixels covers the whole activity window
                    // while letting the tiled background show through.
                    WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams(
                            WindowManager.LayoutParams.MATCH_PARENT,
                            WindowManager.LayoutParams.MATCH_PARENT,
                            WindowManager.LayoutParams.TYPE_APPLICATION_PANEL,
                            WindowManager.LayoutParams.FLAG_FULLSCREEN | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
                            PixelFormat.TRANSLUCENT);
                    layoutParams.gravity = Gravity.CENTER;

                    // Calling showWindow twice would add the same cached view again; the resulting
                    // exception is caught and only printed.
                    mActivity.getWindowManager().addView(view,layoutParams);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Caches the built layout in mWindow so that showWindow and removeWindow always refer to the
     * same view.
     */
    private View createWindow() {
        if (mWindow != null) {
            return mWindow;
        }

        RelativeLayout mainLayout = new RelativeLayout(mActivity);
        mainLayout.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
        mainLayout.setBackground(XinydPictureUtils.getTileDrawableFromResource(mActivity, "alpha_pd_chat_image_mainlayout_bg"));

        //标题栏
        RelativeLayout navigationLayout = new RelativeLayout(mActivity);
        // Sizes here (94, 176x88, 133 and the others) are raw pixels, not dp, so they do not
        // change with screen density.
        RelativeLayout.LayoutParams navigationLayoutLP = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, 94);
        navigationLayoutLP.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        navigationLayout.setLayoutParams(navigationLayoutLP);
        navigationLayout.setBackground(XinydPictureUtils.getDrawableFromResource(mActivity, "alpha_pd_chat_image_navigationbar_bg"));

        //返回按钮
        ImageButton backButton = new ImageButton(mActivity);
        RelativeLayout.LayoutParams backLayoutLP = new RelativeLayout.LayoutParams(176, 88);
        backLayoutLP.addRule(RelativeLayout.CENTER_VERTICAL);
        backLayoutLP.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        backButton.setLayoutParams(backLayoutLP);
        backButton.setBackground(XinydPictureUtils.getDrawableFromResource(mActivity, "alpha_pd_chat_image_back_btn_bg"));
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                removeWindow();
            }
        });
        navigationLayout.addView(backButton);
        //显示的图片
        ImageView imageView = new ImageView(mActivity);
        RelativeLayout.LayoutParams imageViewLP = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        // The image is centered in the whole main layout; the bars are added after it, so they
        // draw on top of any overlap.
        imageViewLP.addRule(RelativeLayout.CENTER_IN_PARENT);
        imageView.setLayoutParams(imageViewLP);
        imageView.setImageBitmap(showBitmap);

        //底部布局
        RelativeLayout bottomLayout = new RelativeLayout(mActivity);
        RelativeLayout.LayoutParams bottomLayoutLP = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, 133);
        bottomLayoutLP.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        bottomLayout.setLayoutParams(bottomLayoutLP);
        bottomLayout.setBackground(XinydPictureUtils.getDrawableFromResource(mActivity, "alpha_pd_chat_image_bottombar_bg"));


        //原图checkbox
        CheckBox oriImageCheckBox = new CheckBox(mActivity);
        RelativeLayout.LayoutParams checkBoxLP = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, 89);
        checkBoxLP.addRule(RelativeLayout.CENTER_VERTICAL);
        // For the ar_SA locale the checkbox and the send button swap sides to mirror the layout.
        if (Constant.language.equals("ar_SA"))
            checkBoxLP.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        else
            checkBoxLP.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        checkBoxLP.setMargins(XinydUtils.dip2px(mActivity,10f),22,XinydUtils.dip2px(mActivity,10f),0);
        oriImageCheckBox.setLayoutParams(checkBoxLP);
        // The default check mark is removed, and the styled drawable is attached as a compound
        // drawable instead.
        oriImageCheckBox.setButtonDrawable(null);

        Drawable drawable = XinydPictureUtils.getDrawableFromResource(mActivity, "alpha_pd_checkbox_style");
        // setCompoundDrawables draws nothing for a drawable without bounds, so it gets an explicit
        // 87x89 size.
        drawable.setBounds(0,0,87,89);
        if (Constant.language.equals("ar_SA"))
            oriImageCheckBox.setCompoundDrawables(null,null,drawable, null);
        else
            oriImageCheckBox.setCompoundDrawables(drawable,null,null,null);

        // The size in brackets is already known here because initData runs in the constructor,
        // before any window is built.
        oriImageCheckBox.setText("\t" + XinydUtils.getMessage("original_image") + "  (" + showImageSize + ")");
        oriImageCheckBox.setTextColor(0xffeadb9a);
        oriImageCheckBox.setTextSize(15f);
        oriImageCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                useOriImage = b;
            }
        });


        //发送按钮
        Button sendButton = new Button(mActivity);
        RelativeLayout.LayoutParams sendBtnLP = new RelativeLayout.LayoutParams(260, 101);
        sendBtnLP.addRule(RelativeLayout.CENTER_VERTICAL);
        if (Constant.language.equals("ar_SA"))
            sendBtnLP.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        else
            sendBtnLP.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        sendBtnLP.setMargins(0,22,XinydUtils.dip2px(mActivity,10f),0);
        sendButton.setLayoutParams(sendBtnLP);
        sendButton.setText(XinydUtils.getMessage("send_image"));
        sendButton.setTextSize(15f);
        sendButton.setTextColor(0xffffffff);
        sendButton.setPadding(0,0,0,0);
        sendButton.setBackground(XinydPictureUtils.getDrawableFromResource(mActivity, "alpha_pd_chat_image_send_btn_bg"));
        sendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // There are three outcomes. An original over the limit only shows a toast and
                // keeps the window open. An original under the limit saves mBitmap unchanged.
                // Otherwise a copy 340 pixels wide is saved. Both save paths close the window
                // whether the save works or fails, and the listener reports the result.
                if (useOriImage){
                    if (isUpMaxImage){
                        XinydToastUtil.showMessage(mActivity, XinydUtils.getMessage("upload_msg"));
                    } else {
                        saveBitmapToLocal(mBitmap);
                        removeWindow();
                    }
                } else {
                    changeImageSize(mBitmap);
                    removeWindow();
                }
            }
        });


        bottomLayout.addView(oriImageCheckBox);
        bottomLayout.addView(sendButton);

        mainLayout.addView(navigationLayout);
        mainLayout.addView(imageView);
        mainLayout.addView(bottomLayout);

        mWindow = mainLayout;
        return mWindow;
    }

    /**
     * Posts the removal to the UI thread; mWindow stays cached, so a later showWindow adds the
     * same view again.
     */
    public void removeWindow(){
        if (mWindow != null && mActivity != null) {
            mActivity.runOnUiThread(new Runnable() {
                @Override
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
     * Both branches compute the same scale, FIXED_WIDTH / width, so narrower images are enlarged
     * and wider ones shrunk; for example, 1080x1920 gives a scale of 0.3148 and a target of
     * 340x604.4, passed as floats to compressionBitmap.
     */
    private void changeImageSize(Bitmap bitmap){
        int mWidth = bitmap.getWidth();
        int mHeight = bitmap.getHeight();

        if (mWidth <= FIXED_WIDTH) {
            float FIXED_SCALE = FIXED_WIDTH / (float)mWidth;
            float x = mWidth * FIXED_SCALE;
            float y = mHeight * FIXED_SCALE;

            Bitmap newBitmap = compressionBitmap(bitmap,x,y);
            saveBitmapToLocal(newBitmap);
        } else {
            float FIXED_SCALE = FIXED_WIDTH / (float)mWidth;
            float x = mWidth * FIXED_SCALE;
            float y = mHeight * FIXED_SCALE;

            Bitmap newBitmap = compressionBitmap(bitmap,x,y);
            saveBitmapToLocal(newBitmap);
        }
    }

    private void saveBitmapToLocal(Bitmap bitmap){
        // The app-specific external pictures directory comes first; it is null when external
        // storage is unavailable, and then the internal files directory is used.
        File dirFile = mActivity.getExternalFilesDir(Environment.DIRECTORY_PICTURES);

        File fileDir = mActivity.getFilesDir();

        if (dirFile == null){
            XinydUtils.logE("dirFile: " + dirFile);
            dirFile = fileDir;
        }

        String dirPath = "";
        if (dirFile != null)
            dirPath = dirFile.getAbsolutePath();

        // When falling back to internal storage, a Pictures subfolder is created first, since the
        // files directory does not provide one.
        if (fileDir != null && dirPath.equals(fileDir.getAbsolutePath())) { //使用内部存储
            dirPath = dirPath + "/Pictures";

            File realDirFile = new File(dirPath);
            if (!realDirFile.exists()) {
                realDirFile.mkdirs();
            }
            Log.i("TAG","dir path:" + dirPath);

            try {
                // The millisecond timestamp gives each save its own name; a file with the same
                // name is deleted before writing.
                File file = new File(dirPath + "/upload_" + System.currentTimeMillis() + ".png");
                //如果文件存在，则删除
                if (file.exists()) {
                    file.delete();
                }

                BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(file));
                try {
                    // The listener receives the pixel size of the bitmap actually written, which
                    // for a resized send is the scaled size, not the original.
                    bitmap.compress(Bitmap.CompressFormat.PNG, 100, bos);
                    bos.flush();
                } finally {
                    // Closing in finally releases the file handle even if compress or flush
                    // throws; the exception still reaches the outer catch and triggers onFailed.
                    bos.close();
                }
                XinydUtils.logE("file path: " + file.getAbsolutePath());

                if (mOnSelectChatImageListener != null)
                    mOnSelectChatImageListener.onSuccess(bitmap.getWidth(),bitmap.getHeight(),file.getAbsolutePath().toString());

            } catch (Exception e) {
                e.printStackTrace();
                if (mOnSelectChatImageListener != null)
                    mOnSelectChatImageListener.onFailed();
            }
        } else {
            Log.i("TAG","dir path:" + dirPath);

            // An empty path means both directories were null, so no file is written and only
            // onFailed is reported.
            if (!TextUtils.isEmpty(dirPath)) {
                try {
                    File file = new File(dirPath + "/upload_" + System.currentTimeMillis() + ".png");
                    //如果文件存在，则删除
                    if (file.exists()) {
                        file.delete();
                    }

                    BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(file));
                    try {
                        bitmap.compress(Bitmap.CompressFormat.PNG, 100, bos);
                        bos.flush();
                    } finally {
                        bos.close();
                    }
                    XinydUtils.logE("file path: " + file.getAbsolutePath());

                    if (mOnSelectChatImageListener != null)
                        mOnSelectChatImageListener.onSuccess(bitmap.getWidth(),bitmap.getHeight(),file.getAbsolutePath().toString());

                } catch (Exception e) {
                    e.printStackTrace();
                    if (mOnSelectChatImageListener != null)
                        mOnSelectChatImageListener.onFailed();
                }
            } else {
                if (mOnSelectChatImageListener != null)
                    mOnSelectChatImageListener.onFailed();
            }
        }
    }

    /**
     * Runs from the constructor before any window exists, using the Activity to read the display
     * size.
     */
    private void initData(Bitmap bitmap, long imageLength){
        showImageSize = getImageSize(imageLength);

        XinydUtils.logE("getRowBytes: " + bitmap.getRowBytes());
        XinydUtils.logE("memory: " + imageLength);
        // limit for sending the original image: 1.8 MB
        if (imageLength > 1.8874368E06)
            isUpMaxImage = true;

        WindowManager wm = (WindowManager) mActivity.getSystemService(mActivity.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        int screenWidth = display.getWidth();
        // Only 60% of the screen height is allowed for the preview, which leaves room for the top
        // and bottom bars.
        int screenHeight = (int) (display.getHeight() * 0.6);

        int imageWidth = bitmap.getWidth();
        int imageHeight = bitmap.getHeight();

        XinydUtils.logE("imageWidth: " + imageWidth);
        XinydUtils.logE("imageHeight: " + imageHeight);

        XinydUtils.logE("screenWidth: " + screenWidth);
        XinydUtils.logE("screenHeight: " + screenHeight);

        // The smaller of the two ratios is used so that both sides fit while the aspect ratio is
        // kept. For example, a 2000x3000 image on a 1080x1920 screen (height limit 1152) gives
        // ratios of 0.54 and 0.384, so the scale is 0.384 and the preview is 768x1152. Images
        // already inside both limits are shown as they are and never enlarged.
        if (imageWidth > screenWidth || imageHeight > screenHeight) {
            float SCALE;
            if (screenWidth / (float)imageWidth <  screenHeight / (float)imageHeight) {
                SCALE = screenWidth / (float)imageWidth;
            } else {
                SCALE = screenHeight / (float)imageHeight;
            }
            float x = imageWidth * SCALE;
            float y = imageHeight * SCALE;

            this.showBitmap = compressionBitmap(bitmap,x,y);
        } else {
            this.showBitmap = bitmap;
        }
    }

    /**
     * Turns the target sizes x and y into scale factors for each axis on a Matrix; createBitmap
     * applies them with filtering turned on to smooth the resampling.
     */
    private Bitmap compressionBitmap(Bitmap bitmap, float x, float y){
        int mWidth = bitmap.getWidth();
        int mHeight = bitmap.getHeight();

        float scaleWidth = x / mWidth;
        float scaleHeight = y / mHeight;

        Matrix matrix = new Matrix();
        matrix.postScale(scaleWidth, scaleHeight);

        Bitmap newBitmap = Bitmap.createBitmap(bitmap, 0, 0, mWidth, mHeight, matrix, true);
        return newBitmap;
    }

    /**
     * Uses units based on 1024. A size of 1048576 or more prints megabytes with one decimal, so
     * 2411724 gives "2.3 M". From 1024 up, anything above 100 KB prints whole kilobytes such as
     * "512 K", and smaller sizes print one decimal with "KB". Below 1024 the raw byte count is
     * printed.
     */
    private String getImageSize(long size){
        String fileSize;
        if (size >= (1024 * 1024)) {
            fileSize = String.format("%.1f M", (float) size / (1024 * 1024));
        } else if (size >= 1024) {
            float kbSize = (float) size / 1024;
            if (kbSize > 100)
                fileSize = String.format("%.0f K", kbSize);
            else
                fileSize = String.format("%.1f KB", kbSize);
        } else {
            fileSize = String.format("%d B", size);
        }
        return fileSize;
    }

}
