/*
 * Small shared helpers: dp-to-pixel conversion, formatting of backend times given in seconds, and
 * the small icon for notifications.
 */
package com.soltavex.eready.tool;

import android.content.Context;

import com.soltavex.eready.R;

import java.text.SimpleDateFormat;
import java.util.Date;

public class Tools {
    private static Tools sTools;

    public static Tools getInstance() {
        if (sTools == null) {
            sTools = new Tools();
        }
        return sTools;
    }

    public int dpToIntPx(Context context, float dp) {
        // Multiplies dp by the screen density and rounds to the nearest pixel; 16 dp at density
        // 2.625, for example, gives 42.
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }

    /**
     * The backend sends times in seconds (cycle_start_time), shown as "yyyy/MM".
     */
    public String getMonthString(long seconds) {
        // Seconds are multiplied by 1000 because Date takes milliseconds. The device's default
        // time zone decides which month is shown.
        return new SimpleDateFormat("yyyy/MM").format(new Date(seconds * 1000));
    }

    /**
     * snap_time in seconds, shown as "yyyy/MM/dd".
     */
    public String getDateString(long seconds) {
        return new SimpleDateFormat("yyyy/MM/dd").format(new Date(seconds * 1000));
    }

    public int getNotificationSmallIcon() {
        return R.mipmap.ic_launcher;
    }
}
