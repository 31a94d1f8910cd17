/*
 * Static helpers for text files, storage paths, multipart uploads and MediaStore lookups. Most
 * named files (player id, AppsFlyer deeplink value, cached articles) are resolved through
 * getLocalFile. getLocalFile uses Constant.activity and prefers the app's external files directory
 * over internal storage; those files are then read with readContentFromFile or replaced with
 * writeContentToFile. The sdcard helpers instead address paths under the shared external storage
 * root. They need mounted storage and, on API 23 and later, the write permission. uploadFile
 * streams a file as multipart/form-data and returns the response text.
 */
package com.bravalio.platform.android.utils;

import android.Manifest;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;

import com.bravalio.platform.android.Constant;
import com.bravalio.platform.android.config.XinydNetwork;
import com.bravalio.platform.android.config.XinydPermission;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;
import java.util.UUID;

public class XinydFileUtils {

    //读取文件中内容
    public static String readContentFromFile(File file) {
        // Reads as UTF-8 and joins lines with no separator, so "a\nb" comes back as "ab"; a
        // missing or unreadable file gives "" or whatever was read before the error.
        String content = "";
        try{
            InputStream is = new FileInputStream(file);
            InputStreamReader isr = new InputStreamReader(is, "UTF-8");
            BufferedReader br = new BufferedReader(isr);
            String line;
            while ((line = br.readLine()) != null) {
                content+=line;
            }
            is.close();
        }catch (FileNotFoundException e) {
            e.printStackTrace();
        }catch (IOException e) {
            e.printStackTrace();
        }
        return content;
    }

    //写入内容到文件中
    public static void writeContentToFile(File file, String content, boolean isAppend) {
        // A missing file is created first; errors in creating, writing or closing are only
        // printed, so callers get no signal of failure.
        if(file == null){
            XinydUtils.logE("file is null");
            return;
        }else if(file.isDirectory()){
            XinydUtils.logE("传入的file是文件夹，而不是文件");
            return;
        }
        if(!file.exists()){
            XinydUtils.logE("file is not exist");
            try{
                file.createNewFile();
            }catch(IOException e){
                e.printStackTrace();
            }
        }
        FileWriter fr = null;
        try{
            // isAppend false replaces the whole content; FileWriter encodes with the platform
            // default charset, which is UTF-8 on Android.
            fr = new FileWriter(file, isAppend);
            //将数据写入文件
            fr.write(content);
        }catch (Exception e){
            e.printStackTrace();
        }finally {
            if (fr!=null){
                try{
                    fr.flush();
                    fr.close();
                }catch (IOException e){
                    e.printStackTrace();
                }
            }
        }
    }

    /** Replaces the file's content with content. */
    public static void writeContentToFile(File file, String content) {
        writeContentToFile(file, content, false);
    }

    /** Keeps the current player id in player_id.txt, replacing the one stored before. */
    public static void savePlayerIDToFile(String playerID) {
        writeContentToFile(getLocalFile(null, "", "player_id.txt"), playerID, false);
    }

    /**
     * Stores the AppsFlyer deeplink (inviter) info, or "1" once it has been delivered to the
     * game, in af_deeplink_value.txt.
     */
    public static void saveOrUpdateAppsFlyerDeeplinkValue(String value) {
        writeContentToFile(getLocalFile(null, "", "af_deeplink_value.txt"), value, false);
    }

    /** The stored AppsFlyer deeplink value, or "" if none was stored. */
    public static String getAppsFlyerDeeplinkValue() {
        File file = getLocalFile(null, "", "af_deeplink_value.txt");
        return file != null && file.isFile() ? readContentFromFile(file) : "";
    }

    /**
     * Sends the file part as text/plain and fills in device_id and game_id when the caller's map
     * lacks them.
     */
    public static String uploadFile(String actionUrl, File uploadFile, Map<String, String> params, String fileFormName) throws Exception {
        return uploadFile(actionUrl, uploadFile, params, fileFormName, "text/plain", true);
    }

