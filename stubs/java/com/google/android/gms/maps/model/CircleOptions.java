// Stands in for the Google Maps SDK (play-services-maps, which needs Google Play services); written from its callers.
package com.google.android.gms.maps.model;

import java.util.List;

public final class CircleOptions {
    LatLng center;
    double radius;
    int strokeColor = 0xFF000000;
    List<PatternItem> strokePattern;

    public CircleOptions center(LatLng center) { this.center = center; return this; }

    public CircleOptions radius(double radius) { this.radius = radius; return this; }

    public CircleOptions strokeColor(int color) { strokeColor = color; return this; }

    public CircleOptions strokePattern(List<PatternItem> pattern) { strokePattern = pattern; return this; }
}
