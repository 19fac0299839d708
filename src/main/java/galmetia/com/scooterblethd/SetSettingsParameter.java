package galmetia.com.scooterblethd;

import java.util.UUID;

/**
 * One sound pattern for setting 2128: its id, its data and a 32-byte signature.
 */
public class SetSettingsParameter {
    public UUID id;
    public byte[] data;
    public byte[] signature;
}
