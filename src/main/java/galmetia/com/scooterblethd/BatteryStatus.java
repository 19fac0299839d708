package galmetia.com.scooterblethd;

import org.json.JSONObject;

import java.util.UUID;

/**
 * One battery of a battery reply (1000/1100): its id and its charge in percent.
 */
public class BatteryStatus {
    protected int capacity;
    protected int batteryLevel;
    protected UUID uuid;

    /**
     * Id and level in bars; the detailed form (1100) adds the exact percentage.
     */
    protected String toJsonString(boolean detail) {
        try {
            JSONObject data = new JSONObject();
            data.put("Id", String.valueOf(uuid));
            data.put("Level", getCapacityLevel(batteryLevel));
            if (detail) {
                data.put("Capacity", batteryLevel);
            }
            return data.toString();
        } catch (Exception ex) {
            LogUtil.logError("BatteryStatus toJsonString:" + ex + "," + LogUtil.stackTraceToString(ex));
        }
        return "";
    }

    /**
     * Percentage to bars 0..5: 0 or less gives 0, 1-20 gives 1, ..., 81-100 gives 5.
     */
    protected static int getCapacityLevel(int percent) {
        if (percent <= 0) {
            return 0;
        }
        return (percent + 19) / 20;
    }
}
