/*
 * Gson-mapped logout reply carrying only the text under its logout key.
 */
package com.soltavex.eready.module.user_info;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class LogoutData implements Serializable {

    @SerializedName("logout")
    private String logout; // 登出成功

    public String getLogout() {
        return logout;
    }
}