    /**
     * As the 4-arg uploadFile, with the file part sent as mimeType. With addDeviceParams false the
     * caller's params go out as they are; with true, device_id and game_id are added when absent.
     */
    public static String uploadFile(String actionUrl, File uploadFile, Map<String, String> params, String fileFormName,
                                    String mimeType, boolean addDeviceParams) throws Exception {
        // A random UUID serves as the multipart boundary. Returns "param is empty" when the URL is
        // empty or the file or params are null, the server's response body on success, and "" when
        // any later step throws. With addDeviceParams the caller's own map gains the added keys.
        String BOUNDARY = UUID.randomUUID().toString();
        String PREFIX = "--";
        String LINE_END = "\r\n";
        String CONTENT_TYPE = "multipart/form-data";

        String responseData = "";
        if(TextUtils.isEmpty(actionUrl)||uploadFile==null||params==null){
            return "param is empty";
        }
        if(addDeviceParams && !params.containsKey("device_id")){
            params.put("device_id", Constant.deviceID);
        }
        if(addDeviceParams && !params.containsKey("game_id")){
            params.put("game_id", String.valueOf(Constant.gameID));
        }
        try {
            StringBuffer sb = new StringBuffer();
            // Each parameter becomes its own part: a boundary line, a Content-Disposition header
            // naming the key, a blank line, then the value.
            for(String key:params.keySet()){
                sb.append(PREFIX + BOUNDARY + LINE_END);
                sb.append("Content-Disposition: form-data; name=\"" + key + "\"" + LINE_END);
                sb.append(LINE_END);
                sb.append(params.get(key)+ LINE_END);
            }
            sb.append(PREFIX + BOUNDARY + LINE_END);
            sb.append("Content-Disposition: form-data; name=\"" + fileFormName + "\"; filename=\"" + uploadFile.getName() + "\"" + LINE_END);
            sb.append("Content-Type: " + mimeType + LINE_END);
            sb.append(LINE_END);

            // Everything before the file bytes and the closing boundary are encoded up front so
            // their byte lengths are known for Content-Length.
            byte[] head = sb.toString().getBytes("UTF-8");
            byte[] end = ("\r\n--" + BOUNDARY + "--\r\n").getBytes("UTF-8"); //定义数据分隔线

            URL url = new URL(actionUrl);
            HttpURLConnection conn = (HttpURLConnection) url.openConnection();
            conn.setRequestMethod("POST"); // Post方式
            conn.setRequestProperty("Content-Type", CONTENT_TYPE + "; boundary=" + BOUNDARY);
            // The declared length is head bytes plus the file's size on disk plus the trailer, and
            // the body written below must match it; the trailer is always 44 bytes, since a UUID
            // string has 36 characters and the CRLF and dashes add 8.
            conn.setRequestProperty("Content-Length", String.valueOf(head.length + uploadFile.length() + end.length));
            conn.setDoOutput(true);

            // 创建一个 URL 连接到的输出流，这样可以向 URL 写入
            OutputStream out = null;
            InputStream in = null;
            try {
                out = conn.getOutputStream();

                in = new FileInputStream(uploadFile);
                out.write(head);

                // 写入文件
                int bytes = -1;
                byte[] bufferOut = new byte[1024];
                // The file is copied in 1 KB chunks between the head and the closing boundary.
                while ((bytes = in.read(bufferOut)) != -1) {
                    out.write(bufferOut, 0, bytes);
                }
                out.write(end);
            } catch (Exception e) {
                // On a write failure the connection is dropped and the exception rethrown; the
                // finally block closes both streams, then the outer catch turns it into "".
                conn.disconnect();
                throw e;
            } finally {
                if (in != null) {
                    in.close();
                }
                if (out != null) {
                    out.close();
                }
            }

            //读取服务器端返回的数据
            responseData = XinydNetwork.readInputStream(conn.getInputStream());
            XinydUtils.logE("uploadFile response:"+responseData);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return responseData;
    }

    //判断本地本篇文档是否存储
    public static boolean canFindArticleInLocal(String language){
        // Checks the same path cacheDocumentContent writes, e.g. "en.txt" for language "en".
        File storeFile = getLocalFile(Environment.DIRECTORY_DOWNLOADS, "Article", language+".txt");
        if(storeFile.exists()){
            return true;
        }else{
            return false;
        }
    }
    /**
     * Resolves context.getExternalFilesDir(storeDic) and falls back to getFilesDir when that
     * returns null. childDic is applied only in the fallback, where its folder is created. For
     * storeDic Download, childDic Article and "en.txt", the result is <external
     * files>/Download/en.txt normally and <files>/Article/en.txt in the fallback. Returns null
     * when neither directory is available.
     */
    public static File getLocalFile(Context context, String storeDic, String childDic, String fileName) {

        File dirFile = context.getExternalFilesDir(storeDic);
        File sandboxDir = context.getFilesDir();//内置卡上
        if(dirFile == null) {
            XinydUtils.logE("dirFile: " + dirFile);
            dirFile = sandboxDir;
        }

        String path = "";

        if(dirFile != null) {
            path = dirFile.getAbsolutePath();
        }


        File returnFile = null;
        // Equal paths can only come from the fallback above, meaning no external files directory
        // was available.
        if(sandboxDir != null && path.equals(sandboxDir.getAbsolutePath())){//当两者返回路径相同，则同存在于一个卡位上，此手机仅有内置存储卡
            path = path + "/" +childDic;
            File dirPath = new File(path);

            if(!dirPath.exists()) {
                dirPath.mkdirs();
            }
            try {
                File file = new File(path +"/" + fileName);
                returnFile = file;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // Runs in both cases; in the fallback it rebuilds the same path already set above.
        if(!TextUtils.isEmpty(path)) {
            try {
                File file = new File(path +"/"+ fileName);
                returnFile = file;
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }
        }

        return returnFile;
    }
    /**
     * Uses the activity stored in Constant.activity, so that must be set before any helper that
     * calls this runs.
     */
    public static File getLocalFile(String storeDic, String childDic, String fileName) {
        return getLocalFile(Constant.activity, storeDic, childDic, fileName);
    }
    //读取sdcard文件,sdcard根目录需要传入,读取Pictures/test/test.txt 则为/Pictures/test/test.txt
    public static String readSdcardFile(String fileName) {
        // Reads a path relative to the shared external storage root, so "Pictures/a.txt" and
        // "/Pictures/a.txt" resolve to the same file. Returns "" when storage is not mounted, the
        // permission is missing on API 23+, or the path is not a regular file.
        String ret = "";
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)){
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !XinydPermission.selfPermissionGranted(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                return "";
            }
            String rootPath = Environment.getExternalStorageDirectory().getPath();

            if(!fileName.startsWith("/")) {
                fileName = "/" + fileName;
            }
            String readPath = rootPath + fileName;
            XinydUtils.logE("readFile:" + readPath);
            File file = new File(rootPath + fileName);
            if(file.isFile()) {
                ret = readContentFromFile(file);
            }
        }
        return ret;
    }
    //写sd卡文件，sdcard根目录需要传入,写Pictures/test/test.txt 则为/Pictures/test/test.txt
    public static boolean writeSdcardFile(String content, String fileName){
        // Creates missing parent folders and replaces the file's content. true only means the
        // storage and permission checks passed, because writeContentToFile reports its own errors
        // just through the log.
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)){
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !XinydPermission.selfPermissionGranted(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                return false;
            }
            String rootPath = Environment.getExternalStorageDirectory().getPath();
            if(!fileName.startsWith("/")) {
                fileName = "/" + fileName;
            }
            String writePath = rootPath + fileName;
            XinydUtils.logE("writeFile:" + writePath);
            File file = new File(rootPath + fileName);
            File parent = file.getParentFile();
            parent.mkdirs();
            writeContentToFile(file, content, false);
            return true;
        }
        return false;
    }
    //删除sd卡文件，sdcard根目录需要传入,写Pictures/test/test.txt 则为/Pictures/test/test.txt
    public static boolean deleteSdcardFile(String fileName){
        // Returns File.delete's result, so false for a missing file as well as for unmounted
        // storage or a missing permission.
        boolean ret = false;
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)){
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !XinydPermission.selfPermissionGranted(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                return false;
            }
            String rootPath = Environment.getExternalStorageDirectory().getPath();
            if(!fileName.startsWith("/")) {
                fileName = "/" + fileName;
            }
            String deletePath = rootPath + fileName;
            XinydUtils.logE("deleteFile:" + deletePath);
            File file = new File(deletePath);
            ret = file.delete();
        }
        return ret;
    }

    //在本地存储本地多语言文档
    public static void cacheDocumentContent(String language, String content) {
        // Deletes any earlier copy before writing to the path getLocalFile gives for language +
        // ".txt" with the Download and Article pair.
        try {
            File storeFile = getLocalFile(Environment.DIRECTORY_DOWNLOADS, "Article", language+".txt");
            XinydUtils.logE("write article in local path:"+storeFile.getAbsolutePath());
            if(storeFile.exists()){
                storeFile.delete();
            }
            writeContentToFile(storeFile, content, false);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    //获取本地存储本地多语言文档
    public static String getContentFromFiles(String language) {
        // Returns null when no cached copy exists, whereas readContentFromFile yields "" for a
        // missing file; an empty cached file therefore returns "".
        try {
            File storeFile = getLocalFile(Environment.DIRECTORY_DOWNLOADS, "Article", language+".txt");
            XinydUtils.logE("write article in local path:"+storeFile.getAbsolutePath());
            if(storeFile.exists()){
                return readContentFromFile(storeFile);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }


    public static Uri getImageContentUriFromInternal(File imageFile) {
        String filePath = imageFile.getAbsolutePath();
        Cursor cursor = Constant.activity.getContentResolver().query(
                MediaStore.Images.Media.INTERNAL_CONTENT_URI,
                new String[] {MediaStore.Images.Media._ID},
                MediaStore.Images.Media.DATA + "=?",
                new String[] {filePath}, null);
        if (cursor != null && cursor.moveToFirst()) {
            int id = cursor.getInt(cursor.getColumnIndex(MediaStore.MediaColumns._ID));
            cursor.close();
            Uri baseUri = Uri.parse("content://media/internal/images/media");
            return Uri.withAppendedPath(baseUri, "" + id);
        } else {
            if (cursor != null) {
                cursor.close();
            }
            if (imageFile.exists()) {
                ContentValues values = new ContentValues();
                values.put(MediaStore.Images.Media.DATA, filePath);
                return Constant.activity.getContentResolver().insert(MediaStore.Images.Media.INTERNAL_CONTENT_URI, values);
            } else {
                return null;
            }
        }
    }
}
