// Stand-in for the Maps SDK's Polygon (the SDK runs only inside Google Play services, absent here):
// a polygon kept by the stand-in GoogleMap; getPoints returns it closed, first point repeated last.
package com.google.android.gms.maps.model;

import java.util.ArrayList;
import java.util.List;

public final class Polygon {
    private final List<LatLng> points;
    private int fillColor;

    public Polygon(PolygonOptions o) {
        points = new ArrayList<>(o.getPoints());
        if (!points.isEmpty() && !points.get(0).equals(points.get(points.size() - 1))) points.add(points.get(0));
    }

    public List<LatLng> getPoints() {
        return points;
    }

    public int getFillColor() {
        return fillColor;
    }

    public void setFillColor(int color) {
        fillColor = color;
    }
}
