// Stand-in for the Adad ad network SDK (not rebuilt here): the video ad's listener.
package ir.adad.client;

public interface VideoAdListener extends AdListener {
    void onVideoAdOpened();

    void onVideoAdInvalidated();

    void onVideoAdFinishedPlaying();

    void onVideoSkipped();
}
