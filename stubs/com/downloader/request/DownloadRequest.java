// Stand-in for the file downloader: one HTTP GET into a file, on its own thread; listeners run on the main looper.
package com.downloader.request;

import android.os.Handler;
import android.os.Looper;

import com.downloader.Error;
import com.downloader.OnCancelListener;
import com.downloader.OnDownloadListener;
import com.downloader.OnProgressListener;
import com.downloader.Progress;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.concurrent.atomic.AtomicInteger;

public final class DownloadRequest {
    private static final AtomicInteger IDS = new AtomicInteger();
    private static final List<DownloadRequest> RUNNING = new ArrayList<>();
    private static final long PROGRESS_INTERVAL_MILLIS = 100;

    private final String url;
    private final File file;
    private final Object tag;
    private OnCancelListener cancelListener;
    private OnProgressListener progressListener;
    private OnDownloadListener downloadListener;
    private volatile boolean cancelled;

    DownloadRequest(DownloadRequestBuilder builder) {
        url = builder.url;
        file = new File(builder.dirPath, builder.fileName);
        tag = builder.tag;
    }

    public DownloadRequest setOnCancelListener(OnCancelListener listener) {
        cancelListener = listener;
        return this;
    }

    public DownloadRequest setOnProgressListener(OnProgressListener listener) {
        progressListener = listener;
        return this;
    }

    /** Starts the download; returns its id. */
    public int start(OnDownloadListener listener) {
        downloadListener = listener;
        synchronized (RUNNING) {
            RUNNING.add(this);
        }
        // Ids here are a plain counter starting at 1, unlike PRDownloader, which derives a
        // download's id from its url, folder and file name.
        int id = IDS.incrementAndGet();
        // Each download gets its own daemon thread here, whereas the library queues requests on
        // its own executor.
        Thread thread = new Thread(this::run, "download-" + id);
        thread.setDaemon(true);
        thread.start();
        return id;
    }

    public static void cancel(Object tag) {
        List<DownloadRequest> found = new ArrayList<>();
        synchronized (RUNNING) {
            for (DownloadRequest download : RUNNING) {
                if (Objects.equals(download.tag, tag)) {
                    found.add(download);
                }
            }
            RUNNING.removeAll(found);
        }
        for (DownloadRequest download : found) {
            download.cancelled = true;
            if (download.cancelListener != null) {
                main().post(download.cancelListener::onCancel);
            }
        }
    }

    /** Writes to a temporary file renamed on success, so a failed or cancelled download leaves nothing. */
    private void run() {
        File part = new File(file.getPath() + ".part");
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            try {
                int code = connection.getResponseCode();
                if (code / 100 != 2) {
                    throw new IOException("HTTP " + code + " for " + url);
                }
                long total = connection.getContentLengthLong();
                long done = 0;
                long lastProgress = 0;
                try (InputStream in = connection.getInputStream(); OutputStream out = new FileOutputStream(part)) {
                    byte[] buffer = new byte[8192];
                    int read;
                    while (!cancelled && (read = in.read(buffer)) != -1) {
                        out.write(buffer, 0, read);
                        done += read;
                        long now = System.currentTimeMillis();
                        if (progressListener != null && now - lastProgress >= PROGRESS_INTERVAL_MILLIS) {
                            lastProgress = now;
                            Progress progress = new Progress(done, total);
                            main().post(() -> {
                                if (!cancelled) {
                                    progressListener.onProgress(progress);
                                }
                            });
                        }
                    }
                }
            } finally {
                connection.disconnect();
            }
            if (cancelled) {
                part.delete();
                return;
            }
            if (!part.renameTo(file)) {
                throw new IOException("cannot rename " + part + " to " + file);
            }
            finish(downloadListener::onDownloadComplete);
        } catch (IOException e) {
            part.delete();
            finish(() -> downloadListener.onError(new Error(e)));
        }
    }

    /** Reports the end unless the download was cancelled meanwhile. */
    private void finish(Runnable report) {
        synchronized (RUNNING) {
            if (!RUNNING.remove(this)) {
                return;
            }
        }
        main().post(report);
    }

    private static Handler main() {
        return new Handler(Looper.getMainLooper());
    }
}
