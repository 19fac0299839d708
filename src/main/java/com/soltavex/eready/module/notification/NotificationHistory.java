/*
 * Holds one notification record, built through the nested Builder. Every setter on the record is
 * private, so only Builder can fill the fields; as a nested class it may call them, and outside
 * code gets only getters. A caller creates a Builder, chains set calls that each write straight
 * into the one NotificationHistory it holds, and calls build to get that same object. The type
 * field records which NotificationType produced the entry. The other fields are stored as given,
 * with no checks and no defaults beyond Java's null and false.
 */
package com.soltavex.eready.module.notification;

import java.io.Serializable;

public class NotificationHistory implements Serializable {
    private String id;
    private String content_type;
    private String title;
    private String desc;
    private String imageUrl;
    /**
     * Boxed Long, so an entry built without setLastPushInMillis returns null from the getter, not
     * 0.
     */
    private Long lastPushInMillis;
    private NotificationType type;
    /**
     * Starts false unless Builder.setUnread sets it.
     */
    private boolean isUnread;
    private String geoFenceInfoKey;
    private String startTime;
    private String major;
    private String minor;
    private String isPoi;
    private String poiId;
    private String pushId;
    private String is_book_exh;
    private String be_id;
    private String be_title;

    public String getId() {
        return id;
    }

    private void setId(String id) {
        this.id = id;
    }

    private void setContentType(String content_type) {
        this.content_type = content_type;
    }

    public String getContentType() {
        return this.content_type;
    }

    public String getTitle() {
        return title;
    }

    private void setTitle(String title) {
        this.title = title;
    }

    public String getDesc() {
        return desc;
    }

    private void setDesc(String desc) {
        this.desc = desc;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    private void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public Long getLastPushInMillis() {
        return lastPushInMillis;
    }

    /**
     * Takes a primitive long, so a Long passed from Builder.setLastPushInMillis is unboxed here.
     */
    private void setLastPushInMillis(long lastPushInMillis) {
        this.lastPushInMillis = lastPushInMillis;
    }

    public NotificationType getType() {
        return type;
    }

    private void setType(NotificationType type) {
        this.type = type;
    }

    public boolean isUnread() {
        return isUnread;
    }

    private void setUnread(boolean unread) {
        isUnread = unread;
    }

    public String getGeoFenceInfoKey() {
        return geoFenceInfoKey;
    }

    private void setGeoFenceInfoKey(String geoFenceInfoKey) {
        this.geoFenceInfoKey = geoFenceInfoKey;
    }

    private void setStartTime(String startTime) {
        this.startTime = startTime;
    }

    public String getStartTime() {
        return this.startTime;
    }

    public String getMajor() {
        return major;
    }

    private void setMajor(String major) {
        this.major = major;
    }

    public String getMinor() {
        return minor;
    }

    private void setMinor(String minor) {
        this.minor = minor;
    }

    public String getIsPoi() {
        return this.isPoi;
    }

    private void setIsPoi(String isPoi) {
        this.isPoi = isPoi;
    }

    public String getPoiId() {
        return poiId;
    }

    private void setPoiId(String poiId) {
        this.poiId = poiId;
    }

    public String getPushId() {
        return pushId;
    }

    private void setPushId(String pushId) {
        this.pushId = pushId;
    }

    public String getIsBookExh() {
        return this.is_book_exh;
    }
    private void setIsBookExh(String is_book_exh) {
        this.is_book_exh = is_book_exh;
    }

    public String getBeId() {
        return be_id;
    }

    private void setBeId(String be_id) {
        this.be_id = be_id;
    }

    public String getBeTitle() {
        return be_title;
    }

    private void setBeTitle(String be_title) {
        this.be_title = be_title;
    }


    /**
     * Fills a single NotificationHistory in place; build makes no copy.
     */
    public static class Builder {
        private NotificationHistory notificationHistory;

        /**
         * The target object exists from the start, so set calls can come in any order, and a field
         * set twice keeps the last value.
         */
        public Builder() {
            notificationHistory = new NotificationHistory();
        }

        public Builder setId(String id) {
            notificationHistory.setId(id);
            return this;
        }

        public Builder setContentType(String content_type) {
            notificationHistory.setContentType(content_type);
            return this;
        }

        public Builder setTitle(String title) {
            notificationHistory.setTitle(title);
            return this;
        }

        public Builder setDesc(String desc) {
            notificationHistory.setDesc(desc);
            return this;
        }

        public Builder setImageUrl(String imageUrl) {
            notificationHistory.setImageUrl(imageUrl);
            return this;
        }

        /**
         * Needs a non-null argument: the private setter takes a long, and unboxing null throws
         * NullPointerException.
         */
        public Builder setLastPushInMillis(Long lastPushInMillis) {
            notificationHistory.setLastPushInMillis(lastPushInMillis);
            return this;
        }

        public Builder setType(NotificationType type) {
            notificationHistory.setType(type);
            return this;
        }

        public Builder setUnread(boolean isUnread) {
            notificationHistory.setUnread(isUnread);
            return this;
        }

        public Builder setGeoFenceInfoKey(String geoFenceInfoKey) {
            notificationHistory.setGeoFenceInfoKey(geoFenceInfoKey);
            return this;
        }

        public Builder setStartTime(String startTime) {
            notificationHistory.setStartTime(startTime);
            return this;
        }

        public Builder setMajor(String major) {
            notificationHistory.setMajor(major);
            return this;
        }

        public Builder setMinor(String minor) {
            notificationHistory.setMinor(minor);
            return this;
        }

        public Builder setIsPoi(String isPoi) {
            notificationHistory.setIsPoi(isPoi);
            return this;
        }

        public Builder setPoiId(String poiId) {
            notificationHistory.setPoiId(poiId);
            return this;
        }

        public Builder setPushId(String pushId) {
            notificationHistory.setPushId(pushId);
            return this;
        }

        public Builder setIsBookExh(String is_book_exh) {
            notificationHistory.setIsBookExh(is_book_exh);
            return this;
        }

        public Builder setBeId(String be_id) {
            notificationHistory.setBeId(be_id);
            return this;
        }

        public Builder setBeTitle(String be_title) {
            notificationHistory.setBeTitle(be_title);
            return this;
        }

        /**
         * Returns the same instance every time, so set calls on this Builder after build still
         * change the returned object; start a new Builder for each entry. Fields never set stay
         * null, and isUnread stays false.
         */
        public NotificationHistory build() {
            return notificationHistory;
        }
    }
}
