// Stand-in for the Magnet ad network SDK (not rebuilt here): the native ad's load listener.
package com.magnetadservices.sdk;

public interface MagnetAdLoadListener {
    void onPreload(int code, String message);

    void onReceive();

    void onFail(int code, String message);

    void onClose();
}
