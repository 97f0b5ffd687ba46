// Stand-in for the Maps SDK's BitmapDescriptor (the SDK runs only inside Google Play services,
// absent here): holds a marker's icon bitmap.
package com.google.android.gms.maps.model;

import android.graphics.Bitmap;

public final class BitmapDescriptor {
    final Bitmap bitmap;

    BitmapDescriptor(Bitmap bitmap) {
        this.bitmap = bitmap;
    }
}
