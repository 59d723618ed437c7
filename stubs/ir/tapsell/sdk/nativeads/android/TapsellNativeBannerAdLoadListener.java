// Stand-in for the Tapsell ad network SDK (not rebuilt here): the native banner's load listener.
package ir.tapsell.sdk.nativeads.android;

import android.view.View;
import android.view.ViewGroup;

public interface TapsellNativeBannerAdLoadListener {
    void onError(String error);

    void onNoNetwork();

    void onNoAdAvailable();

    void onRequestFilled(View adView, ViewGroup parentView);
}
