// Stand-in for the Google Maps SDK (not rebuilt here): a camera move, which the stand-in map
// drops.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.LatLng;

public final class CameraUpdate {

    CameraUpdate(LatLng target, float zoom) {
    }
}
