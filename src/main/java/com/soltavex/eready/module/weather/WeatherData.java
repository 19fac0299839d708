package com.soltavex.eready.module.weather;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * One place's weather in the weather_data reply; nothing reads it yet.
 */
public class WeatherData implements Serializable {
    @SerializedName("location")
    private String location;
    @SerializedName("weather")
    private String weather;
    @SerializedName("temperature")
    private String temperature;
    @SerializedName("rain_probability")
    private String rain_probability;
}
