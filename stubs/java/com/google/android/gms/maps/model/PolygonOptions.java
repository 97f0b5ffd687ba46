// Stand-in for the Maps SDK's PolygonOptions (the SDK runs only inside Google Play services, absent
// here): the vertices GoogleMap.addPolygon makes a Polygon from.
package com.google.android.gms.maps.model;

import java.util.ArrayList;
import java.util.List;

public final class PolygonOptions {
    private final List<LatLng> points = new ArrayList<>();

    public PolygonOptions add(LatLng point) {
        points.add(point);
        return this;
    }

    public List<LatLng> getPoints() {
        return points;
    }
}
