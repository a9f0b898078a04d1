// Stand-in for the Google Maps SDK (play-services-maps): makes BitmapDescriptors;
// a default marker's hue must be in [0, 360).
package com.google.android.gms.maps.model;

public final class BitmapDescriptorFactory {

    public static final float HUE_AZURE = 210.0f;

    private BitmapDescriptorFactory() {
    }

    public static BitmapDescriptor defaultMarker(float hue) {
        if (!(hue >= 0.0f && hue < 360.0f)) {
            throw new IllegalArgumentException("hue must be in [0, 360): " + hue);
        }
        return new BitmapDescriptor();
    }
}
