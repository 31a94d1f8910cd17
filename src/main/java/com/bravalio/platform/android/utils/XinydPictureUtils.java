package com.bravalio.platform.android.utils;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.ExifInterface;
import android.net.Uri;
import android.provider.MediaStore;
import android.text.TextUtils;

import com.bravalio.platform.android.Constant;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Picture helpers: drawables by resource name or from files, and decoding, rotating and saving
 * bitmaps.
 */
public class XinydPictureUtils {

    /** Resources are looked up in Constant.resPackageName when set, else in the context's package. */
    private static String resPackage(Context context) {
        return TextUtils.isEmpty(Constant.resPackageName) ? context.getPackageName() : Constant.resPackageName;
    }

    public static int getResourceIdByDefType(Context context, String name, String defType) {
        return context.getResources().getIdentifier(name, defType, resPackage(context));
    }

    /** The drawable (or else mipmap) resource called name; null if there is none. */
    public static Drawable getDrawableFromResource(Context context, String name) {
        int id = drawableId(context, name);
        return id == 0 ? null : context.getResources().getDrawable(id, null);
    }

    /** Like getDrawableFromResource, but the bitmap repeats to fill the view. */
    public static Drawable getTileDrawableFromResource(Context context, String name) {
        int id = drawableId(context, name);
        Bitmap bitmap = id == 0 ? null : BitmapFactory.decodeResource(context.getResources(), id);
        if (bitmap == null) {
            return null;
        }
        BitmapDrawable drawable = new BitmapDrawable(context.getResources(), bitmap);
        drawable.setTileModeXY(Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
        return drawable;
    }

    private static int drawableId(Context context, String name) {
        int id = getResourceIdByDefType(context, name, "drawable");
        return id != 0 ? id : getResourceIdByDefType(context, name, "mipmap");
    }

    /** The picture file fileName in directory dirPath; null if it is missing or unreadable. */
    public static Drawable getDrawable(String dirPath, String fileName) {
        File file = new File(dirPath, fileName);
        Bitmap bitmap = file.exists() ? BitmapFactory.decodeFile(file.getAbsolutePath()) : null;
        return bitmap == null ? null : new BitmapDrawable(Constant.activity.getResources(), bitmap);
    }

    public static Bitmap getBitmapFromByte(byte[] bytes, BitmapFactory.Options options) {
        return bytes == null ? null : BitmapFactory.decodeByteArray(bytes, 0, bytes.length, options);
    }

    /** The file path behind a file:// or MediaStore content:// Uri; null if it has none. */
    public static String getRealFilePath(Uri uri) {
        if (uri == null) {
            return null;
        }
        String scheme = uri.getScheme();
        if (scheme == null || "file".equals(scheme)) {
            return uri.getPath();
        }
        String path = null;
        if ("content".equals(scheme)) {
            Cursor cursor = Constant.activity.getContentResolver().query(uri,
                    new String[]{MediaStore.Images.ImageColumns.DATA}, null, null, null);
            if (cursor != null) {
                int index = cursor.getColumnIndex(MediaStore.Images.ImageColumns.DATA);
                if (cursor.moveToFirst() && index > -1) {
                    path = cursor.getString(index);
                }
                cursor.close();
            }
        }
        return path;
    }

    /** The rotation recorded in the picture's EXIF data: 0, 90, 180 or 270. */
    public static int readPictureDegree(String path) {
        if (path == null) {
            return 0;
        }
        try {
            int orientation = new ExifInterface(path).getAttributeInt(ExifInterface.TAG_ORIENTATION,
                    ExifInterface.ORIENTATION_NORMAL);
            switch (orientation) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    return 90;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    return 180;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    return 270;
                default:
                    return 0;
            }
        } catch (IOException e) {
            XinydUtils.logE("readPictureDegree " + path + ": " + e);
            return 0;
        }
    }

    /** The bitmap turned clockwise by degree. */
    public static Bitmap rotaingImageView(int degree, Bitmap bitmap) {
        if (degree == 0 || bitmap == null) {
            return bitmap;
        }
        Matrix matrix = new Matrix();
        matrix.postRotate(degree);
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }

    /** Writes the bitmap to file as PNG, creating the parent directories. */
    public static void saveBitmapToLocal(Bitmap bitmap, File file) {
        File dir = file.getParentFile();
        if (dir != null && !dir.exists()) {
            dir.mkdirs();
        }
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (IOException e) {
            XinydUtils.logE("saveBitmapToLocal " + file + ": " + e);
        }
    }
}
