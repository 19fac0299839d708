package com.soltavex.eready.module.geo_fence;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * A message shown on entering a geofence. The id is the notification id; infoKey
 * ("geofenceId_triggerId") is set by GeoFenceInfo.
 */
public class GeoFenceTrigger implements Serializable {
    @SerializedName("id")
    private int id;
    @SerializedName("title")
    private String title;
    @SerializedName("desc")
    private String desc;
    String infoKey;

    public int getId() {
        return id;
    }

    public String getInfoKey() {
        return infoKey;
    }

    public String getTitle() {
        return title;
    }

    public String getDesc() {
        return desc;
    }
}
