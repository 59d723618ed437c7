// Stand-in for the Dgad ad network SDK (not rebuilt here): its full-screen ad and popup are a plain
// placeholder dialog, shown unless the network is disabled. Its banner is the app's own layout.
package ir.dgad;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Handler;
import android.os.Looper;

public final class Dgad {
    private static boolean disabled;

    private Dgad() {
    }

    public static void setDisabled(boolean value) {
        disabled = value;
    }

    public static void showFullAd(Activity activity) {
        showPlaceholder(activity);
    }

    public static void showRandomPopup(Activity activity) {
        showPlaceholder(activity);
    }

    private static void showPlaceholder(final Activity activity) {
        if (disabled) {
            return;
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            public void run() {
                new AlertDialog.Builder(activity).setMessage("Ad").setPositiveButton("Close", null).show();
            }
        });
    }
}
