// Stands in for the Google Maps SDK (play-services-maps, which needs Google Play services); written from its callers.
package com.google.android.gms.maps.model;

import com.google.android.gms.maps.GoogleMap;

public final class Marker {
    private final GoogleMap map;
    private LatLng position;
    private String title, snippet;
    private BitmapDescriptor icon;
    private Object tag;
    private boolean visible = true;
    private final float zIndex;

    public Marker(GoogleMap map, MarkerOptions options) {
        this.map = map;
        position = options.position;
        title = options.title;
        snippet = options.snippet;
        icon = options.icon;
        zIndex = options.zIndex;
    }

    public LatLng getPosition() { return position; }

    public void setPosition(LatLng position) { this.position = position; }

    public String getTitle() { return title; }

    public void setTitle(String title) { this.title = title; }

    public String getSnippet() { return snippet; }

    public void setSnippet(String snippet) { this.snippet = snippet; }

    public void setIcon(BitmapDescriptor icon) { this.icon = icon; }

    public Object getTag() { return tag; }

    public void setTag(Object tag) { this.tag = tag; }

    /**
     * Only stored: nothing here reads it, whereas the SDK stops drawing a hidden marker.
     */
    public void setVisible(boolean visible) { this.visible = visible; }

    public void showInfoWindow() { map.showInfoWindow(this); }

    public boolean isInfoWindowShown() { return map.isInfoWindowShown(this); }

    public void remove() { map.remove(this); }
}
