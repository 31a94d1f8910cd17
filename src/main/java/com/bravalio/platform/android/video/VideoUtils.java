/*
 * Lets the user pick a video from the media store, rejects clips that are too long, compresses the
 * rest, uploads them and reports to one stored listener. It also opens VideoActivity for playback,
 * preferring a locally cached copy. The upload is a two-step flow: uploadVideo stores the listener
 * and launches the picker with request code 1016, and the host must forward its onActivityResult
 * here so the chosen video gets processed. Failures reach the listener as numeric codes: 995 no
 * uri, 996 no cursor, 997 empty cursor or permission denied, 998 compression failed, 999 too long,
 * -1 upload exception, or else the server's own error_code.
 */
package com.bravalio.platform.android.video;

import android.Manifest;
import android.app.Activity;
import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;

import com.bravalio.platform.android.Constant;
import com.bravalio.platform.android.XinydInterface;
import com.bravalio.platform.android.config.XinydPermission;
import com.bravalio.platform.android.utils.XinydFileUtils;
import com.bravalio.platform.android.utils.XinydPictureUtils;
import com.bravalio.platform.android.utils.XinydToastUtil;
import com.bravalio.platform.android.utils.XinydUtils;
import com.bravalio.platform.android.videocompressor.VideoCompress;

import java.io.File;
import java.util.HashMap;

import org.json.JSONObject;

/**
 * @desc 视频上传,播放类
 */
public class VideoUtils {

    /**
     * Only one listener is kept. A second uploadVideo call before the first one finishes replaces
     * it, and every later callback goes to the newest listener.
     */
    private static XinydInterface.onUploadVideoListener mOnUploadVideoListener;

    /**
     * description: 上传视频
     */
    public static void uploadVideo(XinydInterface.onUploadVideoListener onUploadVideoListener) {
        mOnUploadVideoListener = onUploadVideoListener;
        // Storage write permission gates the picker. Both branches launch the same ACTION_PICK
        // intent for videos with request code 1016.
        if (XinydPermission.selfPermissionGranted(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            Intent videoIntent = new Intent(Intent.ACTION_PICK, MediaStore.Video.Media.EXTERNAL_CONTENT_URI);
            videoIntent.setType("video/*");
            Constant.activity.startActivityForResult(videoIntent, 1016);
        } else {
            //请求需要的权限
            XinydPermission.requestPermission(new String[]{
                    Manifest.permission.WRITE_EXTERNAL_STORAGE
            }, new XinydInterface.onRequestPermissionListener() {
                @Override
                public void onSuccessed() {
                    Intent videoIntent = new Intent(Intent.ACTION_PICK, MediaStore.Video.Media.EXTERNAL_CONTENT_URI);
                    videoIntent.setType("video/*");
                    Constant.activity.startActivityForResult(videoIntent, 1016);
                }

                @Override
                public void onFailed(int errorCode) {
                    if (mOnUploadVideoListener != null) {
                        mOnUploadVideoListener.onFailed(997);
                    }
                }
            });
        }
    }

    /**
     * Other request codes and any result other than RESULT_OK are ignored, so a cancelled pick
     * produces no callback.
     */
    public static void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 1016 && resultCode == Activity.RESULT_OK) {
            //视频
            Uri videoUri = data.getData();
            ContentResolver resolver = Constant.activity.getContentResolver();
            if (videoUri != null) {
                // Queries every column of the picked row. The checks below turn a null cursor into
                // code 996 and an empty cursor into 997.
                Cursor cursor = resolver.query(videoUri, null, null, null, null);
                if (cursor != null) {
                    if (cursor.moveToFirst()) {
                        // DURATION is in milliseconds, so the limit is 16000: a 16000 ms clip
                        // passes and a 16001 ms clip is rejected with code 999.
                        int duration = cursor.getInt(cursor.getColumnIndexOrThrow(MediaStore.Video.VideoColumns.DURATION));
                        XinydUtils.logE("duration ----> " + duration);
                        //判断视频时长是否大于16s
                        if (duration > 1000 * 16) {
                            XinydToastUtil.showMessage(Constant.activity, XinydUtils.getMessage("upload_video_limit"));
                            if (mOnUploadVideoListener != null) {
                                mOnUploadVideoListener.onFailed(999);
                            }
                            cursor.close();
                            return;
                        }
                        // One timestamp is shared by the video name and the thumbnail name,
                        // pairing video_<game>_<device>_<ms>.mp4 with
                        // video_one_image_<game>_<device>_<ms>.png.
                        long currentTimeMillis = System.currentTimeMillis();
                        String srcVideoName = "video_" + Constant.gameID + "_" + Constant.deviceID + "_" + currentTimeMillis + ".mp4";
                        String destVideoName = "video_one_image_" + Constant.gameID + "_" + Constant.deviceID + "_" + currentTimeMillis + ".png";
                        int imageId = cursor.getInt(cursor.getColumnIndexOrThrow(MediaStore.Video.VideoColumns._ID));
                        XinydUtils.logE("imageId ----> " + imageId);
                        // Fetches a micro thumbnail by the row's _ID. If it is null nothing is
                        // saved, and the success callback then reports width and height 0 while
                        // still passing the image path.
                        Bitmap oneBitmap = MediaStore.Video.Thumbnails.getThumbnail(resolver, imageId, MediaStore.Images.Thumbnails.MICRO_KIND, null);
                        File videoFileImage = XinydFileUtils.getLocalFile(null, "video", destVideoName);
                        if (oneBitmap != null) {
                            XinydPictureUtils.saveBitmapToLocal(oneBitmap, videoFileImage);
                        }
                        long size = cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.Video.VideoColumns.SIZE));
                        XinydUtils.logE("size ----> " + size);
                        // DATA holds the source file path on disk. It is read before the cursor
                        // closes because the compressor takes a path, not a uri.
                        String path = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Video.VideoColumns.DATA));
                        XinydUtils.logE("path ----> " + path);
                        cursor.close();

