// Stand-in for the Google Maps SDK (play-services-maps): a BitmapDescriptor
// only remembers what it was made from (a default-marker hue, a bitmap or a
// resource id), so a test can see which icon a marker was given.
package com.google.android.gms.maps.model;

import android.graphics.Bitmap;

public final class BitmapDescriptor {

    private final float hue;
    private final Bitmap bitmap;
    private final int resourceId;

    BitmapDescriptor(float hue, Bitmap bitmap, int resourceId) {
        this.hue = hue;
        this.bitmap = bitmap;
        this.resourceId = resourceId;
    }

    /** The hue given to defaultMarker, or NaN if this is not a default marker. */
    public float getHue() {
        return hue;
    }

    /** The bitmap given to fromBitmap, or null. */
    public Bitmap getBitmap() {
        return bitmap;
    }

    /** The resource id given to fromResource, or 0. */
    public int getResourceId() {
        return resourceId;
    }

    @Override
    public String toString() {
        if (bitmap != null) return "BitmapDescriptor{bitmap=" + bitmap + "}";
        if (resourceId != 0) return "BitmapDescriptor{resourceId=" + resourceId + "}";
        return "BitmapDescriptor{hue=" + hue + "}";
    }
}
