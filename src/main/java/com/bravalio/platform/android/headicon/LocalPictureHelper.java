/*
 * Gets an image from the gallery or the camera for a head icon, or from any image provider for a
 * chat message. The head-icon calls store the target sizes and the listener in static fields, then
 * start an activity with request code 1005 (gallery) or 1004 (camera); the chat call uses 1006.
 * The host must forward onActivityResult here. Head-icon images are decoded, rotated by their
 * stored orientation and passed to PhotoClipWindow with the stored sizes, while chat images open a
 * GameChatImageWindow. Because the state is static, only the most recent request's sizes and
 * listeners are used.
 */
package com.bravalio.platform.android.headicon;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;

import androidx.core.content.FileProvider;

import com.bravalio.platform.android.Constant;
import com.bravalio.platform.android.XinydInterface;
import com.bravalio.platform.android.config.XinydPermission;
import com.bravalio.platform.android.uploadImgToGM.GameChatImageWindow;
import com.bravalio.platform.android.utils.XinydPictureUtils;
import com.bravalio.platform.android.utils.XinydUtils;

import java.io.File;
import java.io.InputStream;

public class LocalPictureHelper {
    /**
     * Crop output sizes from the latest head-icon request, handed to PhotoClipWindow when a result
     * arrives.
     */
    private static int [] sizes;
    private static XinydInterface.onGetHeadIconListener mOnGetHeadIconListener;
    private static XinydInterface.onSelectChatImageListener mOnSelectChatImageListener;


    public static void pickupGalleryToClip(final int [] sizes, final XinydInterface.onGetHeadIconListener listener){
        LocalPictureHelper.sizes = sizes;
        LocalPictureHelper.mOnGetHeadIconListener = listener;
        // A null listener still overwrites the stored sizes and listener, then returns without
        // launching anything.
        if(LocalPictureHelper.mOnGetHeadIconListener == null){
            return;
        }

        Intent intent = new Intent(Intent.ACTION_PICK,
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI);

        intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");

        // Request code 1005 is matched in onActivityResult.
        Constant.activity.startActivityForResult(intent, 1005);
    }

    public static void takePhotoToClip(final int [] sizes, final XinydInterface.onGetHeadIconListener listener){
        LocalPictureHelper.sizes = sizes;
        LocalPictureHelper.mOnGetHeadIconListener = listener;
        if(LocalPictureHelper.mOnGetHeadIconListener == null){
            return;
        }
        // An unmounted external storage and missing permissions both call onNoSDCard, so the
        // caller cannot tell the two cases apart.
        if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            listener.onNoSDCard();
        }else {
            if(XinydPermission.selfPermissionGranted("android.permission.WRITE_EXTERNAL_STORAGE") && XinydPermission.selfPermissionGranted("android.permission.CAMERA")){
                // The photo goes to a fixed path under external storage (temp/temp.png);
                // onActivityResult rebuilds the same path, so both must change together, and each
                // capture overwrites the last.
                File dir = new File(Environment.getExternalStorageDirectory(), "/temp/");
                if (!dir.exists()) {
                    dir.mkdirs();
                }
                File file = new File(dir, "temp.png");
                XinydUtils.logE("take photo path: " + file.getAbsolutePath());
                Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                // 判断版本 7.0开始，使用FileProvider的方式共享文件
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    // The authority packageName + ".fileprovider" must match a FileProvider
                    // declared by the app, or getUriForFile throws.
                    Uri fileUri = FileProvider.getUriForFile(Constant.activity, Constant.packageName + ".fileprovider", file);
                    intent.putExtra(MediaStore.EXTRA_OUTPUT, fileUri);
                } else {
                    intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(file));
                }
                Constant.activity.startActivityForResult(intent, 1004);
            }else {
                listener.onNoSDCard();
            }
        }
    }

    public static void getImageFromAlbum(final XinydInterface.onSelectChatImageListener listener){
        mOnSelectChatImageListener = listener;
        if(mOnSelectChatImageListener == null){
            return;
        }
        // ACTION_GET_CONTENT lets any content provider that offers images supply the file.
        Intent intent = new Intent(
                Intent.ACTION_GET_CONTENT);
        intent.setType("image/*");
        Constant.activity.startActivityForResult(intent, 1006);
    }

    public static void onActivityResult(int requestCode, int resultCode, Intent data){
        ContentResolver resolver = Constant.activity.getContentResolver();
        // For 1004 the result intent is not read, because EXTRA_OUTPUT made the camera write to
        // the temp file; if that file is missing, the listener hears nothing.
        if (requestCode == 1004 && resultCode == Activity.RESULT_OK) {
            Uri uri;
            File temp = new File(Environment.getExternalStorageDirectory()
                    + "/temp/temp.png");
            if (temp.exists()) {
                // API 24 is the same threshold (N) that takePhotoToClip uses to switch to a
                // content URI.
                if (Build.VERSION.SDK_INT >= 24) {
                    uri = XinydUtils.getFileContentUri(true, temp);
                }else {
                    uri = Uri.fromFile(temp);
                }
                handleBitmapByUri(resolver, uri);
            }
        }
        // Results that are not RESULT_OK fail all three checks and produce no callback.
        if (requestCode == 1005 && resultCode == Activity.RESULT_OK) {
            if(data == null){
                if(mOnGetHeadIconListener != null){
                    mOnGetHeadIconListener.onFailed();
                }
            }else {
                Uri uri = data.getData();
                handleBitmapByUri(resolver, uri);
            }
        }
        if (requestCode == 1006 && resultCode == Activity.RESULT_OK) {
            if(data == null){
                if(mOnSelectChatImageListener != null){
                    mOnSelectChatImageListener.onFailed();
                }
            }else {
                Uri uri = data.getData();
                try {
                    InputStream is = resolver.openInputStream(uri);
                    byte[] bytes = XinydUtils.readStream(is);
                    Bitmap bitmap = XinydPictureUtils.getBitmapFromByte(bytes, null);
                    // The whole image is read into memory, and its byte count is passed to the
                    // chat window as the image size.
                    new GameChatImageWindow(Constant.activity, bitmap, bytes.length, mOnSelectChatImageListener).showWindow();
                } catch (Exception e) {
                    e.printStackTrace();
                    if(mOnSelectChatImageListener != null){
                        mOnSelectChatImageListener.onFailed();
                    }
                }
            }
        }
    }

    /**
     * Reads the bytes behind the URI and decodes them, then resolves a file path to read the
     * orientation in degrees and rotates the bitmap by it. It then builds a PhotoClipWindow, which
     * shows itself from its constructor. Any exception along the way reports onFailed.
     */
    private static void handleBitmapByUri(ContentResolver resolver, Uri uri){
        try {
            InputStream is = resolver.openInputStream(uri);
            byte[] bytes = XinydUtils.readStream(is);
            Bitmap bitmap = XinydPictureUtils.getBitmapFromByte(bytes, null);
            String path = XinydPictureUtils.getRealFilePath(uri);
            int degree = XinydPictureUtils.readPictureDegree(path);
            bitmap = XinydPictureUtils.rotaingImageView(degree, bitmap);
            new PhotoClipWindow(bitmap, sizes, mOnGetHeadIconListener);
        } catch (Exception e) {
            e.printStackTrace();
            if(mOnGetHeadIconListener != null){
                mOnGetHeadIconListener.onFailed();
            }
        }
    }
}
