// Stand-in for the obfuscated image/download library ir.obranor.AdPopup calls (not rebuilt here):
// an image load; b(view) decodes the image on a worker thread and sets it on the main thread.
package ir.a.b.b.c.a;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

import java.io.InputStream;

public final class b {
    private final a_2 request;

    b(a_2 request) {
        this.request = request;
    }

    // g() and h() pick the library's icon and full-image options; the stand-in loads both alike.
    public b g() {
        return this;
    }

    public b h() {
        return this;
    }

    public void b(final ImageView view) {
        new Thread(new Runnable() {
            public void run() {
                final Bitmap bitmap;
                try {
                    InputStream in = request.open(new long[1]);
                    try {
                        bitmap = BitmapFactory.decodeStream(in);
                    } finally {
                        in.close();
                    }
                } catch (Exception e) {
                    return;
                }
                if (bitmap != null) {
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        public void run() {
                            view.setImageBitmap(bitmap);
                        }
                    });
                }
            }
        }).start();
    }
}
