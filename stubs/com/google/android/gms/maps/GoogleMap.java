// Stand-in for the Google Maps SDK (not rebuilt here): a map that draws nothing; markers and
// camera moves are taken and dropped.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.MarkerOptions;

public final class GoogleMap {

    GoogleMap() {
    }

    /**
     * Returns nothing here, while the SDK's addMarker returns the Marker it added.
     */
    public void addMarker(MarkerOptions options) {
    }

    public void moveCamera(CameraUpdate update) {
    }
}
