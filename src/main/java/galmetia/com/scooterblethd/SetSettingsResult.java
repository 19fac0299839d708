package galmetia.com.scooterblethd;

/**
 * Sound-pattern progress: index of the pattern just answered, out of count.
 */
public class SetSettingsResult {
    public int index;
    public int count;
}
