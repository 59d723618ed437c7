/*
 * Turns download progress into a percentage in the popup's info text.
 */
package ir.obranor;

import ir.a.b.ProgressListener;

/**
 * Shows how much of the full-screen ad's image has arrived, in the popup's info text.
 */
final class AdDownloadListener implements ProgressListener {
    final AdPopup popup;

    AdDownloadListener(AdPopup popup) {
        this.popup = popup;
    }

    @Override
    public final void onProgress(long downloaded, long total) {
        if (popup.infoText == null || total <= 0) {
            return;
        }
        popup.infoText.setText((int) (downloaded * 100 / total) + "%");
    }
}
