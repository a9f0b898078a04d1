/*
 * Builds a marker's info window by inflating the info_window layout and filling its two text views
 * with the marker's title and snippet. Because getInfoContents returns null, the view from
 * getInfoWindow replaces the whole default window frame.
 */
package lv.alsaren.TrisPlusKarte;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Marker;

/**
 * Info window of a map marker: its title and snippet.
 */
public class CustomInfoViewAdapter implements GoogleMap.InfoWindowAdapter {
    private final LayoutInflater mInflater;

    public CustomInfoViewAdapter(LayoutInflater inflater) {
        this.mInflater = inflater;
    }

    @Override
    public View getInfoWindow(Marker marker) {
        // The layout is inflated with no parent on every call, so each marker gets a fresh view.
        View view = mInflater.inflate(R.layout.info_window, null);
        ((TextView) view.findViewById(R.id.tv_title)).setText(marker.getTitle());
        ((TextView) view.findViewById(R.id.tv_address)).setText(marker.getSnippet());
        return view;
    }

    @Override
    public View getInfoContents(Marker marker) {
        return null;
    }
}
