// Stand-in for android-maps-utils' ClusterManager: keeps the items added and,
// on cluster() (and each time the camera comes to rest), redraws one marker per
// item through its own MarkerManager collection, with no grouping into cluster
// bubbles. An info-window click on one of those markers reaches the
// OnClusterItemInfoWindowClickListener with that marker's item.
package com.google.maps.android.clustering;

import android.content.Context;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.maps.android.MarkerManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ClusterManager<T extends ClusterItem> implements GoogleMap.OnCameraIdleListener,
        GoogleMap.OnMarkerClickListener, GoogleMap.OnInfoWindowClickListener {

    public interface OnClusterItemInfoWindowClickListener<T extends ClusterItem> {
        void onClusterItemInfoWindowClick(T item);
    }

    private final MarkerManager markerManager;
    private final MarkerManager.Collection markers;
    private final List<T> items = new ArrayList<>();
    private final Map<Marker, T> markerItems = new HashMap<>();
    private OnClusterItemInfoWindowClickListener<T> itemInfoWindowClickListener;

    public ClusterManager(Context context, GoogleMap map) {
        markerManager = new MarkerManager(map);
        markers = markerManager.newCollection();
        markers.setOnInfoWindowClickListener(new GoogleMap.OnInfoWindowClickListener() {
            @Override
            public void onInfoWindowClick(Marker marker) {
                T item = markerItems.get(marker);
                if (item != null && itemInfoWindowClickListener != null) {
                    itemInfoWindowClickListener.onClusterItemInfoWindowClick(item);
                }
            }
        });
    }

    public MarkerManager getMarkerManager() {
        return markerManager;
    }

    public MarkerManager.Collection getMarkerCollection() {
        return markers;
    }

    public void addItem(T item) {
        items.add(item);
    }

    public void clearItems() {
        items.clear();
    }

    public void cluster() {
        markers.clear();
        markerItems.clear();
        for (T item : items) {
            Marker marker = markers.addMarker(new MarkerOptions()
                    .position(item.getPosition())
                    .title(item.getTitle())
                    .snippet(item.getSnippet()));
            markerItems.put(marker, item);
        }
    }

    public void setOnClusterItemInfoWindowClickListener(OnClusterItemInfoWindowClickListener<T> listener) {
        itemInfoWindowClickListener = listener;
    }

    @Override
    public void onCameraIdle() {
        cluster();
    }

    @Override
    public boolean onMarkerClick(Marker marker) {
        // No cluster or item click listener is offered: the map's default
        // handling (show the info window) goes ahead.
        return false;
    }

    @Override
    public void onInfoWindowClick(Marker marker) {
        markerManager.onInfoWindowClick(marker);
    }
}
