// Stand-in for the Adad ad network SDK (not rebuilt here): the banner's load listener.
package ir.adad.client;

import org.json.JSONObject;

public interface AdListener {
    void onAdLoaded();

    void onAdFailedToLoad();

    void onMessageReceive(JSONObject message);

    void onRemoveAdsRequested();
}
