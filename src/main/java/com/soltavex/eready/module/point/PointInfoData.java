/*
 * Info part of PointData, with one string for each of the four keys PointData uses for its arrays.
 * A field stays null when its key is absent, and values are returned as given, never parsed.
 */
package com.soltavex.eready.module.point;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class PointInfoData implements Serializable {
    @SerializedName("distributor")
    private String distributor;

    @SerializedName("call")
    private String call;

    @SerializedName("charging")
    private String charging;

    @SerializedName("view")
    private String view;

    public String getDistributor() {
        return distributor;
    }

    public String getCall() {
        return this.call;
    }

    public String getCharging() {
        return this.charging;
    }

    public String getView() {
        return this.view;
    }
}
