// Stands in for the Google Maps SDK (play-services-maps, which needs Google Play services); written from its callers.
package com.google.android.gms.maps;

public final class UiSettings {
    private boolean zoomControls = true, mapToolbar = true, compass = true;

    public boolean isZoomControlsEnabled() { return zoomControls; }

    public void setZoomControlsEnabled(boolean enabled) { zoomControls = enabled; }

    public boolean isMapToolbarEnabled() { return mapToolbar; }

    public void setMapToolbarEnabled(boolean enabled) { mapToolbar = enabled; }

    public boolean isCompassEnabled() { return compass; }

    public void setCompassEnabled(boolean enabled) { compass = enabled; }
}
