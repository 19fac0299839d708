/*
 * Gson-mapped envelope of a login reply: a result string, an error message and a LoginData payload
 * under data. Each getter returns null when its key is absent.
 */
package com.soltavex.eready.module.user_info;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class LoginResponse implements Serializable {

    @SerializedName("result")
    private String result;
    @SerializedName("error_message")
    private String errorMessage;
    @SerializedName("data")
    private LoginData data;

    public String getResult() {
        return result;
    }

    public String getErrorMessage() {
        return errorMessage;
    }

    public LoginData getData() {
        return data;
    }
}
