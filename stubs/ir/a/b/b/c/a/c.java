// Stand-in for the obfuscated image/download library ir.obranor.AdPopup calls (not rebuilt here):
// a download to a file, started at once on a worker thread; a(callback) is told when it ends, on
// the main thread.
package ir.a.b.b.c.a;

import android.os.Handler;
import android.os.Looper;

import ir.a.b.DownloadCallback;

import java.io.File;

public final class c {
    private final File file;
    private DownloadCallback callback;
    private boolean done;
    private Exception error;

    c(final a_2 request, File file) {
        this.file = file;
        new Thread(new Runnable() {
            public void run() {
                Exception failure = null;
                try {
                    request.copyTo(c.this.file);
                } catch (Exception e) {
                    c.this.file.delete();
                    failure = e;
                }
                finish(failure);
            }
        }).start();
    }

    public void a(DownloadCallback downloadCallback) {
        synchronized (this) {
            callback = downloadCallback;
            if (!done) {
                return;
            }
        }
        deliver();
    }

    private void finish(Exception failure) {
        synchronized (this) {
            done = true;
            error = failure;
            if (callback == null) {
                return;
            }
        }
        deliver();
    }

    private void deliver() {
        final DownloadCallback target = callback;
        final Exception failure = error;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            public void run() {
                target.onCompleted(failure, failure == null ? file : null);
            }
        });
    }
}
