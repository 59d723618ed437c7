package ir.obranor;

/**
 * Process-wide state of the audio ad.
 */
final class SharedState {
    /**
     * The optional string given to initAudio.
     */
    static String extraParam;
    /**
     * Set while the audio player is on screen, so showAudio does not open a second one.
     */
    static boolean audioShowing = false;
}
