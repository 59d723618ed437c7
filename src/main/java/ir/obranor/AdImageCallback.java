/*
 * Finishes an ad image download for the popup. On failure it deletes whatever was written and, for
 * a full-screen ad, reports AdFailed. On success it records the download second in the Obranor
 * prefs under imageKey, then shows the full-screen popup once AdRefreshRunnable has built it, or
 * fills the matching app wall row.
 */
package ir.obranor;

import android.view.View;

import java.io.File;

import ir.a.b.DownloadCallback;

/**
 * Told when an ad image that AdPopup started downloading has arrived (or failed). It stamps the
 * cached file with the time, so later loads reuse it until it expires, and puts the image where
 * the popup shows it: the caller's view, the full-screen image (which can now be shown), or the
 * app wall row of the ad.
 */
final class AdImageCallback implements DownloadCallback {
    final AdPopup popup;
    final AdInfo ad;

    AdImageCallback(AdPopup popup, AdInfo ad) {
        this.popup = popup;
        this.ad = ad;
    }

    @Override
    public final void onCompleted(Exception error, File result) {
        // Same path as AdRefreshRunnable.imagePath; it is removed from pendingAdIds whether the
        // download worked or not.
        String path = popup.activity.getCacheDir().getAbsolutePath() + "/.img/.ad" + ad.imageKey;
        popup.pendingAdIds.remove(path);
        if (error != null || result == null) {
            new File(path).delete();
            // A full-screen ad has nothing to show without its image.
            if (popup.isInterstitial) {
                popup.adListener.AdFailed();
            }
            return;
        }
        ObranorUtils.getObranorPrefs(popup.activity).edit().putLong(ad.imageKey, System.currentTimeMillis() / 1000L).apply();
        if (popup.isInterstitial) {
            popup.loadingPending = false;
            // Before AdRefreshRunnable has built the popup, it shows the image itself.
            if (popup.popupView == null) {
                return;
            }
            // With a preview the caller's own view (clickView) gets the file through
            // AdImageRunnable; otherwise the popup's adImage gets it directly, before the dialog
            // is shown.
            if (popup.hasPreview) {
                popup.mainHandler.post(new AdImageRunnable(popup, path));
            } else {
                popup.loadImage(popup.adImage, path);
            }
            popup.showDialog(popup.popupView);
        } else if (popup.popupView != null) {
            try {
                // App wall rows give their image view the id index + 22 and their progress view
                // index + 33; the catch covers a row that is missing.
                RoundedImageView img = (RoundedImageView) popup.popupView.findViewById(ad.index + 22);
                popup.loadImage(img, path);
                popup.popupView.findViewById(ad.index + 33).setVisibility(View.GONE);
            } catch (Exception e) {
            }
        }
    }
}
