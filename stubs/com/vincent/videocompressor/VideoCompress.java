package com.vincent.videocompressor;

import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Stand-in for the video compressor's VideoCompress (not served on Maven Central). The
 * real one re-encodes with Android's MediaCodec, which has no codecs on the JVM: this one writes the
 * video unchanged to the output path on a worker thread, reporting start, percent progress, then
 * success (the output path) or failure, on the main thread.
 */
public class VideoCompress {

    /** Told of the start, the percent done, the finished file's path, or a failure. */
    public interface CompressListener {
        void onStart();

        void onSuccess(String destPath);

        void onFail();

        void onProgress(float percent);
    }

    public static void compressVideoLow(final String srcPath, final String destPath, final CompressListener listener) {
        final Handler main = new Handler(Looper.getMainLooper());
        main.post(new Runnable() {
            @Override
            public void run() {
                listener.onStart();
            }
        });
        new Thread(new Runnable() {
            @Override
            public void run() {
                boolean done = copy(srcPath, destPath, listener, main);
                main.post(new Runnable() {
                    @Override
                    public void run() {
                        if (done) {
                            listener.onSuccess(destPath);
                        } else {
                            listener.onFail();
                        }
                    }
                });
            }
        }, "video-compress").start();
    }

    private static boolean copy(String srcPath, String destPath, final CompressListener listener, Handler main) {
        File src = new File(srcPath);
        long total = src.length();
        long written = 0;
        byte[] buffer = new byte[64 * 1024];
        try (InputStream in = new FileInputStream(src); OutputStream out = new FileOutputStream(destPath)) {
            int n;
            while ((n = in.read(buffer)) > 0) {
                out.write(buffer, 0, n);
                written += n;
                final float percent = total > 0 ? 100f * written / total : 100f;
                main.post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onProgress(percent);
                    }
                });
            }
            return total > 0;
        } catch (IOException e) {
            new File(destPath).delete();
            return false;
        }
    }
}
