/*
 * Holds one marker's data for the clustering library, which reads position, title and snippet
 * through the ClusterItem getters. The tag is carried beside them for callers and is not used by
 * those getters.
 */
package lv.alsaren.TrisPlusKarte;

import com.google.android.gms.maps.model.LatLng;
import com.google.maps.android.clustering.ClusterItem;

/**
 * A map marker of one location; tag is "CompanyId:LocationId".
 */
public class StringClusterItem implements ClusterItem {
    public final String title;
    public final String snippet;
    public final String tag;
    public final LatLng position;

    /**
     * All fields are final, so a changed location needs a new item.
     */
    public StringClusterItem(String title, String snippet, String tag, LatLng position) {
        this.title = title;
        this.snippet = snippet;
        this.tag = tag;
        this.position = position;
    }

    @Override
    public LatLng getPosition() {
        return position;
    }

    @Override
    public String getTitle() {
        return title;
    }

    @Override
    public String getSnippet() {
        return snippet;
    }
}
