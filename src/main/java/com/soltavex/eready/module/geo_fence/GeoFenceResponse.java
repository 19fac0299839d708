/*
 * Gson fills each field by its SerializedName, and GeoFenceManager turns each instance into a
 * circular Play services geofence and a GeoFenceInfo.
 */
package com.soltavex.eready.module.geo_fence;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * One geofence of the get_geofence reply: a circle (radius in metres) and its triggers.
 */
public class GeoFenceResponse implements Serializable {
    @SerializedName("id")
    private String id;
    @SerializedName("title")
    private String title;
    @SerializedName("lat")
    private double lat;
    @SerializedName("lng")
    private double lng;
    /**
     * Passed unchanged to setCircularRegion; if the reply omits it, Gson leaves it at 0.
     */
    @SerializedName("radius")
    private float radius;
    /**
     * Null when the reply omits it, and GeoFenceInfo checks for that before keying triggers.
     */
    @SerializedName("triggers")
    private GeoFenceTrigger[] triggers;

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public double getLat() {
        return lat;
    }

    public double getLng() {
        return lng;
    }

    public float getRadius() {
        return radius;
    }

    public GeoFenceTrigger[] getTriggers() {
        return triggers;
    }
}
