// Stand-in for the SelneMex ad SDK's full-screen ad (not rebuilt here): builds its ad request with
// the SDK's own InfoTask and, when the request URL is ready, shows a plain placeholder dialog.
package com.selnemex;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.AsyncTask;

import com.selnemex.device.InfoTask;

import java.net.URL;
import java.util.HashSet;
import java.util.Set;

public class SelneMexFullAd implements InfoTask.InfoListener {
    // InfoTask holds its listener weakly, so ads waiting for their URL are kept here.
    private static final Set<SelneMexFullAd> waiting = new HashSet<>();
    private final Activity activity;
    private final String token;

    public SelneMexFullAd(Activity activity, String token) {
        this.activity = activity;
        this.token = token;
    }

    public void show() {
        if (token == null || token.isEmpty()) {
            return;
        }
        synchronized (waiting) {
            waiting.add(this);
        }
        new InfoTask(activity, this, token, "fullscreen").executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    @Override
    public void onUrlReady(URL url) {
        synchronized (waiting) {
            waiting.remove(this);
        }
        if (url != null) {
            new AlertDialog.Builder(activity).setMessage("Ad").setPositiveButton("Close", null).show();
        }
    }
}
