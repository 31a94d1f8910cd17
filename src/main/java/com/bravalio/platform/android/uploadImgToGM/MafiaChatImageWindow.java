/*
 * Shows a full-screen preview of a picked bitmap over the activity. On send, it writes either the
 * original or a width-normalised copy to a PNG file and reports the path through the
 * select-chat-image listener. The constructor runs initData first, which formats the
 * caller-supplied byte count, flags oversized input and builds a screen-fitted preview.
 * createWindow then builds the view tree from that state and caches it in mWindow. showWindow and
 * removeWindow add and remove that cached view through the activity's WindowManager on the UI
 * thread. On send, useOriImage and isUpMaxImage decide whether mBitmap is saved as is, refused
 * with a toast, or scaled through changeImageSize before saveBitmapToLocal.
 */
package com.bravalio.platform.android.uploadImgToGM;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bravalio.platform.android.Constant;
import com.bravalio.platform.android.XinydInterface;
import com.bravalio.platform.android.utils.XinydPictureUtils;
import com.bravalio.platform.android.utils.XinydToastUtil;
import com.bravalio.platform.android.utils.XinydUtils;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;

@SuppressLint("NewApi")
public class MafiaChatImageWindow{

    private Activity mActivity;
    private View mWindow;
    /**
     * mBitmap is the bitmap as passed in, and it is what gets saved or rescaled on send;
     * showBitmap is only for display and may be a smaller copy made in initData.
     */
    private Bitmap mBitmap, showBitmap;
    /**
     * Label text such as "1.5 M", produced by getImageSize from the caller's byte count and shown
     * next to the original-image checkbox.
     */
    private String showImageSize = "";
    /**
     * Mirrors the checkbox state; it is false until the user ticks the box, so the default send
     * path writes the resized copy.
     */
    private boolean useOriImage = false;
    /**
     * Set in initData when the caller's memory figure exceeds the threshold; while true, sending
     * the original is refused with a toast.
     */
    private boolean isUpMaxImage = false;

    private XinydInterface.onSelectChatImageListener mOnSelectChatImageListener;
    /**
     * Target pixel width for the non-original send path; changeImageSize scales every image to
     * this width, whether that means shrinking or enlarging it.
     */
    private static int FIXED_WIDTH = 340;

    /**
     * memory is the caller's byte count for the picture; it drives only the size label and the
     * oversize flag, never any scaling.
     */
    public MafiaChatImageWindow(Activity activity, Bitmap bitmap, long memory, XinydInterface.onSelectChatImageListener onSelectChatImageListener){
        mActivity = activity;
        mBitmap = bitmap;
        mOnSelectChatImageListener = onSelectChatImageListener;

        // Must run before createWindow, which reads showBitmap and showImageSize when building the
        // views.
        initData(bitmap, memory);
    }

