// Stands in for the Google Maps SDK (play-services-maps, which needs Google Play services); written from its callers.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.VisibleRegion;

public final class Projection {
    private final VisibleRegion region;

    // Web Mercator: the world is 256 dp wide at zoom 0 and doubles with each zoom level.
    Projection(CameraPosition camera, float widthDp, float heightDp) {
        double world = 256 * Math.pow(2, camera.zoom);
        double x = (camera.target.longitude + 180) / 360;
        double sin = Math.sin(Math.toRadians(camera.target.latitude));
        double y = 0.5 - Math.log((1 + sin) / (1 - sin)) / (4 * Math.PI);
        double dx = widthDp / 2 / world, dy = heightDp / 2 / world;
        region = new VisibleRegion(new LatLngBounds(
                new LatLng(latitude(y + dy), (x - dx) * 360 - 180),
                new LatLng(latitude(y - dy), (x + dx) * 360 - 180)));
    }

    private static double latitude(double y) {
        return Math.toDegrees(Math.atan(Math.sinh(Math.PI * (1 - 2 * y))));
    }

    public VisibleRegion getVisibleRegion() { return region; }
}
