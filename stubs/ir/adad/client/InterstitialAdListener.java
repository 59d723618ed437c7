// Stand-in for the Adad ad network SDK (not rebuilt here): the full-screen ad's listener.
package ir.adad.client;

public interface InterstitialAdListener extends AdListener {
    void onInterstitialAdDisplayed();

    void onInterstitialClosed();
}
