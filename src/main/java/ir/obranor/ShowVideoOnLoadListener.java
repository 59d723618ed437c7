/*
 * Shows the video when a download reports success while the loader's autoShow flag is still set,
 * then clears that flag and closes the progress dialog.
 */
package ir.obranor;

import android.app.Activity;

class ShowVideoOnLoadListener implements OnVideoDownloadCompleteListener {
    final VideoAdLoader loader;
    final Activity activity;

    ShowVideoOnLoadListener(VideoAdLoader loader, Activity activity) {
        this.loader = loader;
        this.activity = activity;
    }

    public void onResponse(boolean success) {
        if (success && loader.autoShow) {
            Obranor.showVideo(activity);
        }
        // Cleared on every response, success or failure, so one request starts the video at most
        // once.
        loader.autoShow = false;
        loader.progressDialog.dismiss();
    }
}
