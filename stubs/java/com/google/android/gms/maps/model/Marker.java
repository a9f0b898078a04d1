// Stand-in for the Google Maps SDK (play-services-maps): a Marker holds the
// position, title and snippet it was added with; remove() takes it off the map
// it was added to.
package com.google.android.gms.maps.model;

import java.util.List;

public final class Marker {

    private final List<Marker> onMap;
    private final LatLng position;
    private final String title;
    private final String snippet;

    /** Made by GoogleMap.addMarker; onMap is the map's own list of markers. */
    public Marker(MarkerOptions options, List<Marker> onMap) {
        if (options.getPosition() == null) {
            throw new IllegalArgumentException("latlng cannot be null - a position is required.");
        }
        this.onMap = onMap;
        this.position = options.getPosition();
        this.title = options.getTitle();
        this.snippet = options.getSnippet();
    }

    public LatLng getPosition() {
        return position;
    }

    public String getTitle() {
        return title;
    }

    public String getSnippet() {
        return snippet;
    }

    public void remove() {
        onMap.remove(this);
    }

    @Override
    public String toString() {
        return "Marker{position=" + position + ", title=" + title + ", snippet=" + snippet + "}";
    }
}
