package ir.obranor;

import android.view.View;
import android.widget.ImageView;

import java.io.File;

import ir.a.b.DownloadCallback;

/**
 * Told when an ad image that AdPopup started downloading has arrived (or failed). It stamps the
 * cached file with the time, so later loads reuse it until it expires, and puts the image where
 * the popup shows it: the caller's view, the full-screen image (which can now be shown), or the
 * app wall row of the ad.
 */
final class AdImageCallback implements DownloadCallback {
    final AdPopup this$0;
    final AdInfo ad;

    AdImageCallback(AdPopup popup, AdInfo ad) {
        this.this$0 = popup;
        this.ad = ad;
    }

    @Override
    public final void onCompleted(Exception error, File result) {
        String path = this$0.activity.getCacheDir().getAbsolutePath() + "/.img/.ad" + ad.imageKey;
        this$0.pendingAdIds.remove(path);
        if (error != null || result == null) {
            new File(path).delete();
            // A full-screen ad has nothing to show without its image.
            if (this$0.isInterstitial) {
                this$0.adListener.AdFailed();
            }
            return;
        }
        ObranorUtils.getObranorPrefs(this$0.activity).edit().putLong(ad.imageKey, System.currentTimeMillis() / 1000L).apply();
        if (this$0.isInterstitial) {
            this$0.loadingPending = false;
            // Before AdRefreshRunnable has built the popup, it shows the image itself.
            if (this$0.popupView == null) {
                return;
            }
            if (this$0.hasPreview) {
                this$0.mainHandler.post(new Runnable() {
                    @Override
                    public final void run() {
                        // Shows the file at path in the popup's clickView; get(0) throws when no ad
                        // is loaded.
                        AdPopup p = AdImageCallback.this.this$0;
                        ImageView v = AdImageCallback.this.this$0.clickView;
                        AdImageCallback.this.this$0.ads.get(0);
                        p.loadImage(v, path);
                    }
                });
            } else {
                this$0.loadImage(this$0.measureView, path);
            }
            this$0.showDialog(this$0.popupView);
        } else if (this$0.popupView != null) {
            try {
                RoundedImageView img = (RoundedImageView) this$0.popupView.findViewById(ad.index + 22);
                this$0.loadImage(img, path);
                this$0.popupView.findViewById(ad.index + 33).setVisibility(View.GONE);
            } catch (Exception e) {
            }
        }
    }
}
