/*
 * Logging helpers. Only logError writes output, to logcat under tag SctBle with the thread id
 * appended. logInfo, logDebug, flushLog and init have empty bodies, so calls to them have no
 * effect.
 */
package galmetia.com.scooterblethd;

import android.util.Log;

import java.io.PrintWriter;
import java.io.StringWriter;

public class LogUtil {
    /**
     * Returns null for a null throwable, and also null if printing the trace fails.
     */
    protected static String stackTraceToString(Throwable tr) {
        String result = null;

        if (null == tr) {
            return result;
        }

        try {
            StringWriter sw = new StringWriter();
            PrintWriter pw = new PrintWriter(sw);
            tr.printStackTrace(pw);
            result = sw.toString();
        } catch (Exception e) {
            e.printStackTrace();
        } catch (Error e) {
            e.printStackTrace();
        }

        return result;
    }

    /**
     * Hex dump capped at 80 bytes, while the prefix still shows the full length. A 100-byte array
     * prints arr[100]= followed by 80 comma-separated pairs.
     */
    protected static String bytesToHex(byte[] arr) {
        if (null == arr) {
            return "null(param is null)";
        }

        // dump at most 80 bytes
        String result = "arr[" + arr.length + "]=";
        for (int i = 0; i < arr.length & i < 80; i++) {
            if (i > 0) {
                result += ",";
            }

            result += String.format("%02X", arr[i]);
        }

        return result;
    }

    protected static void logError(String log) {
        String tid = "[" + Thread.currentThread().getId() + "]";
        Log.e("SctBle", log + tid);
    }

    protected static void logInfo(String log) {
    }

    protected static void logDebug(String log) {
    }

    protected static void flushLog() {
    }

    protected static void init() {
    }

}
