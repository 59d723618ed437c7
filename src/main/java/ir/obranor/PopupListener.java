package ir.obranor;

/**
 *
 * you can get real events from Obranor network with this listener!
 *
 * call back every events in function of this interface!!
 *
 */
public interface PopupListener extends Proguard {
    /**
     * Listeners.popupListener calls these for the exact strings AdReq, AdFailed, AdShow, AdClick
     * and AdCancel.
     */
    void AdReq();

    void AdFailed();

    void AdShow();

    void AdClick();

    void AdCancel();
}
