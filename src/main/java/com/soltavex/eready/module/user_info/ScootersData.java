/*
 * Gson-mapped description of one scooter, filled from one element of the scooters array in a login
 * reply. Almost every value is kept as a String, including mileage, dates, coordinates and the
 * enabled flags, so callers must parse them; only registered is a boolean. Only some fields have
 * setters. The rest are written only by Gson's reflective fill.
 */
package com.soltavex.eready.module.user_info;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class ScootersData implements Serializable {

    @SerializedName("s_id")
    private String s_id; // 登入機車ID
    @SerializedName("s_vin")
    private String s_vin; // 登入機車vin
    @SerializedName("s_mac")
    private String s_mac; // 機車Mac
    /**
     * A primitive boolean, so a missing registered key reads as false rather than null.
     */
    @SerializedName("registered")
    private boolean registered; // 機車註冊狀態
    @SerializedName("s_custom_name")
    private String s_custom_name; // 登入機車客戶自定義名稱
    @SerializedName("s_licence_plate")
    private String s_licence_plate; // 登入機車牌（縣/市）
    @SerializedName("s_mileage")
    private String s_mileage; // 登入機車里程數
    @SerializedName("s_factory_date")
    private String s_factory_date; // 登入機車出廠日期
    @SerializedName("s_buy_date")
    private String s_buy_date; // 登入機車購買日期
    @SerializedName("s_sell_date")
    private String s_sell_date; // 登入機車銷售日期
    @SerializedName("s_motor_code")
    private String s_motor_code; // 登入機車馬達號碼
    /**
     * Serialized under s_fram_code while its getter is named getS_frame_code, so searching for
     * only one of the two names misses the other.
     */
    @SerializedName("s_fram_code")
    private String s_fram_code; // 登入機車頭號
    /**
     * Text rather than a boolean; its setter stores whatever string it is given without checking
     * it.
     */
    @SerializedName("s_tpms_enabled")
    private String s_tpms_enabled; // 登入機車TPMS啟用狀態
    @SerializedName("s_goc_enabled")
    private String s_goc_enabled; // 登入機車智能保養啟用狀態
    @SerializedName("s_update_date")
    private String s_update_date; // 資料更新日期
    /**
     * Kept as sent, so callers must parse it before comparing versions.
     */
    @SerializedName("st_ver")
    private String st_ver; // 硬體驅動程式版本
    @SerializedName("st_url_word")
    private String st_url_word; // 預留用
    @SerializedName("st_manual_url")
    private String st_manual_url; // 預留用
    /**
     * The sc_ fields have getters only, so after Gson fills them they keep their parsed values.
     */
    @SerializedName("sc_color")
    private String sc_color; //車身顏色
    @SerializedName("sc_code")
    private String sc_code; // 車型代碼
    @SerializedName("sc_image")
    private String sc_image; // 車型圖片
    @SerializedName("driver")
    private String driver;
    @SerializedName("s_driven")
    private String s_driven; // 行駛距離
    /**
     * Coordinates arrive as strings and need parsing, for example with Double.parseDouble, before
     * use. A missing key leaves null, which that parse rejects with an exception.
     */
    @SerializedName("last_lat")
    private String last_lat; // 機車最新緯度
    @SerializedName("last_lng")
    private String last_lng; // 機車最新經度


    public String getLast_lat() {
        return last_lat;
    }

    public String getLast_lng() {
        return last_lng;
    }

    public String getDriver() {
        return driver;
    }

    public boolean getRegistered() {
        return registered;
    }

    public String getS_id() {
        return s_id;
    }

    /**
     * Setters change a single field in place. An element shared through LoginData.getScooters is
     * changed for every holder of that array.
     */
    public void setS_id(String s_id) {
        this.s_id = s_id;
    }

    public String getS_vin() {
        return s_vin;
    }

    public void setS_vin(String s_vin) {
        this.s_vin = s_vin;
    }

    public String getS_mac() {
        return s_mac;
    }

    public void setS_mac(String s_mac) {
        this.s_mac = s_mac;
    }

    public String getS_custom_name() {
        return s_custom_name;
    }

    public void setS_custom_name(String s_custom_name) {
        this.s_custom_name = s_custom_name;
    }

    public String getS_licence_plate() {
        return s_licence_plate;
    }

    public void setS_licence_plate(String s_licence_plate) {
        this.s_licence_plate = s_licence_plate;
    }

    /**
     * Returned as received; no numeric conversion happens here.
     */
    public String getS_mileage() {
        return s_mileage;
    }

    public String getS_factory_date() {
        return s_factory_date;
    }

    public String getS_buy_date() {
        return s_buy_date;
    }

    public String getS_sell_date() {
        return s_sell_date;
    }

    public String getS_motor_code() {
        return s_motor_code;
    }

    public String getS_frame_code() {
        return s_fram_code;
    }

    public String getS_tpms_enabled() {
        return s_tpms_enabled;
    }

    public void setS_tpms_enabled(String s_tpms_enabled) {
        this.s_tpms_enabled = s_tpms_enabled;
    }

    public String getS_goc_enabled() {
        return s_goc_enabled;
    }

    public void setS_goc_enabled(String s_goc_enabled) {
        this.s_goc_enabled = s_goc_enabled;
    }

    public String getSt_ver() {
        return st_ver;
    }

    public void setSt_ver(String st_ver) {
        this.st_ver = st_ver;
    }

    public String getSt_url_word() {
        return st_url_word;
    }

    public String getSt_manual_url() {
        return st_manual_url;
    }

    public String getSc_color() {
        return sc_color;
    }

    public String getSc_code() {
        return sc_code;
    }

    public String getSc_image() {
        return sc_image;
    }
}
