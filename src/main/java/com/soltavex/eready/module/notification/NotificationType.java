/*
 * Sources a NotificationHistory entry can record in its type field.
 */
package com.soltavex.eready.module.notification;

public enum NotificationType {
    BEACON,
    GEO_FENCE,
    FIREBASE
}
