/*
 * Relays ad events to listeners held in package-private static fields, one field for each callback
 * type, so each type has at most one listener for the whole process and assigning a field replaces
 * any earlier one. Each relay method first checks its field and does nothing while it is null.
 * Banner and popup events arrive as mode strings that are matched exactly and case-sensitively,
 * and a string with no match is dropped. The boolean and int relays pass their argument on
 * unchanged.
 */
package ir.obranor;

class Listeners implements Proguard {
    /**
     * Null means banner events are silently discarded; setting it to null again turns them off.
     */
    static ObranorListener obranorListener = null;
    static OnAvailableVideoListener onAvailableVideoListener = null;
    static OnVideoDownloadCompleteListener onVideoDownloadCompleteListener = null;
    static OnVideoResultListener onVideoResultListener = null;
    static OnFullAdLoadResultListener onFullAdLoadResultListener = null;

    static OnAudioDownloadCompleteListener onAudioDownloadCompleteListener = null;
    static OnAvailableAudioListener onAvailableAudioListener = null;
    static OnAudioResultListener onAudioResultListener = null;
    static PopupListener popupListener = null;

    /**
     * mode must not be null when a listener is set, because mode.equals would then throw. When no
     * listener is set, mode is never read. "AdCancel" has no branch here and is ignored.
     */
    public static void obranorListener(String mode) {
        if (obranorListener != null) {
            if (mode.equals("AdReq")) {
                obranorListener.AdReq();
            } else if (mode.equals("AdFailed")) {
                obranorListener.AdFailed();
            } else if (mode.equals("AdShow")) {
                obranorListener.AdShow();
            } else if (mode.equals("AdClick")) {
                obranorListener.AdClick();
            } else if (mode.equals("AdPrepare")) {
                obranorListener.AdPrepare();
            }
        }
    }

    public static void videoDownloadCompleteListener(boolean response) {
        if (onVideoDownloadCompleteListener != null) onVideoDownloadCompleteListener.onResponse(response);
    }

    public static void availableVideoListener(boolean response) {
        if (onAvailableVideoListener != null) onAvailableVideoListener.onResponse(response);
    }

    /**
     * The int goes through as given, so its meaning comes from comparing it with the Obranor
     * result constants, for example 1 for OK.
     */
    public static void videoResultListener(int result) {
        if (onVideoResultListener != null) onVideoResultListener.onResult(result);
    }

    public static void fullAdLoadResultListener(boolean result) {
        if (onFullAdLoadResultListener != null) onFullAdLoadResultListener.onResult(result);
    }
    /**
     * The audio relays follow the same null-checked pattern as the video relays above, each with
     * its own field.
     */
    public static void audioDownloadCompleteListener(boolean response) {
        if (onAudioDownloadCompleteListener != null) onAudioDownloadCompleteListener.onResponse(response);
    }

    public static void availableAudioListener(boolean response) {
        if (onAvailableAudioListener != null) onAvailableAudioListener.onResponse(response);
    }

    public static void audioResultListener(int result) {
        if (onAudioResultListener != null) onAudioResultListener.onResult(result);
    }


    /**
     * Uses the same string dispatch as obranorListener, with "AdCancel" in place of "AdPrepare". A
     * mode of "AdPrepare" therefore does nothing here.
     */
    public static void popupListener(String mode) {
        if (popupListener != null) {
            if (mode.equals("AdReq")) {
                popupListener.AdReq();
            } else if (mode.equals("AdFailed")) {
                popupListener.AdFailed();
            } else if (mode.equals("AdShow")) {
                popupListener.AdShow();
            } else if (mode.equals("AdClick")) {
                popupListener.AdClick();
            }  else if (mode.equals("AdCancel")) {
                popupListener.AdCancel();
            }
        }
    }
}
