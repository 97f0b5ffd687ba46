package tools;

import com.google.android.gms.maps.model.LatLng;
import com.google.maps.android.clustering.ClusterItem;

/**
 * A map item drawn by MyClusterManagerRenderer as its own icon with a title.
 */
public class ClusterMarker implements ClusterItem {

    private final LatLng position;
    private final String title;
    private final String snippet;
    private final int iconPicture;

    public ClusterMarker(LatLng position, String title, String snippet, int iconPicture) {
        this.position = position;
        this.title = title;
        this.snippet = snippet;
        this.iconPicture = iconPicture;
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

    /** Drawable resource id of the item's picture. */
    public int getIconPicture() {
        return iconPicture;
    }
}
