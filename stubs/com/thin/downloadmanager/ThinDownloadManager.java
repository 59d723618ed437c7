// Stand-in for ThinDownloadManager (not rebuilt here): downloads each request's URL to its
// destination file on a worker thread and reports progress, completion and failure on the main
// thread.
package com.thin.downloadmanager;

import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ThinDownloadManager {
    private final ExecutorService executor;
    private final Handler main = new Handler(Looper.getMainLooper());
    private int lastId;

    public ThinDownloadManager(int threadPoolSize) {
        executor = Executors.newFixedThreadPool(threadPoolSize);
    }

    public int add(final DownloadRequest request) {
        executor.execute(new Runnable() {
            public void run() {
                download(request);
            }
        });
        return ++lastId;
    }

    public void release() {
        executor.shutdownNow();
    }

    private void download(final DownloadRequest request) {
        File file = new File(request.destination.getPath());
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(request.uri.toString()).openConnection();
            final int code = connection.getResponseCode();
            if (code != HttpURLConnection.HTTP_OK) {
                failed(request, code, "HTTP " + code);
                return;
            }
            final long total = connection.getContentLength();
            long done = 0;
            int lastProgress = -1;
            InputStream in = connection.getInputStream();
            OutputStream out = new FileOutputStream(file);
            try {
                byte[] buffer = new byte[8192];
                int n;
                while ((n = in.read(buffer)) != -1) {
                    out.write(buffer, 0, n);
                    done += n;
                    final int progress = total > 0 ? (int) (done * 100 / total) : -1;
                    if (progress != lastProgress) {
                        lastProgress = progress;
                        final long downloaded = done;
                        main.post(new Runnable() {
                            public void run() {
                                if (request.listener != null) {
                                    request.listener.onProgress(request, total, downloaded, progress);
                                }
                            }
                        });
                    }
                }
            } finally {
                out.close();
                in.close();
            }
            main.post(new Runnable() {
                public void run() {
                    if (request.listener != null) {
                        request.listener.onDownloadComplete(request);
                    }
                }
            });
        } catch (IOException e) {
            file.delete();
            failed(request, 0, String.valueOf(e));
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    private void failed(final DownloadRequest request, final int code, final String message) {
        main.post(new Runnable() {
            public void run() {
                if (request.listener != null) {
                    request.listener.onDownloadFailed(request, code, message);
                }
            }
        });
    }
}
