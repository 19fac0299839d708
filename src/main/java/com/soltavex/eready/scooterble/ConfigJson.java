package com.soltavex.eready.scooterble;

/**
 * Scooter settings that LoginFragment fills and stores under "key_preferences_config".
 */
public class ConfigJson {
    private static ConfigJson sInst;

    public String OEMServer;
    public String GalmetiaServer;
    public String ScooterId;
    public String ScooterMac;

    public static ConfigJson inst() {
        if (sInst == null) {
            sInst = new ConfigJson();
        }
        return sInst;
    }
}
