// Stand-in for the Google Maps SDK (play-services-maps): UiSettings only
// remembers the switches set on it.
package com.google.android.gms.maps;

public final class UiSettings {

    private boolean zoomControlsEnabled;

    public void setZoomControlsEnabled(boolean enabled) {
        zoomControlsEnabled = enabled;
    }

    public boolean isZoomControlsEnabled() {
        return zoomControlsEnabled;
    }
}
