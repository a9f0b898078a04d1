// Stand-in for the Google Maps SDK (play-services-maps): a CameraUpdate records
// what CameraUpdateFactory made it from (a LatLng and zoom, or LatLngBounds with
// padding and an optional width/height), so a test can read where the camera went.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

public final class CameraUpdate {

    private final LatLng latLng;
    private final float zoom;
    private final LatLngBounds bounds;
    private final int width;
    private final int height;
    private final int padding;

    CameraUpdate(LatLng latLng, float zoom, LatLngBounds bounds, int width, int height, int padding) {
        this.latLng = latLng;
        this.zoom = zoom;
        this.bounds = bounds;
        this.width = width;
        this.height = height;
        this.padding = padding;
    }

    /** The target of newLatLngZoom, or null for a bounds update. */
    public LatLng getLatLng() {
        return latLng;
    }

    /** The zoom of newLatLngZoom, or NaN for a bounds update. */
    public float getZoom() {
        return zoom;
    }

    /** The bounds of newLatLngBounds, or null for a LatLng update. */
    public LatLngBounds getBounds() {
        return bounds;
    }

    /** The width given to newLatLngBounds, or 0 if none was given. */
    public int getWidth() {
        return width;
    }

    /** The height given to newLatLngBounds, or 0 if none was given. */
    public int getHeight() {
        return height;
    }

    /** The padding given to newLatLngBounds, or 0. */
    public int getPadding() {
        return padding;
    }

    @Override
    public String toString() {
        if (bounds != null) {
            return "CameraUpdate{bounds=" + bounds + ", width=" + width + ", height=" + height
                    + ", padding=" + padding + "}";
        }
        return "CameraUpdate{latLng=" + latLng + ", zoom=" + zoom + "}";
    }
}
