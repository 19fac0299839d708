package com.soltavex.eready.scooterble;

import android.content.Context;
import android.util.Log;

import com.soltavex.eready.module.user_info.UserLoginInfo;
import com.soltavex.eready.tool.PreferencesTools;

/**
 * Scooter settings for DemoService: the ConfigJson stored by LoginFragment (else the one in
 * memory, else DefScooterId/DefScooterMac) and the stored login token. The system property
 * "eready.server", when set, replaces both server addresses.
 */
public class Config {
    public static String DefScooterId = "";
    public static String DefScooterMac = "";

    private static Config sInst;

    public byte[] mKeyDevice = null;

    public static Config Inst() {
        if (sInst == null) {
            sInst = new Config();
        }
        return sInst;
    }

    public void setKeyDevice(byte[] keyDevice) {
        mKeyDevice = keyDevice;
    }

    public String OemSever() {
        String server = System.getProperty("eready.server");
        return server != null ? server : json().OEMServer;
    }

    public String GalmetiaServer() {
        String server = System.getProperty("eready.server");
        return server != null ? server : json().GalmetiaServer;
    }

    public String ScooterId() {
        String id = json().ScooterId;
        return id != null ? id : DefScooterId;
    }

    public String ScooterMac() {
        String mac = json().ScooterMac;
        return mac != null ? mac : DefScooterMac;
    }

    /**
     * The login token of the stored user, or null when nobody is logged in.
     */
    public String AuthorizationToken() {
        UserLoginInfo info = PreferencesTools.getInstance().getProperty(context(), "key_preferences_user_login_info", UserLoginInfo.class);
        return info != null ? info.getLoginToken() : null;
    }

    private ConfigJson json() {
        ConfigJson stored = PreferencesTools.getInstance().getProperty(context(), "key_preferences_config", ConfigJson.class);
        return stored != null ? stored : ConfigJson.inst();
    }

    /**
     * Callers hold no context, so the application's is taken from the process.
     */
    private static Context context() {
        try {
            return (Context) Class.forName("android.app.ActivityThread").getMethod("currentApplication").invoke(null);
        } catch (Exception e) {
            Log.e("ER_LOG", "Config context: " + e);
            return null;
        }
    }
}
