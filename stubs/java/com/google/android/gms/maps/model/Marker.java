// Stand-in for the Google Maps SDK (play-services-maps): a Marker holds the
// position, title, snippet, icon and z-index it was added with, plus a tag;
// remove() takes it off the map it was added to.
package com.google.android.gms.maps.model;

import java.util.List;

public final class Marker {

    private final List<Marker> onMap;
    private final LatLng position;
    private final String title;
    private final String snippet;
    private final BitmapDescriptor icon;
    private final float zIndex;
    private Object tag;

    /** Made by GoogleMap.addMarker; onMap is the map's own list of markers. */
    public Marker(MarkerOptions options, List<Marker> onMap) {
        if (options.getPosition() == null) {
            throw new IllegalArgumentException("latlng cannot be null - a position is required.");
        }
        this.onMap = onMap;
        this.position = options.getPosition();
        this.title = options.getTitle();
        this.snippet = options.getSnippet();
        this.icon = options.getIcon();
        this.zIndex = options.getZIndex();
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

    /** The icon from the options, or null for the default marker. */
    public BitmapDescriptor getIcon() {
        return icon;
    }

    public float getZIndex() {
        return zIndex;
    }

    public Object getTag() {
        return tag;
    }

    public void setTag(Object tag) {
        this.tag = tag;
    }

    public void remove() {
        onMap.remove(this);
    }

    @Override
    public String toString() {
        return "Marker{position=" + position + ", title=" + title + ", snippet=" + snippet + "}";
    }
}
