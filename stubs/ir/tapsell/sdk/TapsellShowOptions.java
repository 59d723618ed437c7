// Stand-in for the Tapsell ad network SDK (not rebuilt here): how a video ad is shown; the
// placeholder honours only backDisabled, the other options are taken and dropped.
package ir.tapsell.sdk;

public class TapsellShowOptions {
    boolean backDisabled;

    public void setBackDisabled(boolean value) {
        backDisabled = value;
    }

    public void setImmersiveMode(boolean value) {
    }

    public void setRotationMode(int value) {
    }

    public void setShowDialog(boolean value) {
    }
}
