// Stand-in for the Maps SDK's CameraPosition (the SDK runs only inside Google Play services,
// absent here): the map's camera target and zoom.
package com.google.android.gms.maps.model;

public final class CameraPosition {
    public final LatLng target;
    public final float zoom;

    public CameraPosition(LatLng target, float zoom) {
        this.target = target;
        this.zoom = zoom;
    }
}
