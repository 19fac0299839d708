/*
 * Gson-mapped point data with four PointInfo arrays under the keys distributor, call, charging and
 * view, plus an info object. A key missing from the JSON leaves its field null, and each getter
 * returns the held array itself.
 */
package com.soltavex.eready.module.point;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class PointData implements Serializable {
    @SerializedName("distributor")
    private PointInfo[] distributor;

    @SerializedName("call")
    private PointInfo[] call;

    @SerializedName("charging")
    private PointInfo[] charging;

    @SerializedName("info")
    private PointInfoData info;

    @SerializedName("view")
    private PointInfo[] view;

    public PointInfo[] getDistributor() {
        return distributor;
    }

    public PointInfo[] getCall() {
        return this.call;
    }

    public PointInfo[] getCharging() {
        return this.charging;
    }

    public PointInfoData getInfo() {
        return info;
    }

    public PointInfo[] getView() {
        return this.view;
    }
}
