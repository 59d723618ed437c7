// Stand-in for the Tapsell ad network SDK (not rebuilt here): how a video ad is shown; the
// placeholder honours only backDisabled.
package ir.tapsell.sdk;

public class TapsellShowOptions {
    boolean backDisabled;
    boolean immersiveMode;
    int rotationMode;
    boolean showDialog;

    public void setBackDisabled(boolean value) {
        backDisabled = value;
    }

    public void setImmersiveMode(boolean value) {
        immersiveMode = value;
    }

    public void setRotationMode(int value) {
        rotationMode = value;
    }

    public void setShowDialog(boolean value) {
        showDialog = value;
    }
}
