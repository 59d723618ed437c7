package ir.obranor;

/**
 * This is invoked through Listeners.videoDownloadCompleteListener. Nothing happens while no
 * listener is registered.
 */
public interface OnVideoDownloadCompleteListener extends Proguard {
    /**
     *
     * @param response boolean type parameter represents that saved file is valid.
     *  if response is true the ad is valid and downloaded to device
     */
    void onResponse(boolean response);
}
