// Stand-in for the Google Maps SDK (play-services-maps): a marker icon. The map
// draws nothing, so it holds nothing.
package com.google.android.gms.maps.model;

public final class BitmapDescriptor {

    BitmapDescriptor() {
    }
}
