// Stand-in for the Google Maps SDK (not rebuilt here): a marker's settings, which the stand-in
// map does not draw.
package com.google.android.gms.maps.model;

public final class MarkerOptions {

    /**
     * Each setter here ignores its value, while the SDK's MarkerOptions keeps every setting it is
     * given.
     */
    public MarkerOptions title(String value) {
        return this;
    }

    public MarkerOptions position(LatLng value) {
        return this;
    }

    public MarkerOptions snippet(String value) {
        return this;
    }

    public MarkerOptions icon(BitmapDescriptor value) {
        return this;
    }

    public MarkerOptions anchor(float u, float v) {
        return this;
    }
}
