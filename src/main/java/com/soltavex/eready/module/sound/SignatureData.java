/*
 * Gson-mapped set of nine strings keyed by the same event names as RawData, from On through
 * RemoteUnlock. ThemeRawResponse reads it from its data key, so each event has one value here and
 * one in RawData.
 */
package com.soltavex.eready.module.sound;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class SignatureData implements Serializable {
    @SerializedName("On")
    private String On;

    @SerializedName("Off")
    private String Off;

    @SerializedName("TurnSignal")
    private String TurnSignal;

    @SerializedName("KickStandUp")
    private String KickStandUp;

    @SerializedName("KickStandDown")
    private String KickStandDown;

    @SerializedName("TrunkOpen")
    private String TrunkOpen;

    @SerializedName("TrunkClose")
    private String TrunkClose;

    @SerializedName("RemoteLock")
    private String RemoteLock;

    @SerializedName("RemoteUnlock")
    private String RemoteUnlock;

    /**
     * Getters follow alphabetical order, not field order; each returns its field unchanged, or
     * null when the JSON lacked that key.
     */
    public String getKickStandDown() {
        return KickStandDown;
    }

    public String getKickStandUp() {
        return KickStandUp;
    }

    public String getOff() {
        return Off;
    }

    public String getOn() {
        return On;
    }

    public String getRemoteLock() {
        return RemoteLock;
    }

    public String getRemoteUnlock() {
        return RemoteUnlock;
    }

    public String getTrunkClose() {
        return TrunkClose;
    }

    public String getTrunkOpen() {
        return TrunkOpen;
    }

    public String getTurnSignal() {
        return TurnSignal;
    }
}
