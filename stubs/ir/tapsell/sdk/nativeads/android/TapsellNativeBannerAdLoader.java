// Stand-in for the Tapsell ad network SDK (not rebuilt here): fills the app's template with a plain
// "Ad" title for a non-empty zone id and hands it to the listener with the given parent; an empty
// zone id gets no ad.
package ir.tapsell.sdk.nativeads.android;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

public class TapsellNativeBannerAdLoader {

    public static class Builder {
        private int template;

        public Builder setContentViewTemplate(int layout) {
            template = layout;
            return this;
        }

        public void loadAd(final Activity activity, final String zoneId, final ViewGroup parent, final TapsellNativeBannerAdLoadListener listener) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                public void run() {
                    if (zoneId == null || zoneId.isEmpty()) {
                        listener.onNoAdAvailable();
                        return;
                    }
                    View adView;
                    if (template != 0) {
                        adView = LayoutInflater.from(activity).inflate(template, parent, false);
                        // Only the title is filled here; the real SDK also fills the template's
                        // other views, such as the description and the call to action.
                        int titleId = activity.getResources().getIdentifier("tapsell_nativead_title", "id", activity.getPackageName());
                        View title = titleId != 0 ? adView.findViewById(titleId) : null;
                        if (title instanceof TextView) {
                            ((TextView) title).setText("Ad");
                        }
                    } else {
                        TextView text = new TextView(activity);
                        text.setText("Ad");
                        adView = text;
                    }
                    listener.onRequestFilled(adView, parent);
                }
            });
        }
    }
}
