package com.soltavex.eready.module;

/**
 * EventBus event: type 1 carries a Location, 4 a geofence notice, 12 a saved profile.
 */
public class OmniEvent {
    public final int type;
    public final Object obj;

    public OmniEvent(int type, Object obj) {
        this.type = type;
        this.obj = obj;
    }
}
