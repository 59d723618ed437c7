/*
 * Fetches one file on a new background thread and reports the outcome once. Fill url and filePath,
 * and optionally handler and listener, before start, since the thread reads the fields when it
 * runs. A handler on the main looper makes the listener run there. Success means an HTTP 200 whose
 * body produced a non-empty file; anything else, including an exception, calls onError with
 * filePath.
 */
package ir.obranor;

import android.os.Handler;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads url to filePath on its own thread; the listener hears the end through handler (or on
 * that thread when there is no handler). A failed download hands the listener the file's path.
 */
final class FileDownloader {
    interface Listener {
        void onComplete();

        void onError(String path);
    }

    String url;
    String filePath;
    Handler handler;
    Listener listener;

    final void start() {
        new Thread(new Runnable() {
            public void run() {
                boolean ok;
                try {
                    HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
                    connection.setConnectTimeout(15000);
                    connection.setReadTimeout(30000);
                    // Redirects and every other status besides 200 count as failures.
                    if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                        throw new Exception("HTTP " + connection.getResponseCode());
                    }
                    File file = new File(filePath);
                    // Creates the folder on first use; a path with no parent folder makes this
                    // throw, which is reported as an error.
                    file.getParentFile().mkdirs();
                    InputStream in = connection.getInputStream();
                    OutputStream out = new FileOutputStream(file);
                    try {
                        byte[] buffer = new byte[8192];
                        int n;
                        while ((n = in.read(buffer)) != -1) {
                            out.write(buffer, 0, n);
                        }
                    } finally {
                        out.close();
                        in.close();
                    }
                    // An empty body counts as a failure, the same rule AdRefreshRunnable uses when
                    // it checks a cached image.
                    ok = file.length() != 0L;
                } catch (Exception e) {
                    ok = false;
                }
                final boolean done = ok;
                Runnable report = new Runnable() {
                    public void run() {
                        // listener is read when the report runs, not when start was called.
                        if (listener == null) {
                            return;
                        }
                        if (done) {
                            listener.onComplete();
                        } else {
                            listener.onError(filePath);
                        }
                    }
                };
                if (handler != null) {
                    handler.post(report);
                } else {
                    report.run();
                }
            }
        }).start();
    }
}
