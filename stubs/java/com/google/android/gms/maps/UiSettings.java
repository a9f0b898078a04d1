// Stand-in for the Google Maps SDK (play-services-maps): the map draws no
// controls, so the switches set on UiSettings change nothing.
package com.google.android.gms.maps;

public final class UiSettings {

    public void setZoomControlsEnabled(boolean enabled) {
    }
}
