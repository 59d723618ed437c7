// Stand-in for the Tapsell ad network SDK (not rebuilt here): a video ad is available for any
// non-empty zone id, none for an empty one.
package ir.tapsell.sdk;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

public final class Tapsell {
    static TapsellRewardListener rewardListener;

    private Tapsell() {
    }

    public static void requestAd(Activity activity, final String zoneId, TapsellAdRequestOptions options,
                                 final TapsellAdRequestListener listener) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            public void run() {
                // Only these two answers are given here; the real SDK also reports no network,
                // errors and expiring ads.
                if (zoneId == null || zoneId.isEmpty()) {
                    listener.onNoAdAvailable();
                } else {
                    listener.onAdAvailable(new TapsellAd(zoneId));
                }
            }
        });
    }

    public static void setRewardListener(TapsellRewardListener listener) {
        rewardListener = listener;
    }
}
