// Stand-in for the Google Maps SDK (play-services-maps): called by
// SupportMapFragment.getMapAsync with the fragment's GoogleMap.
package com.google.android.gms.maps;

public interface OnMapReadyCallback {

    void onMapReady(GoogleMap googleMap);
}
