// Stand-in for the Adad ad network SDK (not rebuilt here): ads always load; full-screen and video
// ads are a plain placeholder dialog whose dismissal closes them.
package ir.adad.client;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;

public final class Adad {
    static boolean bannersEnabled = true;
    private static InterstitialAdListener interstitialListener;
    private static VideoAdListener videoListener;

    private Adad() {
    }

    public static void enableBannerAds() {
        bannersEnabled = true;
    }

    public static void disableBannerAds() {
        bannersEnabled = false;
    }

    public static void prepareInterstitialAd(final InterstitialAdListener listener) {
        interstitialListener = listener;
        onMain(new Runnable() {
            public void run() {
                listener.onAdLoaded();
            }
        });
    }

    public static void showInterstitialAd(final Context context) {
        final InterstitialAdListener listener = interstitialListener;
        interstitialListener = null;
        if (listener == null) {
            return;
        }
        onMain(new Runnable() {
            public void run() {
                showPlaceholder(context, new DialogInterface.OnDismissListener() {
                    public void onDismiss(DialogInterface dialog) {
                        listener.onInterstitialClosed();
                    }
                });
                listener.onInterstitialAdDisplayed();
            }
        });
    }

    public static void prepareVideoAd(final VideoAdListener listener) {
        videoListener = listener;
        onMain(new Runnable() {
            public void run() {
                listener.onAdLoaded();
            }
        });
    }

    public static void showVideoAd(final Activity activity) {
        final VideoAdListener listener = videoListener;
        videoListener = null;
        if (listener == null) {
            return;
        }
        onMain(new Runnable() {
            public void run() {
                showPlaceholder(activity, new DialogInterface.OnDismissListener() {
                    public void onDismiss(DialogInterface dialog) {
                        listener.onVideoAdFinishedPlaying();
                    }
                });
                listener.onVideoAdOpened();
            }
        });
    }

    private static void onMain(Runnable r) {
        new Handler(Looper.getMainLooper()).post(r);
    }

    private static void showPlaceholder(Context context, DialogInterface.OnDismissListener onDismiss) {
        AlertDialog dialog = new AlertDialog.Builder(context).setMessage("Ad").setPositiveButton("Close", null).create();
        dialog.setOnDismissListener(onDismiss);
        dialog.show();
    }
}
