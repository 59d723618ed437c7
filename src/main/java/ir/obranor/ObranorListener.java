package ir.obranor;

/**
 *
 * you can get real events from Obranor network with this listener!
 *
 * call back every events in function of this interface!!
 *
 */
public interface ObranorListener extends Proguard {
    void AdReq();

    void AdFailed();

    void AdPrepare();

    void AdShow();

    void AdClick();
}
