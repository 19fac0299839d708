package galmetia.com.scooterblethd;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.json.JSONObject;

/**
 * Turns one scooter error (type, code, UTC seconds) into the JSON text the callbacks carry.
 */
public class ScooterErrorCode {
    protected static String toErrorString(byte type, byte code, long time) {
        try {
            JSONObject data = new JSONObject();
            data.put("ErrType", type & 0xFF);
            data.put("ErrCode", code & 0xFF);
            data.put("ErrTime", new DateTime(time * 1000L, DateTimeZone.UTC).toString());
            return data.toString();
        } catch (Exception ex) {
            LogUtil.logError("toErrorString:" + ex + "," + LogUtil.stackTraceToString(ex));
        }
        return "";
    }
}
