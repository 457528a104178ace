package com.lijunhuayc.downloader.downloader;

import android.app.Activity;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.List;
import java.util.concurrent.atomic.AtomicLong;
import java.util.concurrent.atomic.AtomicReference;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Stand-in for the multi-thread resumable downloader (com.lijunhuayc.downloader, not served on Maven
 * Central). Downloads over HTTP with OkHttp into the folder, under the URL's
 * file name: when the server answers ranges, in as many ranged parts as threads (NAME.partN files,
 * kept on pause or failure so a later run resumes them), else in one part. Parts are joined into the
 * file on completion.
 */
public class WolfDownloader {

    private static final int RUNNING = 0, PAUSED = 1, STOPPED = 2;
    private static final OkHttpClient CLIENT = new OkHttpClient();

    private final DownloaderConfig config;
    private final Activity activity;
    private HistoryCallback history;
    private volatile int state;

    WolfDownloader(DownloaderConfig config, Activity activity) {
        this.config = config;
        this.activity = activity;
    }

    /** Sets the history listener. */
    public void readHistory(HistoryCallback history) {
        this.history = history;
    }

    /** Starts (or resumes) the download on worker threads. */
    public void startDownload() {
        state = RUNNING;
        new Thread(new Runnable() {
            @Override
            public void run() {
                download();
            }
        }, "downloader").start();
    }

    /** Pauses: the parts are kept. */
    public void pauseDownload() {
        state = PAUSED;
    }

    /** Stops: the parts are deleted. */
    public void stopDownload() {
        state = STOPPED;
    }

    private void post(Runnable runnable) {
        activity.runOnUiThread(runnable);
    }

    private void download() {
        final DownloadProgressListener listener = config.listener;
        List<String> segments = okhttp3.HttpUrl.get(config.url).pathSegments();
        String name = segments.get(segments.size() - 1);
        final File target = new File(config.folder, name.isEmpty() ? "download" : name);
        config.folder.mkdirs();
        final AtomicLong done = new AtomicLong();
        final AtomicReference<Exception> error = new AtomicReference<>();
        File[] parts;
        Thread[] workers;
        final long total;
        try {
            Response probe = CLIENT.newCall(new Request.Builder().url(config.url).header("Range", "bytes=0-").build()).execute();
            String range = probe.header("Content-Range");
            if (probe.code() == 206 && range != null && range.contains("/")) {
                probe.close();
                total = Long.parseLong(range.substring(range.lastIndexOf('/') + 1).trim());
                parts = new File[config.threads];
            } else if (probe.code() == 200) {
                total = probe.body().contentLength();
                parts = new File[1];
            } else {
                probe.close();
                throw new IOException("HTTP " + probe.code());
            }
            long partLength = (total + parts.length - 1) / parts.length;
            workers = new Thread[parts.length];
            for (int i = 0; i < parts.length; i++) {
                parts[i] = new File(config.folder, target.getName() + ".part" + i);
                long from = i * partLength;
                long to = Math.min(total, from + partLength) - 1;
                if (parts.length == 1 || parts[i].length() > to - from + 1) {
                    parts[i].delete();
                }
                done.addAndGet(parts[i].length());
                workers[i] = worker(parts.length == 1 ? probe : null, parts[i], from + parts[i].length(), to, done, error);
            }
        } catch (Exception ex) {
            post(new Runnable() {
                @Override
                public void run() {
                    listener.onDownloadFailed();
                }
            });
            return;
        }
        final long resumed = done.get();
        post(new Runnable() {
            @Override
            public void run() {
                listener.onDownloadTotalSize((int) total);
                if (resumed > 0 && history != null) {
                    history.onReadHistory((int) resumed, (int) total);
                }
            }
        });
        for (Thread worker : workers) {
            worker.start();
        }
        long lastBytes = resumed;
        long lastTime = System.currentTimeMillis();
        for (Thread worker : workers) {
            while (worker.isAlive()) {
                try {
                    worker.join(500);
                } catch (InterruptedException ignored) {
                    state = PAUSED;
                }
                long now = System.currentTimeMillis();
                final long bytes = done.get();
                final float speed = Math.round((bytes - lastBytes) * 10f / Math.max(1, now - lastTime)) / 10f;
                lastBytes = bytes;
                lastTime = now;
                post(new Runnable() {
                    @Override
                    public void run() {
                        listener.updateDownloadProgress((int) bytes, total > 0 ? 100f * bytes / total : 0f, speed);
                    }
                });
            }
        }
        final int end = state;
        if (end == STOPPED) {
            for (File part : parts) {
                part.delete();
            }
        }
        boolean joined = end == RUNNING && error.get() == null && join(parts, target);
        post(new Runnable() {
            @Override
            public void run() {
                if (end == STOPPED) {
                    listener.onStopDownload();
                } else if (end == PAUSED) {
                    listener.onPauseDownload();
                } else if (!joined) {
                    listener.onDownloadFailed();
                } else {
                    listener.onDownloadSuccess(target.getAbsolutePath());
                }
            }
        });
    }

    private Thread worker(final Response open, final File part, final long from, final long to,
                          final AtomicLong done, final AtomicReference<Exception> error) {
        return new Thread(new Runnable() {
            @Override
            public void run() {
                if (open == null && from > to) {
                    return;
                }
                try (Response response = open != null ? open : CLIENT.newCall(new Request.Builder().url(config.url)
                        .header("Range", "bytes=" + from + "-" + to).build()).execute();
                     InputStream in = response.body().byteStream();
                     OutputStream out = new FileOutputStream(part, true)) {
                    if (open == null && response.code() != 206) {
                        throw new IOException("HTTP " + response.code());
                    }
                    byte[] buffer = new byte[16 * 1024];
                    int n;
                    while (state == RUNNING && (n = in.read(buffer)) > 0) {
                        out.write(buffer, 0, n);
                        done.addAndGet(n);
                    }
                } catch (Exception ex) {
                    error.compareAndSet(null, ex);
                }
            }
        }, "downloader-" + part.getName());
    }

    private static boolean join(File[] parts, File target) {
        try (OutputStream out = new FileOutputStream(target)) {
            byte[] buffer = new byte[64 * 1024];
            for (File part : parts) {
                try (InputStream in = new FileInputStream(part)) {
                    int n;
                    while ((n = in.read(buffer)) > 0) {
                        out.write(buffer, 0, n);
                    }
                }
            }
        } catch (IOException ex) {
            return false;
        }
        for (File part : parts) {
            part.delete();
        }
        return true;
    }
}
