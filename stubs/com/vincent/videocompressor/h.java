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
 * Stand-in for the video compressor (its decompiled name h kept; not served on Maven Central). The
 * real one re-encodes with Android's MediaCodec, which has no codecs on the JVM: this one writes the
 * video unchanged to the output path on a worker thread, reporting start, percent progress, then
 * success (the output path) or failure, on the main thread.
 */
public class h {

    /** Listener: a() started, a(float) percent done, a(String) finished at that path, b() failed. */
    public interface a {
        void a();

        void a(String destPath);

        void b();

        void a(float percent);
    }

    public static void a(final String srcPath, final String destPath, final a listener) {
        final Handler main = new Handler(Looper.getMainLooper());
        main.post(new Runnable() {
            @Override
            public void run() {
                listener.a();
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
                            listener.a(destPath);
                        } else {
                            listener.b();
                        }
                    }
                });
            }
        }, "video-compress").start();
    }

    private static boolean copy(String srcPath, String destPath, final a listener, Handler main) {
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
                        listener.a(percent);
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
