// Stand-in for the video compressor library (videocompressor.VideoCompress), which no registry
// serves here. Compressing video would outgrow its one caller: this hands the file on unchanged
// (copies src to dest) and reports through the listener as the library does.
package com.bravalio.platform.android.videocompressor;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

/**
 * Copies the video to dest: onStart, onProgress(100), then onSuccess, or onFail if it cannot.
 */
public class VideoCompress {

    public interface CompressListener {
        void onStart();

        void onSuccess();

        void onFail();

        void onProgress(float percent);
    }

    public static void compressVideoLow(String srcPath, String destPath, CompressListener listener) {
        listener.onStart();
        try {
            Files.copy(new File(srcPath).toPath(), new File(destPath).toPath(), StandardCopyOption.REPLACE_EXISTING);
        } catch (IOException | RuntimeException e) {
            listener.onFail();
            return;
        }
        listener.onProgress(100);
        listener.onSuccess();
    }
}