                        final File videoFile = XinydFileUtils.getLocalFile(null, "video", srcVideoName);
                        XinydUtils.logE("videoFile: " + videoFile.getAbsolutePath());
                        //低清晰度压缩
                        VideoCompress.compressVideoLow(path, videoFile.getAbsolutePath(), new VideoCompress.CompressListener() {
                            public void onStart() {
                                XinydUtils.logE("compressVideoHigh start");
                            }

                            public void onSuccess() {
                                XinydUtils.logE("compressVideoHigh onsuccess");
                                // The network upload runs on a new thread, so the success callback
                                // and the server-failure callback arrive on that thread, not the
                                // caller's.
                                new Thread(new Runnable() {
                                    @Override
                                    public void run() {
                                        try {
                                            HashMap<String, String> params = new HashMap<>();
                                            params.put("type", "sdk");
                                            params.put("game_id", String.valueOf(Constant.gameID));
                                            params.put("device_id", Constant.deviceID);
                                            String url = Constant.platformURL + "apis/sdk/upload_gm_video";
                                            // Sends the compressed file as the video_file part,
                                            // with type, game_id and device_id as form fields.
                                            String resultStr = XinydFileUtils.uploadFile(url, videoFile, params, "video_file", "video/mp4", false);
                                            XinydUtils.logE("upload_gm_video: " + resultStr);
                                            JSONObject resultObj = new JSONObject(resultStr);
                                            // A missing error_code counts as -1, which is a
                                            // failure. Only 0 means success, and then data holds
                                            // the video URL, passed on together with the thumbnail
                                            // size and path.
                                            int errorCode = resultObj.optInt("error_code", -1);
                                            if (errorCode == 0) {
                                                String video_url = resultObj.optString("data", "");
                                                if (mOnUploadVideoListener != null) {
                                                    mOnUploadVideoListener.onSuccess(oneBitmap == null ? 0 : oneBitmap.getWidth(), oneBitmap == null ? 0 : oneBitmap.getHeight(), videoFileImage.getAbsolutePath(), video_url);
                                                }
                                            } else {
                                                if (mOnUploadVideoListener != null) {
                                                    mOnUploadVideoListener.onFailed(errorCode);
                                                }
                                            }
                                        } catch (Exception e) {
                                            // A network failure or a response that is not JSON
                                            // ends up here and is reported as -1.
                                            e.printStackTrace();
                                            if (mOnUploadVideoListener != null) {
                                                mOnUploadVideoListener.onFailed(-1);
                                            }
                                        }
                                    }
                                }).start();

                            }

                            public void onFail() {
                                XinydUtils.logE("compressVideoHigh onfailed");
                                if (mOnUploadVideoListener != null) {
                                    mOnUploadVideoListener.onFailed(998);
                                }
                            }

                            public void onProgress(float percent) {
                                XinydUtils.logE("compressVideoHigh onProgress: " + percent);
                            }
                        });
                    } else {
                        XinydUtils.logE("cursor is not move to first");
                        cursor.close();
                        if (mOnUploadVideoListener != null) {
                            mOnUploadVideoListener.onFailed(997);
                        }
                    }
                } else {
                    XinydUtils.logE("cursor is null");
                    if (mOnUploadVideoListener != null) {
                        mOnUploadVideoListener.onFailed(996);
                    }
                }
            } else {
                XinydUtils.logE("video uri is null");
                if (mOnUploadVideoListener != null) {
                    mOnUploadVideoListener.onFailed(995);
                }
            }
        }
    }

    /**
     * description: 播放视频
     */
    public static void playVideo(String videoUrl) {
        int startIndex = videoUrl.lastIndexOf("/");
        String videoName = videoUrl.substring(startIndex + 1);
        XinydUtils.logE("videoName ---> " + videoName);
        //检查本地缓存
        File localVideoFile = XinydFileUtils.getLocalFile(null, "video", videoName);
        // A cached file replaces the URL with its absolute path. VideoActivity then opens it as a
        // file path, provided the path itself does not contain "http".
        if (localVideoFile.exists()) {
            //本地视频
            videoUrl = localVideoFile.getAbsolutePath();
        }
        XinydUtils.logE("videoUrl: " + videoUrl);
        Intent intent = new Intent(Constant.activity, VideoActivity.class);
        intent.putExtra("url",videoUrl);
        Constant.activity.startActivity(intent);
    }

}
