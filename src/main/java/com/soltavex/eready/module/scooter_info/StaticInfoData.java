/*
 * Holds the c_mount_percent value from JSON as a string, so any numeric use must parse it.
 */
package com.soltavex.eready.module.scooter_info;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class StaticInfoData implements Serializable {
    @SerializedName("c_mount_percent")
    private String c_mount_percent;

    public String getC_mount_percent() {
        return c_mount_percent;
    }
}
