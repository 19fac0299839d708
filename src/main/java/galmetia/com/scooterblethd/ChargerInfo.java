/*
 * Holds the decoded state of two charger replies: status (3004) and charging info (3003). Both are
 * parsed from little-endian byte arrays and turned back into JSON strings. Each parse overwrites
 * fields in reading order, so a short array can leave some fields new and others stale.
 */
package galmetia.com.scooterblethd;

import com.google.common.io.LittleEndianDataInputStream;

import java.io.ByteArrayInputStream;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.json.JSONObject;

public class ChargerInfo {
    // charger status 3004
    protected int status = -1;
    /**
     * -1 marks a field not yet parsed, and isChargerReady treats it as not ready.
     */
    protected int chargerDetect = -1;
    protected int trunkState = -1;

    protected String toChargerStatusJson() {
        try {
            JSONObject data = new JSONObject();
            data.put("ChargerDetect", chargerDetect);
            data.put("ChargerTrunkState", trunkState);
            LogUtil.logInfo("ChargerStatus:" + status + "," + chargerDetect + "," + trunkState);
            return data.toString();
        } catch (Exception ex) {
            LogUtil.logError("getChargerStatus:" + ex + "," + LogUtil.stackTraceToString(ex));
        }

        return "";
    }

    /**
     * Reads status, detect and trunk state from the first three bytes as signed bytes, so 0xFF
     * becomes -1. Fewer bytes throw EOFException, which is caught and returns false.
     */
    protected boolean parseChargerStatus(byte[] datas) {
        boolean ret = false;

        try {
            ByteArrayInputStream bais = new ByteArrayInputStream(datas);
            LittleEndianDataInputStream in = new LittleEndianDataInputStream(bais);
            status = in.readByte();
            chargerDetect = in.readByte();
            trunkState = in.readByte();
            ret = true;
        } catch (Exception e) {
            LogUtil.logError("[ChargerCmdUtil] parseDatas:" + e + "," + LogUtil.stackTraceToString(e));
        }
        return ret;
    }

    /**
     * Ready only when a charger is detected (1), the trunk state is 0 and status is 1 or 4. For
     * example, status/detect/trunk 1/1/0 is ready and 2/1/0 is not.
     */
    protected boolean isChargerReady() {
        boolean ret = false;
        if (chargerDetect != 1)         return ret;
        if (trunkState != 0)            return ret;
        if (status == 1)                return true;
        if (status == 4)                return true;
        return false;
    }
    // end for charger status 3004

    // charging info 3003
    protected int batteryCapacity = 0;              // percentage
    protected int detailBatteryCapacity = 0;        // percentage
    protected int chargingStatus = 0;
    protected int extraValue = 0;
    protected int errorCount = 0;
    protected int lastErrType = 0;
    protected int lastErrCode = 0;
    protected DateTime errTime = null;

    protected String toChargingInfoJson() {
        try {
            JSONObject data = new JSONObject();
            // Reports the larger of the two capacities, so 25 and 28 give 28. LowCapacity repeats
            // that value when it is 30 or less and is 0 above that: 28 yields 28, and 31 yields 0.
            int capInt = Math.max(batteryCapacity, detailBatteryCapacity);
            data.put("ScooterBatteryLevel", BatteryStatus.getCapacityLevel(capInt));
            if (capInt <= 30) {
                data.put("LowCapacity", capInt);
            } else {
                data.put("LowCapacity", 0);
            }
            data.put("ChargingStatus", chargingStatus);
            data.put("ErrorCount", errorCount);
            data.put("LastErrType", lastErrType);
            data.put("LastErrCode", lastErrCode);
            data.put("ErrTime", errTime);
            return data.toString();
        } catch (Exception ex) {
            LogUtil.logError("getChargingInfo:" + ex + "," + LogUtil.stackTraceToString(ex));
        }

        return "";
    }

    /**
     * Layout: byte 0 capacity, 1 detailed capacity, 2 charging status, 3–4 extra value, 5 error
     * count, 6 error type, 7 error code, 8–11 error time. Multi-byte fields are little-endian.
     * Failures are only logged.
     */
    protected void parseChargingInfo(byte[] datas) {

        try {
            ByteArrayInputStream bais = new ByteArrayInputStream(datas);
            LittleEndianDataInputStream in = new LittleEndianDataInputStream(bais);
            batteryCapacity = in.readByte();
            detailBatteryCapacity = in.readByte();
            chargingStatus = in.readByte();

            byte[] bReserve = new byte[2];
            in.read(bReserve);
            // Little-endian 16-bit value: bytes 0x34, 0x12 give 0x1234 = 4660.
            int tmpValue = (bReserve[1] &0xFF);
            tmpValue = tmpValue << 8;
            tmpValue += (bReserve[0] & 0xFF);
            extraValue = tmpValue;

            errorCount = in.readByte();
            lastErrType = in.readByte();
            lastErrCode = in.readByte();

            byte[] bErrTime = new byte[4];
            in.read(bErrTime);
            // Seconds since the Unix epoch, little-endian. Bytes 0x3C, 0, 0, 0 give 60 s, stored
            // as 60000 ms in UTC.
            int seconds= 0;
            seconds += bErrTime[0] &0xFF;
            seconds += (bErrTime[1] & 0xFF) * 256;
            seconds += (bErrTime[2] & 0xFF) * 65536;
            seconds += (bErrTime[3] & 0xFF) * 16777216;
            long milis = seconds * 1000L;
            errTime = new DateTime(milis, DateTimeZone.UTC);
        } catch (Exception ex) {
            LogUtil.logError("parseChargingInfo:" + ex + "," + LogUtil.stackTraceToString(ex));
        }
    }

    // end for charging info 3003
}
