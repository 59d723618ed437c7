package ir.obranor;

/**
 * This is invoked through Listeners.availableAudioListener. Nothing happens while no listener is
 * registered.
 */
public interface OnAvailableAudioListener extends Proguard {
    /**
     *
     * @param response boolean type parameter represents that the ad file is available in device or not.
     *  if response is true the ad is available
     */
    void onResponse(boolean response);
}
