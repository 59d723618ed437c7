/*
 * Clears the loader's autoShow flag when the dialog is cancelled, so a later completed load does
 * not start the video.
 */
package ir.obranor;

import android.content.DialogInterface;

final class AutoShowCancelListener implements DialogInterface.OnCancelListener {
    final VideoAdLoader loader;

    AutoShowCancelListener(VideoAdLoader loader) {
        this.loader = loader;
    }

    public final void onCancel(DialogInterface dialog) {
        loader.autoShow = false;
    }
}
