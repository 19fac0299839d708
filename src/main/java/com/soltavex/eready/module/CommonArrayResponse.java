package com.soltavex.eready.module;

import com.google.gson.JsonArray;
import com.google.gson.annotations.SerializedName;

/**
 * Reply envelope with a JSON array as data; result is "true" or "false".
 */
public class CommonArrayResponse {
    @SerializedName("result")
    private String result;
    @SerializedName("error_message")
    private String error_message;
    @SerializedName("data")
    private JsonArray data;

    public String getResult() {
        return result;
    }

    public String getErrorMessage() {
        return error_message;
    }

    public JsonArray getData() {
        return data;
    }
}
