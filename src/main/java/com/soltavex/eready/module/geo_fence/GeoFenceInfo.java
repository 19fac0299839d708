/*
 * Takes a fence's title and triggers from the reply, gives each trigger a key that joins fence id
 * and trigger id, and records the time of the first push.
 */
package com.soltavex.eready.module.geo_fence;

import android.text.TextUtils;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.Calendar;

/**
 * A loaded geofence, built from the backend's GeoFenceResponse.
 */
public class GeoFenceInfo implements Serializable {
    /**
     * Keeps day, month, year and hour only, so two stamps within the same hour read the same;
     * transient leaves it out of Java serialization.
     */
    transient SimpleDateFormat dateFormat = new SimpleDateFormat("dd/MM/yyyy-HH");
    private String title;
    private GeoFenceTrigger[] triggers;
    private String lastPushDate;

    public GeoFenceInfo(GeoFenceResponse response) {
        title = response.getTitle();
        triggers = response.getTriggers();
        if (triggers != null) {
            for (GeoFenceTrigger trigger : triggers) {
                // Example: fence id "a" with trigger id 3 gives "a_3", so the same trigger id
                // under two fences still gets two different keys.
                trigger.infoKey = response.getId() + "_" + trigger.getId();
            }
        }
    }

    public String getTitle() {
        return title;
    }

    public GeoFenceTrigger[] getTriggers() {
        return triggers;
    }

    /**
     * Stamps the push date only once.
     */
    public void initPushDate() {
        if (!TextUtils.isEmpty(lastPushDate)) {
            return;
        }
        lastPushDate = dateFormat.format(Calendar.getInstance().getTime());
    }

    public String getLastPushDate() {
        return lastPushDate;
    }
}
