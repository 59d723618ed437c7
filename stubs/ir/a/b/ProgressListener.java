// Stand-in for the obfuscated image/download library ir.obranor.AdPopup calls (not rebuilt here):
// told, on the main thread, how much of a download has arrived (total is -1 when unknown).
package ir.a.b;

public interface ProgressListener {
    void onProgress(long downloaded, long total);
}
