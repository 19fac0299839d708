package com.soltavex.eready.module.point;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * One point of a PointData category; nothing reads its fields yet.
 */
public class PointInfo implements Serializable {
    @SerializedName("p_id")
    private String p_id;
    @SerializedName("p_name")
    private String p_name;
    @SerializedName("p_address")
    private String p_address;
    @SerializedName("p_phone")
    private String p_phone;
    @SerializedName("p_lat")
    private String p_lat;
    @SerializedName("p_lng")
    private String p_lng;
}
