/*
 * Deletes files older than one week from a webview/cache folder under the app's external Downloads
 * files directory. It walks subdirectories recursively, and start is its only entry point, running
 * on the caller's thread.
 */
package com.bravalio.platform.android.microend;

import android.app.Activity;
import android.os.Environment;

import java.io.File;

public class AppCacheManager {

	//fix缓存清理时间是一周
	private static final long FIX_CACHE_TIME = 1000L * 60L * 60L * 24L * 7L;

	/**
	 * 开始进行删除
	 * @param activity
	 */
	public static void start(Activity activity) {
		deleteFile(activity);
	}

	/**
	 * 删除过期的文件
	 */
	private static void deleteFile(Activity context) {
		//如果外部存储可用
		if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			File fileDirs = context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS);
			if (fileDirs != null) {
				// Only this fixed subfolder is pruned; other files in the Downloads directory are
				// never touched.
				String cacheDir = fileDirs.getAbsolutePath() + "/webview/cache/";
				deleteFile(cacheDir);
			}
		}

	}

	/**
	 * 删除文件
	 * @param cacheDir
	 */
	private static void deleteFile(String cacheDir) {
		File file = new File(cacheDir);
		if (file.exists()) {
			File[] files = file.listFiles();
			if (files != null && files.length > 0) {
				for (File f: files) {
					//目录或文件
					if (f.isDirectory()) {
						//目录迭代删除
						deleteFile(f.getAbsolutePath());
					} else {
						//是否过期了，大于一周
						long lastModiTime = f.lastModified();
						long now = System.currentTimeMillis();
						// Age comes from the last-modified time, so a file last changed 8 days ago
						// (691,200,000 ms, more than the 604,800,000 ms in FIX_CACHE_TIME) is
						// deleted; directories themselves are never removed, even when emptied.
						if (now - lastModiTime > FIX_CACHE_TIME) {
							f.delete();
						}
					}
				}
			}
		}
	}


	
}
