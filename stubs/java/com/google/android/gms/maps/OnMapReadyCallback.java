// Stand-in for the Maps SDK's OnMapReadyCallback (the SDK draws only inside Google Play services,
// absent here).
package com.google.android.gms.maps;

public interface OnMapReadyCallback {
    void onMapReady(GoogleMap googleMap);
}
