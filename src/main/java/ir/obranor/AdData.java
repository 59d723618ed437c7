/*
 * Static flags and text shared by the popup, video and banner code of one process; AdBanner.click
 * reads openHomePage when the banner is tapped. Nothing here is saved, so every value returns to
 * its default when the process starts again.
 */
package ir.obranor;

/**
 * Process-wide state of the popup and video ads.
 */
final class AdData {
    /**
     * Set while a popup without a caller-supplied view is requested or shown; AdPopup drops other
     * requests meanwhile.
     */
    static boolean popupActive = false;
    /**
     * When set, a click opens the network's home page instead of the ad's link.
     */
    static boolean openHomePage = false;
    /**
     * Text of the wait dialog that showVideo opens while the video is still loading.
     */
    static String defaultMessage = "\u062f\u0631 \u062d\u0627\u0644 \u062f\u0631\u06cc\u0627\u0641\u062a \u062a\u0628\u0644\u06cc\u063a . . .";
    /**
     * Set while VideoActivity shows an ad, so a second showVideo does not start another.
     */
    static boolean videoShowing = false;
    /**
     * loadFullAd's flags for the popup it prepares: a close button, and the image fading in.
     */
    static boolean closeEnabled = true;
    static boolean previewAnimation = false;
}
