// Stand-in for the Maps SDK's VisibleRegion (the SDK runs only inside Google Play services,
// absent here): the shown area, read by the android-maps-utils clustering classes.
package com.google.android.gms.maps.model;

public final class VisibleRegion {
    public final LatLngBounds latLngBounds;

    public VisibleRegion(LatLngBounds latLngBounds) {
        this.latLngBounds = latLngBounds;
    }
}