    public void showWindow() {
        // The view is built and attached inside a runOnUiThread block, so showWindow can be called
        // from any thread.
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    View v = createWindow();

                    // Fills the whole window with a translucent pixel format; the window type and
                    // flags are passed as raw integers.
                    WindowManager.LayoutParams wlp = new WindowManager.LayoutParams(
                            ViewGroup.LayoutParams.MATCH_PARENT,
                            ViewGroup.LayoutParams.MATCH_PARENT,
                            1000,
                            1152, PixelFormat.TRANSLUCENT);
                    wlp.gravity = Gravity.CENTER;

                    mActivity.getWindowManager().addView(v, wlp);
                }catch (Exception e){
                    e.printStackTrace();
                }
            }
        });
    }

    private View createWindow(){
        // Views are built once and reused, so state such as the checkbox tick survives a remove
        // followed by another show on the same instance.
        if(mWindow != null){
            return mWindow;
        }

        // Main Layout
        RelativeLayout mainLayout = new RelativeLayout(mActivity);
        ViewGroup.LayoutParams mainLP = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        mainLayout.setLayoutParams(mainLP);
        mainLayout.setBackgroundColor(Color.rgb(72, 65, 56));

        // title Layout
        RelativeLayout title_layout = new RelativeLayout(mActivity);
        ViewGroup.LayoutParams title_layoutLP;
        // For this game ID the title bar and back button use fixed pixel sizes instead of
        // dp-converted ones, and the left padding below is skipped.
        if(Constant.gameID == 107) {
            title_layoutLP = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 100);
        }else {
            title_layoutLP = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, XinydUtils.dip2px(mActivity,50));
        }
        ((RelativeLayout.LayoutParams)title_layoutLP).addRule(RelativeLayout.ALIGN_PARENT_TOP);
        title_layout.setLayoutParams(title_layoutLP);
        title_layout.setBackground(XinydPictureUtils.getDrawableFromResource(mActivity, "document_title_background"));
        if(Constant.gameID != 107) {
            title_layout.setPadding(XinydUtils.dip2px(mActivity,10),0,0,0);
        }

        //ibtn
        ImageButton ibtn = new ImageButton(mActivity);
        ViewGroup.LayoutParams ibtnLP;
        if(Constant.gameID == 107) {
            ibtnLP = new RelativeLayout.LayoutParams(168,98);
        }else {
            ibtnLP = new RelativeLayout.LayoutParams(XinydUtils.dip2px(mActivity,40), XinydUtils.dip2px(mActivity,40));
        }
        ((RelativeLayout.LayoutParams)ibtnLP).addRule(RelativeLayout.CENTER_VERTICAL);
        ((RelativeLayout.LayoutParams)ibtnLP).addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        ibtn.setLayoutParams(ibtnLP);
        ibtn.setBackground(XinydPictureUtils.getDrawableFromResource(mActivity, "document_back"));
        // Back only closes the overlay; neither listener callback is called, so the caller is not
        // told about a cancel.
        ibtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                removeWindow();
            }
        });

        //tv title
        TextView title_tv = new TextView(mActivity);
        RelativeLayout.LayoutParams title_tvLP = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, XinydUtils.dip2px(mActivity,40));
        title_tvLP.addRule(RelativeLayout.CENTER_IN_PARENT);
        title_tv.setLayoutParams(title_tvLP);
        title_tv.setText(XinydUtils.getMessage("upload_image"));
        title_tv.setTextSize(20);
        title_tv.setTextColor(Color.WHITE);
        title_tv.setPadding(0,0,0,0);
        title_tv.setGravity(Gravity.CENTER);
        title_tv.setBackground(XinydPictureUtils.getDrawableFromResource(mActivity, "document_title_text_background"));

        title_layout.addView(ibtn);
        title_layout.addView(title_tv);

        //iv
        ImageView iv = new ImageView(mActivity);
        RelativeLayout.LayoutParams ivLP = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        ivLP.addRule(RelativeLayout.CENTER_IN_PARENT);
        iv.setLayoutParams(ivLP);
        iv.setImageBitmap(showBitmap);

        // bottom layout
        RelativeLayout bottom_layout = new RelativeLayout(mActivity);
        RelativeLayout.LayoutParams bottom_layoutLP = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, XinydUtils.dip2px(mActivity,50));
        bottom_layoutLP.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        bottom_layout.setLayoutParams(bottom_layoutLP);
        if(Constant.gameID == 107) {
            bottom_layout.setBackground(XinydPictureUtils.getDrawableFromResource(mActivity, "document_bottom_background"));
        }else {
            bottom_layout.setBackground(XinydPictureUtils.getDrawableFromResource(mActivity, "mafia_bottom_background"));
        }

        // check box
        CheckBox cb = new CheckBox(mActivity);
        RelativeLayout.LayoutParams cbLP = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, XinydUtils.dip2px(mActivity,40));
        cbLP.addRule(RelativeLayout.CENTER_VERTICAL);
        // For the ar_SA language the bottom bar is mirrored: the checkbox and its drawable go to
        // the right, and the send button goes to the left.
        if (Constant.language.equals("ar_SA")){
            cbLP.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        }else {
            cbLP.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        }
        cbLP.setMargins(XinydUtils.dip2px(mActivity,10), 0, XinydUtils.dip2px(mActivity,10), 0);
        cb.setLayoutParams(cbLP);
        // The platform check mark is dropped and replaced by the 40dp compound drawable set below;
        // its bounds must be set by hand because setCompoundDrawables does not size it.
        cb.setButtonDrawable(null);

        Drawable drawable = XinydPictureUtils.getDrawableFromResource(mActivity, "mafia_checkbox_style");
        drawable.setBounds(0, 0,XinydUtils.dip2px(mActivity,40),XinydUtils.dip2px(mActivity,40));
        if (Constant.language.equals("ar_SA")){
            cb.setCompoundDrawables(null,null, drawable, null);
        }else {
            cb.setCompoundDrawables(drawable,null, null, null);
        }
        // The size shown is the caller's memory figure, not the byte size of the PNG that will be
        // written.
        cb.setText("\t" + XinydUtils.getMessage("original_image") + "  (" + showImageSize + ")");
        cb.setTextColor(0xFFEADB9A);
        cb.setTextSize(15);
        cb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                useOriImage = b;
            }
        });

        //btn_send image
        Button btn_send = new Button(mActivity);
        RelativeLayout.LayoutParams btn_sendLP = new RelativeLayout.LayoutParams(XinydUtils.dip2px(mActivity,120), XinydUtils.dip2px(mActivity,40));
        btn_sendLP.addRule(RelativeLayout.CENTER_VERTICAL);

        if (Constant.language.equals("ar_SA")){
            btn_sendLP.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        }else {
            btn_sendLP.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        }
        btn_sendLP.setMargins( 0, 0, XinydUtils.dip2px(mActivity,10), 0);
        btn_send.setLayoutParams(btn_sendLP);
        btn_send.setText(XinydUtils.getMessage("send_image"));
        btn_send.setTextSize(15);
        btn_send.setTextColor(Color.WHITE);
        btn_send.setPadding(0,0,0,0);
        btn_send.setBackground(XinydPictureUtils.getDrawableFromResource(mActivity, "mafia_send_image"));
        btn_send.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Three outcomes: if original is ticked and flagged too big, a toast shows and the
                // window stays open; if original is ticked and within the limit, mBitmap is saved
                // unchanged; if unticked, a copy scaled to FIXED_WIDTH is saved. Saving runs
                // synchronously in this click handler, before the window is removed.
                if (useOriImage){
                    if (isUpMaxImage){
                        XinydToastUtil.showMessage(mActivity, XinydUtils.getMessage("upload_msg"));
                    }else {
                        saveBitmapToLocal(mBitmap);
                        removeWindow();
                    }
                }else {
                    changeImageSize(mBitmap);
                    removeWindow();
                }
            }
        });

        bottom_layout.addView(cb);
        bottom_layout.addView(btn_send);

        mainLayout.addView(title_layout);
        mainLayout.addView(iv);
        mainLayout.addView(bottom_layout);

        mWindow = mainLayout;
        return mWindow;
    }

    public void removeWindow(){
        // mWindow is not cleared after removal, so a later showWindow attaches the same view tree
        // again.
        if(mWindow != null && mActivity != null){
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        mActivity.getWindowManager().removeView(mWindow);
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                }
            });
        }
    }

    // processing picture
    private void changeImageSize(Bitmap bitmap){
        // Both branches scale by FIXED_WIDTH divided by the width, keeping the aspect ratio: a
        // 680x1000 image becomes 340x500, and a 170x200 image is enlarged to 340x400.
        int oldWidth = bitmap.getWidth();
        int oldHeight = bitmap.getHeight();

        if (oldWidth <= FIXED_WIDTH){
            float scaleNew = FIXED_WIDTH / (float) oldWidth;
            Bitmap newbitmap = compressionBitmap(bitmap, (oldWidth * scaleNew), (oldHeight * scaleNew));
            saveBitmapToLocal(newbitmap);
        }else {
            float scaleNew = FIXED_WIDTH / (float) oldWidth;
            Bitmap newbitmap = compressionBitmap(bitmap, (oldWidth * scaleNew), (oldHeight * scaleNew));
            saveBitmapToLocal(newbitmap);
        }
    }

    // save bitmap to local files
    private void saveBitmapToLocal(Bitmap bitmap){
        // Prefers the app-specific external Pictures directory; when that returns null, falls back
        // to the internal files directory.
        File dirFile = mActivity.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        File filesDir = mActivity.getFilesDir();

        if(dirFile == null)
        {
            XinydUtils.logE("dirFile: " + dirFile);
            dirFile = filesDir;
        }

        // dirPath is empty only when both directories are null, which leads to onFailed further
        // down.
        String dirPath = (dirFile != null ? dirFile.getAbsolutePath() : "");

        // Only the internal fallback gets a Pictures subfolder created with mkdirs; the external
        // directory is used exactly as returned.
        if(filesDir != null && dirPath.equals(filesDir.getAbsolutePath()))
        {
            //如果存储在内部存储区域，则存放到Pictures子目录
            String dir = dirPath + "/Pictures";
            File dirFile2 = new File(dir);
            if(!dirFile2.exists())
            {
                dirFile2.mkdirs();
            }
            Log.i("TAG","dir path:" + dir);

            //保存图片
            try {
                // The name carries the current time in milliseconds, so the delete below only
                // matters if two saves land in the same millisecond.
                File file = new File(dir + "/upload_" + System.currentTimeMillis() + ".png");
                if(file.exists()){
                    file.delete();
                }
                BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(file));
                try {
                    // PNG is lossless, so the quality argument does not change the output; the
                    // stream is closed in finally even if compress throws.
                    bitmap.compress(Bitmap.CompressFormat.PNG, 100, bos);
                    bos.flush();
                } finally {
                    bos.close();
                }
                XinydUtils.logE("file path: " + file.getAbsolutePath());
                if (mOnSelectChatImageListener != null){
                    // onSuccess reports the dimensions of the bitmap actually written, so on the
                    // resized path the width is FIXED_WIDTH (subject to createBitmap rounding).
                    mOnSelectChatImageListener.onSuccess(bitmap.getWidth(), bitmap.getHeight(), file.getAbsolutePath().toString());
                }
            } catch (Exception e) {
                // Any I/O or compress error in this block is turned into an onFailed callback.
                e.printStackTrace();
                if (mOnSelectChatImageListener != null){
                    mOnSelectChatImageListener.onFailed();
                }
            }
        }else{
            Log.i("TAG","dir path:" + dirPath);
            if(!TextUtils.isEmpty(dirPath)){
                try {
                    // Same write-and-report steps as the internal branch, but directly into the
                    // external Pictures directory with no subfolder.
                    File file = new File(dirPath + "/upload_" + System.currentTimeMillis() + ".png");
                    if(file.exists()){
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

                    if (mOnSelectChatImageListener != null){
                        mOnSelectChatImageListener.onSuccess(bitmap.getWidth(), bitmap.getHeight(), file.getAbsolutePath().toString());
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    if (mOnSelectChatImageListener != null){
                        mOnSelectChatImageListener.onFailed();
                    }
                }
            }else{
                // No usable directory exists, so the caller gets onFailed and nothing is written.
                if (mOnSelectChatImageListener != null){
                    mOnSelectChatImageListener.onFailed();
                }
            }
        }
    }

    // Scale the preview down when the picture is larger than the screen
    private void initData(Bitmap bitmap, long memory){
        // The label comes from memory; getRowBytes is only logged alongside it.
        showImageSize = getImageSize(memory);
        XinydUtils.logE("getRowBytes: " + bitmap.getRowBytes());
        XinydUtils.logE("memory: " + memory);
        // Compared as a floating-point value; any memory figure above this constant blocks the
        // original-image send path.
        if (memory > 1.8874368E06){
            isUpMaxImage = true;
        }
        Display display = ((WindowManager)mActivity.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        int screenWidth = display.getWidth();
        // The preview area is limited to the full display width and 60% of its height, leaving
        // room for the title and bottom bars.
        int screenHeight = (int)(display.getHeight() * 0.6);
        int imageWidth = bitmap.getWidth();
        int imageHeight = bitmap.getHeight();
        XinydUtils.logE("imageWidth: " + imageWidth);
        XinydUtils.logE("imageHeight: " + imageHeight);
        XinydUtils.logE("screenWidth: " + screenWidth);
        XinydUtils.logE("screenHeight: " + screenHeight);
        // Images that already fit within both limits are shown as is, without a scaled copy.
        if(imageWidth <= screenWidth && imageHeight <= screenHeight)
        {
            showBitmap = bitmap;
        }else {
            float sx = screenWidth / (float)imageWidth;
            float sy = screenHeight / (float)imageHeight;
            // Using the smaller factor keeps both sides inside the limits. With a 1080x1920
            // display the limits are 1080x1152; a 2160x1152 image gives sx 0.5 and sy 1.0, so it
            // is shown at 1080x576.
            if(sx < sy){
                showBitmap = compressionBitmap(bitmap, imageWidth * sx, imageHeight * sx);
            }else  {
                showBitmap = compressionBitmap(bitmap, imageWidth * sy, imageHeight * sy);
            }
        }
    }

    private Bitmap compressionBitmap(Bitmap bmp, float WIDTH, float HIGHT){
        int width = bmp.getWidth();
        int height = bmp.getHeight();
        Matrix matrix = new Matrix();

        // Each factor is target size over current size, so the matrix maps the whole source onto
        // the requested size. createBitmap rounds the float result to whole pixels, and the filter
        // flag smooths the resampling.
        matrix.postScale(WIDTH/width, HIGHT/height);
        Bitmap resizeBmp = Bitmap.createBitmap(bmp, 0, 0, width, height, matrix, true);

        return resizeBmp;
    }

    private String getImageSize(long size){
        String strSize = "";

        // Binary units apply: 2,097,152 bytes gives "2.0 M", and 204,800 gives "200 K" because
        // values over 100 KB drop the decimal. 51,200 gives "50.0 KB" and 500 gives "500 B".
        // String.format uses the default locale, so the decimal separator may be a comma.
        if(size >= 1024 *1024){
            float mb = size / (float)(1024 *1024);
            strSize = String.format("%.1f M", mb);
        }else if(size >= 1024){
            float kb = size /(float)(1024);
            strSize = kb > 100 ? String.format("%.0f K", kb) : String.format("%.1f KB", kb);
        }else {
            strSize = String.format("%d B", size);
        }

        return strSize;
    }
}
