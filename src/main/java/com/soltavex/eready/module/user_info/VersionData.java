/*
 * Gson-mapped app version entry: an integer version number and the app name. A missing app_version
 * key leaves 0 because the field is a primitive int.
 */
package com.soltavex.eready.module.user_info;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class VersionData implements Serializable {

    @SerializedName("app_version")
    private int app_version;
    @SerializedName("app_name")
    private String app_name;

    public String getApp_name() {
        return app_name;
    }

    public int getApp_version() {
        return app_version;
    }
}
