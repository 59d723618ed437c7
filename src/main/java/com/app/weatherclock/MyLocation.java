/*
 * getLocation registers one listener with every enabled provider on the main looper and posts a
 * timeout. Whichever comes first, a fix or the timeout, goes through finish. finish acts once per
 * request: it removes the timeout and the updates and passes the result on. All callbacks run on
 * the main thread, so done needs no locking.
 */
package com.app.weatherclock;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

/**
 * One location fix for "find me": asks the enabled GPS and network providers for an update and
 * hands the first fix to LocationResult.gotLocation on the main thread, or null when no provider
 * is enabled or no fix comes within TIMEOUT ms.
 */
public class MyLocation {

    public static final int TIMEOUT = 20000;

    private LocationManager lm;
    private LocationResult locationResult;
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Set by the first finish call of a request. A later fix from the second provider, or a late
     * timeout, is then dropped.
     */
    private boolean done;

    public abstract static class LocationResult {
        public abstract void gotLocation(Location location);
    }

    public void getLocation(Context context, LocationResult result) {
        locationResult = result;
        done = false;
        lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        boolean requested = false;
        if (lm != null) {
            // Both providers share the one listener, so the first of them to report a fix wins.
            for (String provider : new String[]{LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER}) {
                try {
                    if (lm.isProviderEnabled(provider)) {
                        lm.requestLocationUpdates(provider, 0, 0, listener, Looper.getMainLooper());
                        requested = true;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        // With no provider requested the delay is 0, so null is delivered on a later main-loop
        // turn, not during this call.
        handler.postDelayed(timeout, requested ? TIMEOUT : 0);
    }

    private final LocationListener listener = new LocationListener() {
        public void onLocationChanged(Location location) {
            finish(location);
        }

        public void onProviderDisabled(String provider) {
        }

        public void onProviderEnabled(String provider) {
        }

        public void onStatusChanged(String provider, int status, Bundle extras) {
        }
    };

    private final Runnable timeout = new Runnable() {
        public void run() {
            finish(null);
        }
    };

    private void finish(Location location) {
        if (done) {
            return;
        }
        done = true;
        handler.removeCallbacks(timeout);
        if (lm != null) {
            lm.removeUpdates(listener);
        }
        locationResult.gotLocation(location);
    }
}
