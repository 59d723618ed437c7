// Stand-in for the SelneMex ad SDK's ad views (not rebuilt here): the banner's listener.
package com.selnemex;

public interface SelneMexAdListener {
    void onLoadFinished();

    void onNoAds(int code, String message);

    void onClose();
}
