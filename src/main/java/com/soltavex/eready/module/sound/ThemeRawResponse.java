/*
 * Gson-mapped reply pairing a SignatureData under data with a RawData under file; result and
 * error_message are read from JSON but have no getters.
 */
package com.soltavex.eready.module.sound;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class ThemeRawResponse implements Serializable {
    @SerializedName("data")
    private SignatureData data;

    @SerializedName("file")
    private RawData file;

    @SerializedName("result")
    private String result;

    @SerializedName("error_message")
    private String error_message;

    public SignatureData getData() {
        return data;
    }

    public RawData getFile() {
        return file;
    }
}
