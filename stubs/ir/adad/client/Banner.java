// Stand-in for the Adad ad network SDK (not rebuilt here): a banner that shows a plain "Ad" text,
// or nothing (failure) while banners are disabled.
package ir.adad.client;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.widget.FrameLayout;
import android.widget.TextView;

public class Banner extends FrameLayout {

    public Banner(Activity activity) {
        super(activity);
    }

    public void setAdListener(final AdListener listener) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            public void run() {
                if (!Adad.bannersEnabled) {
                    listener.onAdFailedToLoad();
                    return;
                }
                TextView text = new TextView(getContext());
                text.setText("Ad");
                addView(text);
                listener.onAdLoaded();
            }
        });
    }
}
