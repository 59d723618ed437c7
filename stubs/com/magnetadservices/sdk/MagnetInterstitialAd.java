// Stand-in for the Magnet ad network SDK (not rebuilt here): ready after a load with a non-empty
// zone id; shown as a plain placeholder dialog.
package com.magnetadservices.sdk;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Handler;
import android.os.Looper;

public class MagnetInterstitialAd {
    private final Activity activity;
    private boolean ready;

    private MagnetInterstitialAd(Activity activity) {
        this.activity = activity;
    }

    public static MagnetInterstitialAd create(Activity activity) {
        return new MagnetInterstitialAd(activity);
    }

    public void load(String zoneId) {
        ready = zoneId != null && !zoneId.isEmpty();
    }

    public boolean isAdReady() {
        return ready;
    }

    public void show() {
        if (!ready) {
            return;
        }
        ready = false;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            public void run() {
                new AlertDialog.Builder(activity).setMessage("Ad").setPositiveButton("Close", null).show();
            }
        });
    }
}
