/*
 * Gson-mapped reply to an unregister request, exposing only the text under its unregister key.
 */
package com.soltavex.eready.module.user_info;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class UnregisterData implements Serializable {

    @SerializedName("unregister")
    private String unregister; // 解除註冊成功

    public String getUnregister() {
        return unregister;
    }
}
