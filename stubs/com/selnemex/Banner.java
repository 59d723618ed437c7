// Stand-in for the SelneMex ad SDK's banner view (not rebuilt here): builds its ad request with the
// SDK's own InfoTask and, when the request URL is ready, shows a plain "Ad" text (no ads if none).
package com.selnemex;

import android.content.Context;
import android.os.AsyncTask;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.selnemex.device.InfoTask;

import java.net.URL;

public class Banner extends FrameLayout implements InfoTask.InfoListener {
    private SelneMexAdListener listener;

    public Banner(Context context, AttributeSet attrs) {
        super(context, attrs);
        // InfoTask holds its listener weakly; the view tree keeps this banner alive.
        new InfoTask(context, this, null, "banner").executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    public void setSelneMexAdListener(SelneMexAdListener adListener) {
        listener = adListener;
    }

    @Override
    public void onUrlReady(URL url) {
        if (url == null) {
            if (listener != null) {
                listener.onNoAds(0, "No ad request");
            }
            return;
        }
        TextView text = new TextView(getContext());
        text.setText("Ad");
        addView(text);
        if (listener != null) {
            listener.onLoadFinished();
        }
    }
}
