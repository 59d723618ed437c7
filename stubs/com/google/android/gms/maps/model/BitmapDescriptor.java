// Stand-in for the Google Maps SDK (not rebuilt here): a marker icon, which the stand-in map does
// not draw; its bitmap is dropped.
package com.google.android.gms.maps.model;

import android.graphics.Bitmap;

public final class BitmapDescriptor {

    BitmapDescriptor(Bitmap bitmap) {
    }
}
