/*
 * Lets AdImageCallback fill the caller's clickView through the popup's mainHandler when the popup
 * has a preview.
 */
package ir.obranor;

/**
 * Shows a cached image file in the popup's caller-supplied view, on the popup's handler.
 */
final class AdImageRunnable implements Runnable {
    final AdPopup popup;
    final String path;

    AdImageRunnable(AdPopup popup, String path) {
        this.popup = popup;
        this.path = path;
    }

    @Override
    public final void run() {
        popup.loadImage(popup.clickView, path);
    }
}
