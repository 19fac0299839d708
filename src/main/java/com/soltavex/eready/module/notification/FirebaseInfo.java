/*
 * Holds one push message as Gson reads it from JSON, plus a locally stamped push time. Gson fills
 * the annotated fields by their JSON keys, and it matches the unannotated lastPushDate,
 * lastPushTimeInMillis and isUnread by field name. Callers run initPushDate to record when the
 * message was first seen, then read that time through getLastPushTimeInMillis.
 */
package com.soltavex.eready.module.notification;

import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class FirebaseInfo implements Serializable {
    @SerializedName("content_type_zh")
    private String content_type_zh;
    /**
     * Transient, so the formatter is left out of both Java and Gson serialization. Java
     * deserialization leaves it null, and initPushDate makes it again.
     */
    transient SimpleDateFormat dateFormat = new SimpleDateFormat("dd/MM/yyyy-HH");
    @SerializedName("end_time")
    private String end_time;
    @SerializedName("fcm_id")
    private String fcm_id;
    private String lastPushDate;
    private long lastPushTimeInMillis;
    @SerializedName("start_time")
    private String start_time;
    @SerializedName("status")
    private String status;
    @SerializedName("title")
    private String title;
    @SerializedName("content")
    private String content;
    /**
     * Starts false and changes only through setUnread or an "isUnread" JSON key.
     */
    private boolean isUnread = false;
    @SerializedName("content_type")
    private String content_type;

    public String getContent_type_zh() {
        return content_type_zh;
    }

    public String getStart_time() {
        return start_time;
    }

    public String getStatus() {
        return status;
    }


    public String getId() {
        return fcm_id;
    }

    public void setId(String id) {
        fcm_id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String desc) {
        this.content = desc;
    }

    public boolean isUnread() {
        return isUnread;
    }

    public void setUnread(boolean unread) {
        isUnread = unread;
    }

    public long getLastPushTimeInMillis() {
        return lastPushTimeInMillis;
    }

    /**
     * Stamps the push time once. If lastPushDate is already set (non-null and non-empty), both
     * fields stay as they are, so repeated calls keep the first time. The pattern keeps only day,
     * month, year and hour, so a time of 09:41 is stored with hour 09, while lastPushTimeInMillis
     * keeps the exact instant.
     */
    public void initPushDate() {
        if (!TextUtils.isEmpty(lastPushDate)) {
            return;
        }
        Date date = Calendar.getInstance().getTime();
        if (dateFormat == null) {
            dateFormat = new SimpleDateFormat("dd/MM/yyyy-HH");
        }
        // Both values come from the same Date, so the string and the millis describe one instant.
        lastPushTimeInMillis = date.getTime();
        lastPushDate = dateFormat.format(date);
    }
}
