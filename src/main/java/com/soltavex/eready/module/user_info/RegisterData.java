/*
 * Gson-mapped registration reply exposing the text found under its register key.
 */
package com.soltavex.eready.module.user_info;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class RegisterData implements Serializable {

    @SerializedName("register")
    private String register; // 註冊訊息

    public String getRegister() {
        return register;
    }
}
