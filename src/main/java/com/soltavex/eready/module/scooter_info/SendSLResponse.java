package com.soltavex.eready.module.scooter_info;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * Whole reply to send_scooter_location; nothing reads it yet.
 */
public class SendSLResponse implements Serializable {
    @SerializedName("result")
    private String result;

    @SerializedName("error_message")
    private String error_message;
}
