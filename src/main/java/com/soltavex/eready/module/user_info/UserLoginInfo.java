/*
 * Mutable in-memory record of the signed-in user: profile strings, a push token, a chosen
 * ScootersData and a flag for whether a scooter is selected. It is filled either through plain
 * setters or through the nested Builder, which wraps one new instance and hands it back from
 * build. Two private static helpers run AES/CBC/PKCS5Padding over byte arrays with an IV and key
 * supplied by the caller. Both return null on any failure.
 */
package com.soltavex.eready.module.user_info;

import java.io.Serializable;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * In-app holder for the signed-in user's profile, password hash (UserInfoManager.passwordHash) and
 * selected scooter. Serializing it writes every non-static field, including that hash.
 */
public class UserLoginInfo implements Serializable {

    /**
     * All fourteen strings start as null, because no constructor sets them; callers must fill them
     * before reading.
     */
    private String password, u_account, u_nickname, u_id, u_name, u_email, u_phone, u_gender, u_birthday, u_device_id, u_firebase_id, u_image, u_image_path, u_login_token;
    // 是否選中機車
    private boolean isSelectScooter = false;
    /**
     * Static, so every instance shares it and Java serialization does not write it.
     */
    private static final String KeyAES ="AES_KEY_PLACEHOLDER_000000000000";
    private static final String IvAES ="AES_IV_PLACEHOLD";

    /**
     * setScootersData stores the passed object itself, so later changes to that object show here.
     * Setting it does not change isSelectScooter, and setting the flag does not change it.
     */
    private ScootersData scootersData;


    public String getAccount() {
        return u_account;
    }

    public void setAccount(String u_account) {
        this.u_account = u_account;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getUserName() {
        return u_name;
    }

    public void setUserName(String u_name) {
        this.u_name = u_name;
    }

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

    public boolean getIsSelectScooter() {
        return isSelectScooter;
    }

    public void setIsSelectScooter(boolean isSelectScooter) {
        this.isSelectScooter = isSelectScooter;
    }

    public String getEmail() {
        return u_email;
    }

    public void setEmail(String u_email) {
        this.u_email = u_email;
    }

    public String getU_image() {
        return u_image;
    }

    public void setU_image(String u_image) {
        this.u_image = u_image;
    }

    public String getU_image_path() {
        return u_image_path;
    }

    public void setU_image_path(String u_image_path) {
        this.u_image_path = u_image_path;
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

    // 推播信息碼
    public String getFirebase_id() {
        return u_firebase_id;
    }

    /**
     * Unlike LoginData.setFirebase_id, this takes the id as a String and stores it unchanged.
     */
    public void setFirebase_id(String u_firebase_id) {
        this.u_firebase_id = u_firebase_id;
    }

    // 推撥登入token
    public String getLoginToken() {
        return u_login_token;
    }

    public void setLoginToken(String loginToken) {
        this.u_login_token = loginToken;
    }

    public ScootersData getScootersData() {
        return scootersData;
    }

    public void setScootersData(ScootersData scootersData) {
        this.scootersData = scootersData;
    }






    // AES 加密
    private static byte[] EncryptAES(byte[] private_Iv, byte[] private_Key, byte[] primitive) {
        try {
            // CBC needs a 16-byte IV. Any other length makes init throw, and the catch below turns
            // that into a null result.
            IvParameterSpec ivSpec = new IvParameterSpec(private_Iv);
            // AES accepts 16-, 24- or 32-byte keys; any other length fails at init and also yields
            // null.
            SecretKeySpec fileKeySpec = new SecretKeySpec(private_Key, "AES");

            // Encrypt
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            cipher.init(Cipher.ENCRYPT_MODE, fileKeySpec, ivSpec);
            // PKCS5 padding always adds 1 to 16 bytes, so a 20-byte input gives 32 bytes of
            // ciphertext and a 16-byte input also gives 32.
            return cipher.doFinal(primitive);
        } catch (Exception e) {
            // Every failure, including a null argument, ends here with null, so callers cannot
            // tell what caused it.
            return null;
        }
    }

    // AES 解密
    private static byte[] DecryptAES(byte[] private_Iv, byte[] private_Key, byte[] encrypted) {
        try {
            IvParameterSpec ivSpec = new IvParameterSpec(private_Iv);
            SecretKeySpec fileKeySpec = new SecretKeySpec(private_Key, "AES");

            // Decrypt
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            cipher.init(Cipher.DECRYPT_MODE, fileKeySpec, ivSpec);
            // The ciphertext length must be a multiple of 16 and the padding must check out;
            // otherwise doFinal throws and null is returned. A wrong IV with the right key changes
            // only the first 16 bytes of plaintext and may go undetected.
            return cipher.doFinal(encrypted);
        } catch (Exception e) {
            return null;
        }
    }


    /**
     * 製作該類別的建造者
     */
    public static class Builder {
        private UserLoginInfo mUserLoginInfo;

        /**
         * The field is still null when the constructor runs, so each Builder gets its own new
         * UserLoginInfo.
         */
        public Builder() {
            if (mUserLoginInfo == null)
                mUserLoginInfo = new UserLoginInfo();
        }

        /**
         * Returns the wrapped instance itself, not a copy. Setter calls on this Builder after
         * build still change the returned object, and calling build twice gives the same object.
         */
        public UserLoginInfo build() {
            return mUserLoginInfo;
        }

        /**
         * Builder setters return this so that calls can be chained. Only seven fields can be set
         * this way; the rest need the instance setters after build.
         */
        public Builder setUserName(String userName) {
            mUserLoginInfo.setUserName(userName);
            return this;
        }

        public Builder setPassword(String pwd) {
            mUserLoginInfo.setPassword(pwd);
            return this;
        }

        public Builder setGender(String sex){
            mUserLoginInfo.setGender(sex);
            return this;
        }

        public Builder setEmail(String email){
            mUserLoginInfo.setEmail(email);
            return this;
        }

        public Builder setBirthday(String birthday){
            mUserLoginInfo.setBirthday(birthday);
            return this;
        }

        public Builder setLoginToken(String loginToken) {
            mUserLoginInfo.setLoginToken(loginToken);
            return this;
        }

        public Builder setAccount(String account) {
            mUserLoginInfo.setAccount(account);
            return this;
        }
    }
}
