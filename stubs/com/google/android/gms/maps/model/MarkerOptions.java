// Stand-in for the Google Maps SDK (not rebuilt here): a marker's settings, kept for reading.
package com.google.android.gms.maps.model;

public final class MarkerOptions {
    private String title;
    private LatLng position;
    private String snippet;
    private BitmapDescriptor icon;
    private float anchorU;
    private float anchorV;

    public MarkerOptions title(String value) {
        title = value;
        return this;
    }

    public MarkerOptions position(LatLng value) {
        position = value;
        return this;
    }

    public MarkerOptions snippet(String value) {
        snippet = value;
        return this;
    }

    public MarkerOptions icon(BitmapDescriptor value) {
        icon = value;
        return this;
    }

    public MarkerOptions anchor(float u, float v) {
        anchorU = u;
        anchorV = v;
        return this;
    }

    public String getTitle() {
        return title;
    }

    public LatLng getPosition() {
        return position;
    }

    public String getSnippet() {
        return snippet;
    }
}
