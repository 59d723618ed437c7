// Stand-in for the obfuscated image/download library ir.obranor.AdPopup calls (not rebuilt here):
// a request; b() loads it as an image, a(listener) asks for progress, b(file) downloads it to a file.
package ir.a.b.b.c.a;

import android.os.Handler;
import android.os.Looper;

import ir.a.b.ProgressListener;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public final class a_2 {
    final String uri;
    private ProgressListener progress;

    public a_2(String uri) {
        this.uri = uri;
    }

    public b b() {
        return new b(this);
    }

    public a_2 a(ProgressListener listener) {
        progress = listener;
        return this;
    }

    public c b(File file) {
        return new c(this, file);
    }

    // Opens the URL, or the file at the path; total is -1 when unknown.
    InputStream open(long[] total) throws IOException {
        if (uri.startsWith("http://") || uri.startsWith("https://")) {
            HttpURLConnection connection = (HttpURLConnection) new URL(uri).openConnection();
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                throw new IOException("HTTP " + connection.getResponseCode() + " for " + uri);
            }
            total[0] = connection.getContentLength();
            return connection.getInputStream();
        }
        File file = new File(uri);
        total[0] = file.length();
        return new FileInputStream(file);
    }

    void copyTo(File file) throws IOException {
        long[] total = {-1};
        InputStream in = open(total);
        File dir = file.getParentFile();
        if (dir != null) {
            dir.mkdirs();
        }
        OutputStream out = new FileOutputStream(file);
        try {
            Handler main = new Handler(Looper.getMainLooper());
            byte[] buffer = new byte[8192];
            long done = 0;
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
                done += n;
                if (progress != null) {
                    final ProgressListener listener = progress;
                    final long downloaded = done;
                    final long size = total[0];
                    main.post(new Runnable() {
                        public void run() {
                            listener.onProgress(downloaded, size);
                        }
                    });
                }
            }
        } finally {
            out.close();
            in.close();
        }
    }
}
