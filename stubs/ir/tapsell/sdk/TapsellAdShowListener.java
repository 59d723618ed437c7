// Stand-in for the Tapsell ad network SDK (not rebuilt here): told when a video ad opens and closes.
package ir.tapsell.sdk;

public interface TapsellAdShowListener {
    void onOpened(TapsellAd ad);

    void onClosed(TapsellAd ad);
}
