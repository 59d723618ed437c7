// Stand-in for the Tapsell ad network SDK (not rebuilt here): a loaded video ad, shown as a plain
// placeholder dialog; dismissing it finishes the ad.
package ir.tapsell.sdk;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;

public class TapsellAd {

    TapsellAd(String zoneId) {
    }

    public void show(final Activity activity, final TapsellShowOptions options, final TapsellAdShowListener listener) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            public void run() {
                AlertDialog dialog = new AlertDialog.Builder(activity).setMessage("Ad").setPositiveButton("Close", null)
                        .setCancelable(!options.backDisabled).create();
                dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    public void onDismiss(DialogInterface d) {
                        // Any dismissal reports completed as true here, while the real SDK passes
                        // false for a video that was not watched to the end.
                        if (Tapsell.rewardListener != null) {
                            Tapsell.rewardListener.onAdShowFinished(TapsellAd.this, true);
                        }
                        listener.onClosed(TapsellAd.this);
                    }
                });
                dialog.show();
                listener.onOpened(TapsellAd.this);
            }
        });
    }
}
