// Stands in for the Google Maps SDK (play-services-maps, which needs Google Play services); written from its callers.
package com.google.android.gms.maps.model;

import android.graphics.Bitmap;

public final class BitmapDescriptor {
    final int resourceId;
    final Bitmap bitmap;

    BitmapDescriptor(int resourceId, Bitmap bitmap) { this.resourceId = resourceId; this.bitmap = bitmap; }
}
