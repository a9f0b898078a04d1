// Stand-in for the Google Maps SDK (play-services-maps): a CameraUpdate records
// where CameraUpdateFactory aimed it (a LatLng and zoom, or LatLngBounds), so a
// test can read where the camera went.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

public final class CameraUpdate {

    private final LatLng latLng;
    private final float zoom;
    private final LatLngBounds bounds;

    CameraUpdate(LatLng latLng, float zoom, LatLngBounds bounds) {
        this.latLng = latLng;
        this.zoom = zoom;
        this.bounds = bounds;
    }

    /** The bounds of newLatLngBounds, or null for a LatLng update. */
    public LatLngBounds getBounds() {
        return bounds;
    }

    @Override
    public String toString() {
        return bounds != null ? "CameraUpdate{bounds=" + bounds + "}"
                : "CameraUpdate{latLng=" + latLng + ", zoom=" + zoom + "}";
    }
}
