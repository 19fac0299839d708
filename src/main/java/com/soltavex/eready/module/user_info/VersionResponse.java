/*
 * Gson-mapped version check reply holding one VersionData per platform, under the ios and android
 * keys. An absent key makes that getter return null.
 */
package com.soltavex.eready.module.user_info;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class VersionResponse implements Serializable {

    @SerializedName("ios")
    private VersionData ios;
    @SerializedName("android")
    private VersionData android;



    public VersionData getIos() {
        return ios;
    }

    public VersionData getAndroid() {
        return android;
    }
}
