/*
 * Stand-in for the download library com.coolerfall.download (not served by any registry here).
 * Written from the app's calls only. Each added request downloads on its own background thread
 * through the OkHttp downloader into its destination file, tries again after a network error or a
 * server error (5xx) up to retryTime times, retryInterval apart, and reports progress at most once
 * per progressInterval. Callbacks run on the main thread; a cancelled download calls nothing more.
 */
package com.coolerfall.download;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

import okhttp3.Call;
import okhttp3.Response;
import okhttp3.ResponseBody;

public class DownloadManager {
    private final OkHttpDownloader downloader;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final AtomicInteger lastId = new AtomicInteger();
    private final Map<Integer, Download> downloads = new ConcurrentHashMap<Integer, Download>();

    private DownloadManager(Builder builder) {
        downloader = builder.downloader;
    }

    /** Starts the download and returns its id. */
    public int add(DownloadRequest request) {
        Download download = new Download(lastId.incrementAndGet(), request);
        downloads.put(download.id, download);
        download.thread.start();
        return download.id;
    }

    public void cancel(int downloadId) {
        Download download = downloads.remove(downloadId);
        if (download != null) {
            download.cancel();
        }
    }

    public void cancelAll() {
        for (Integer downloadId : new ArrayList<Integer>(downloads.keySet())) {
            cancel(downloadId);
        }
    }

    private class Download implements Runnable {
        final int id;
        final DownloadRequest request;
        final DownloadCallback callback;
        final Thread thread;
        volatile boolean cancelled = false;
        volatile Call call;

        Download(int id, DownloadRequest request) {
            this.id = id;
            this.request = request;
            this.callback = request.downloadCallback;
            thread = new Thread(this, "download-" + id);
            thread.setDaemon(true);
        }

        void cancel() {
            cancelled = true;
            Call current = call;
            if (current != null) {
                current.cancel();
            }
            thread.interrupt();
        }

        @Override
        public void run() {
            boolean started = false;
            int statusCode = -1;
            String errMsg = null;
            for (int attempt = 0; attempt <= request.retryTime && !cancelled; attempt++) {
                if (attempt > 0) {
                    post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onRetry(id);
                        }
                    });
                    try {
                        Thread.sleep(request.retryIntervalMillis);
                    } catch (InterruptedException e) {
                        return;
                    }
                }
                call = downloader.newCall(request.url);
                Response response = null;
                try {
                    response = call.execute();
                    statusCode = response.code();
                    if (!response.isSuccessful()) {
                        errMsg = "HTTP " + statusCode + " " + response.message();
                        if (statusCode < 500) {
                            break;
                        }
                        continue;
                    }
                    ResponseBody body = response.body();
                    final long total = body.contentLength();
                    if (!started) {
                        started = true;
                        post(new Runnable() {
                            @Override
                            public void run() {
                                callback.onStart(id, total);
                            }
                        });
                    }
                    save(body.byteStream(), total);
                    downloads.remove(id);
                    post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onSuccess(id, request.destinationFilePath);
                        }
                    });
                    return;
                } catch (IOException e) {
                    errMsg = e.getMessage();
                } finally {
                    if (response != null) {
                        response.close();
                    }
                }
            }
            downloads.remove(id);
            final int failedCode = statusCode;
            final String failedMsg = errMsg;
            post(new Runnable() {
                @Override
                public void run() {
                    callback.onFailure(id, failedCode, failedMsg);
                }
            });
        }

        private void save(InputStream in, final long total) throws IOException {
            File file = new File(request.destinationFilePath);
            File parent = file.getParentFile();
            if (parent != null) {
                parent.mkdirs();
            }
            OutputStream out = new FileOutputStream(file);
            try {
                byte[] buffer = new byte[64 * 1024];
                long written = 0;
                long lastReport = System.currentTimeMillis();
                int n;
                while ((n = in.read(buffer)) != -1) {
                    out.write(buffer, 0, n);
                    written += n;
                    long now = System.currentTimeMillis();
                    if (now - lastReport >= request.progressIntervalMillis) {
                        lastReport = now;
                        progress(written, total);
                    }
                }
                progress(written, total);
            } finally {
                out.close();
            }
        }

        private void progress(final long written, final long total) {
            post(new Runnable() {
                @Override
                public void run() {
                    callback.onProgress(id, written, total);
                }
            });
        }

        private void post(final Runnable runnable) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (!cancelled) {
                        runnable.run();
                    }
                }
            });
        }
    }

    public static class Builder {
        private OkHttpDownloader downloader;

        /** Only taken: the stand-in needs no context. */
        public Builder context(Context context) {
            return this;
        }

        public Builder downloader(OkHttpDownloader downloader) {
            this.downloader = downloader;
            return this;
        }

        public DownloadManager build() {
            return new DownloadManager(this);
        }
    }
}
