// Stand-in for the Tapsell ad network SDK (not rebuilt here): told when a shown video ad ends.
package ir.tapsell.sdk;

public interface TapsellRewardListener {
    void onAdShowFinished(TapsellAd ad, boolean completed);
}
