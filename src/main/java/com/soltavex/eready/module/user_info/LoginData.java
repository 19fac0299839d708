/*
 * Gson-mapped user profile from a login reply, with the user's scooters as a nested ScootersData
 * array. Every field is public, so callers can read or write it directly as well as through the
 * accessors. Several accessors drop the u_ prefix, for example getAccount reads u_account. A key
 * missing from the JSON leaves its field null.
 */
package com.soltavex.eready.module.user_info;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class  LoginData implements Serializable {

    @SerializedName("u_id")
    public String u_id; // 使用者id
    @SerializedName("u_account")
    public String u_account; // 使用者帳號
    @SerializedName("u_nickname")
    public String u_nickname; // 使用者暱稱
    @SerializedName("u_name")
    public String u_name; // 使用者姓名
    @SerializedName("u_email")
    public String u_email; // 使用者信箱
    @SerializedName("u_phone")
    public String u_phone; // 使用者電話
    @SerializedName("u_gender")
    public String u_gender; // 使用者性別
    @SerializedName("u_birthday")
    public String u_birthday; // 使用者生日
    @SerializedName("u_device_id")
    public String u_device_id; // 使用者裝置ID
    @SerializedName("u_firebase_id")
    public String u_firebase_id; // 推播清息用id
    @SerializedName("u_login_token")
    public String u_login_token; // 推撥登入token
    @SerializedName("u_image")
    public String u_image; // 使用者圖像
    /**
     * Null when the reply has no scooters key; an empty JSON array gives a zero-length array
     * instead.
     */
    @SerializedName("scooters")
    public ScootersData[] scooters;


    public String getU_nickname() {
        return u_nickname;
    }

    public void setU_nickname(String u_nickname) {
        this.u_nickname = u_nickname;
    }

    public String getU_id() {
        return u_id;
    }

    public void setU_id(String u_id) {
        this.u_id = u_id;
    }

    public String getAccount() {
        return u_account;
    }

    public void setAccount(String u_account) {
        this.u_account = u_account;
    }

    public String getName() {
        return u_name;
    }

    public void setName(String u_name) {
        this.u_name = u_name;
    }

    public String getEmail() {
        return u_email;
    }

    public void setEmail(String u_email) {
        this.u_email = u_email;
    }

    /**
     * Has no setter, but u_image can still be changed through the public field.
     */
    public String getU_image() {
        return u_image;
    }

    public String getPhone() {
        return u_phone;
    }

    public void setPhone(String u_phone) {
        this.u_phone = u_phone;
    }

    public String getGender() {
        return u_gender;
    }

    public void setGender(String u_gender) {
        this.u_gender = u_gender;
    }

    public String getBirthday() {
        return u_birthday;
    }

    public void setBirthday(String u_birthday) {
        this.u_birthday = u_birthday;
    }

    public String getDevice_id() {
        return u_device_id;
    }

    public void setDevice_id(String u_device_id) {
        this.u_device_id = u_device_id;
    }

    public String getFirebase_id() {
        return u_firebase_id;
    }

    /**
     * Takes an int and stores its decimal text, so setFirebase_id(42) leaves u_firebase_id as
     * "42". A non-numeric id cannot be set here, only by writing the public field.
     */
    public void setFirebase_id(int firebase_id) {
        this.u_firebase_id = String.valueOf(firebase_id);
    }

    public String getLoginToken() {
        return u_login_token;
    }

    public void setLoginToken(String loginToken) {
        this.u_login_token = loginToken;
    }

    /**
     * Returns the stored array itself, so changes made to its elements are also seen through this
     * object.
     */
    public ScootersData[] getScooters() {
        return scooters;
    }

    public void setScooters(ScootersData[] scooters) {
        this.scooters = scooters;
    }
}
