/*
 * Gson-mapped reply to a device logout. u_id and user_name are filled from JSON but have no
 * getters, so only the mgs text can be read.
 */
package com.soltavex.eready.module.user_info;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class DeviceLogoutData implements Serializable {

    @SerializedName("u_id")
    private String u_id;
    @SerializedName("user_name")
    private String user_name;
    @SerializedName("mgs")
    private String mgs; // 登出成功


    public String getMgs() {
        return mgs;
    }
}
