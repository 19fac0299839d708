package com.soltavex.eready.module;

import com.google.gson.JsonElement;
import com.google.gson.annotations.SerializedName;

/**
 * Reply envelope with a JSON object as data; result is "true" or "false".
 */
public class CommonResponse {
    @SerializedName("result")
    private String result;
    @SerializedName("error_message")
    private String error_message;
    @SerializedName("data")
    private JsonElement data;

    public String getResult() {
        return result;
    }

    public String getErrorMessage() {
        return error_message;
    }

    public JsonElement getData() {
        return data;
    }
}
