/*
 * Gson-mapped reply with data, result and error_message strings; only data has a getter, so the
 * other two cannot be read here.
 */
package com.soltavex.eready.module.scooter_info;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class JWTResponse implements Serializable {
    @SerializedName("data")
    private String data;

    @SerializedName("result")
    private String result;

    @SerializedName("error_message")
    private String error_message;

    public String getData() {
        return data;
    }
}
