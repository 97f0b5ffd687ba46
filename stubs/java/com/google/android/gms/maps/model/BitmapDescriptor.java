// Stand-in for the Maps SDK's BitmapDescriptor (the SDK runs only inside Google Play services,
// absent here): a marker's icon; nothing is drawn, so its bitmap is not kept.
package com.google.android.gms.maps.model;

public final class BitmapDescriptor {
}
