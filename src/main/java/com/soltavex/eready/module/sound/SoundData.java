/*
 * Gson-mapped sound entry with title, MP3 path, creation timestamp and enabled flag. All four
 * arrive as strings, so this class parses neither the timestamp nor the flag, and callers must
 * interpret them.
 */
package com.soltavex.eready.module.sound;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class SoundData implements Serializable {
    @SerializedName("se_create_timestamp")
    private String se_create_timestamp;

    @SerializedName("se_enabled")
    private String se_enabled;

    @SerializedName("se_mp3_path")
    private String se_mp3_path;

    @SerializedName("se_title")
    private String se_title;

    public String getSe_title() {
        return se_title;
    }

    public String getSe_mp3_path() {
        return se_mp3_path;
    }

    public String getSe_create_timestamp() {
        return se_create_timestamp;
    }

    public String getSe_enabled() {
        return se_enabled;
    }
}
