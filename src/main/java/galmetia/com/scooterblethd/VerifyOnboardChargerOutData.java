/*
 * Data part of a successful charger-verification reply, read by Gson from the reply body.
 */
package galmetia.com.scooterblethd;

import com.google.gson.annotations.Expose;

import java.util.UUID;

public class VerifyOnboardChargerOutData {
    @Expose
    public byte[] EncryptedNumB;
    @Expose
    public byte[] EncryptedData;
    @Expose
    public UUID ChargingId;
}
