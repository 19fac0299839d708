/*
 * Gson-mapped result of a login check. It holds the user id, the push login token, the push flag
 * and the registration code, read from the JSON keys u_id, login_token, is_push and reg_id, and
 * exposes them only through getters.
 */
package com.soltavex.eready.module.user_info;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class CheckUserLoginData implements Serializable {

    @SerializedName("u_id")
    private String uId; // 使用者id
    @SerializedName("login_token")
    private String loginToken; // 推撥登入token
    @SerializedName("is_push")
    private String is_push; // 是否加入推撥
    @SerializedName("reg_id")
    private String reg_id; // 推撥訊息登入登記碼


    public String getuId() {
        return uId;
    }

    public String getLoginToken() {
        return loginToken;
    }

    public String getIs_push() {
        return is_push;
    }

    public String getReg_id() {
        return reg_id;
    }
}
