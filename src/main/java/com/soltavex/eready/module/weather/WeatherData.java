/*
 * Gson data holder whose fields all stay as the strings sent, temperatures and rain rate included,
 * so a reader must parse them.
 */
package com.soltavex.eready.module.weather;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * One place's weather in the weather_data reply; nothing reads it yet.
 */
public class WeatherData implements Serializable {
    @SerializedName("location")
    private String location;
    @SerializedName("date")
    private String date;
    @SerializedName("weather")
    private String weather;
    @SerializedName("temp_high")
    private String temp_high;
    @SerializedName("temp_low")
    private String temp_low;
    @SerializedName("rain_rate")
    private String rain_rate;
}
