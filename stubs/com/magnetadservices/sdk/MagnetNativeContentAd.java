// Stand-in for the Magnet ad network SDK (not rebuilt here): for a non-empty zone id it puts the
// app's native template, titled "Ad", into the container and reports it received; an empty zone id
// fails.
package com.magnetadservices.sdk;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

public class MagnetNativeContentAd {
    private final Activity activity;
    private LinearLayout adView;
    private MagnetNativeViewBinder binder;
    private MagnetAdLoadListener listener;

    private MagnetNativeContentAd(Activity activity) {
        this.activity = activity;
    }

    public static MagnetNativeContentAd create(Activity activity) {
        return new MagnetNativeContentAd(activity);
    }

    public void buildNativeAdView(LinearLayout view, MagnetNativeViewBinder viewBinder) {
        adView = view;
        binder = viewBinder;
    }

    public void setAdLoadListener(MagnetAdLoadListener adLoadListener) {
        listener = adLoadListener;
    }

    public void load(final String zoneId, final RelativeLayout container) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            public void run() {
                if (zoneId == null || zoneId.isEmpty()) {
                    listener.onFail(0, "No zone id");
                    return;
                }
                if (adView != null) {
                    if (adView.getParent() != null) {
                        ((ViewGroup) adView.getParent()).removeView(adView);
                    }
                    container.addView(adView);
                    View title = binder != null ? adView.findViewById(binder.titleId) : null;
                    if (title instanceof TextView) {
                        ((TextView) title).setText("Ad");
                    }
                }
                listener.onReceive();
            }
        });
    }
}
