// Stand-in for the obfuscated image/download library ir.obranor.AdPopup calls (not rebuilt here):
// told, on the main thread, that a download ended: error null and the written file, or the error
// and null.
package ir.a.b;

import java.io.File;

public interface DownloadCallback {
    void onCompleted(Exception error, File result);
}
