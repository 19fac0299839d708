/*
 * Handles geofence events queued to this IntentService. For an enter transition it looks up each
 * triggering geofence in GeoFenceManager and skips any geofence that has a trigger whose id
 * matches one already stored in preferences. For each remaining geofence it posts one notification
 * per trigger, provided broadcasts are enabled. Each notified trigger is recorded in the map
 * field, which is saved through GeoFenceManager after the loop, so sendNotification needs
 * onHandleIntent to have created that map first. Each posted notification also sends an OmniEvent
 * with code 4 on the default EventBus.
 */
package com.soltavex.eready.service;

import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.util.Log;

import androidx.collection.ArrayMap;
import androidx.core.app.NotificationCompat;
import androidx.core.app.TaskStackBuilder;

import com.google.android.gms.location.Geofence;
import com.google.android.gms.location.GeofenceStatusCodes;
import com.google.android.gms.location.GeofencingEvent;
import com.soltavex.eready.MainActivity;
import com.soltavex.eready.R;
import com.soltavex.eready.manager.GeoFenceManager;
import com.soltavex.eready.module.OmniEvent;
import com.soltavex.eready.module.geo_fence.GeoFenceInfo;
import com.soltavex.eready.module.geo_fence.GeoFenceTrigger;
import com.soltavex.eready.tool.PreferencesTools;

import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;

public class GeofenceTrasitionService extends IntentService {

    public static int GEOFENCE_NOTIFICATION_ID;

    private static final String TAG = GeofenceTrasitionService.class.getSimpleName();
    /**
     * Recreated on every enter event and filled only by sendNotification, so it holds just the
     * triggers notified during that event, keyed by info key.
     */
    private Map<String, GeoFenceTrigger> map;

    public GeofenceTrasitionService() {
        super(TAG);
    }

    /**
     * START_STICKY replaces IntentService's default and lets the system recreate the service after
     * it is killed; a recreated start can arrive with a null intent.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        super.onStartCommand(intent, flags, startId);
        return START_STICKY;
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        GeofencingEvent geofencingEvent = GeofencingEvent.fromIntent(intent);

        // No event can be read from an intent that carries no geofencing data, so there is nothing
        // to handle.
        if (geofencingEvent == null) {
            return;
        }

        if (geofencingEvent.hasError()) {
            String errorMessage =getErrorString(geofencingEvent.getErrorCode());
            Log.e(TAG, errorMessage);

        } else {
            // A missing preference is stored as true, so activity notifications are on by default
            // and the value is written on the first event.
            Boolean permission = PreferencesTools.getInstance().getProperty(this,"key_preferences_activity_notification", Boolean.class);
            if (permission == null) {
                PreferencesTools.getInstance().saveProperty(this,"key_preferences_activity_notification", true);
                permission = true;
            }
            if (permission != null && permission == true) {
                int geoFenceTransition = geofencingEvent.getGeofenceTransition();
                Log.e("ER_LOG", "geoFenceTransition : " + geoFenceTransition);
                // Only enter transitions are acted on; every other transition is logged and then
                // ignored.
                if (geoFenceTransition == Geofence.GEOFENCE_TRANSITION_ENTER) {
                    List<Geofence> triggerList = geofencingEvent.getTriggeringGeofences();
                    map = new ArrayMap<>();
                    Map<String, GeoFenceTrigger> allGeoFenceInfoAll = GeoFenceManager.getInstance().getAllGeoFenceInfoAll(getApplicationContext());
                    for (Geofence geofence : triggerList) {
                        // Each geofence starts unflagged.
                        Boolean isContain = false;
                        Log.e("ER_LOG", "geofence.getRequestId() : " + geofence.getRequestId());
                        GeoFenceInfo triggeringGeoFence = GeoFenceManager.getInstance().getNMPGeoFenceById(geofence.getRequestId());
                        if (triggeringGeoFence != null) {
                            // A geofence is suppressed if any of its trigger ids matches any
                            // stored trigger. For example, with a stored trigger of id 7 and a
                            // geofence with triggers 3 and 7, isContain becomes true and the
                            // geofence produces no notifications.
                            for (Map.Entry<String, GeoFenceTrigger> infoKeyTrigger : allGeoFenceInfoAll.entrySet()) {
                                for (GeoFenceTrigger trigger : triggeringGeoFence.getTriggers()) {
                                    if (trigger.getId() == infoKeyTrigger.getValue().getId()) {
                                        isContain = true;
                                        break;
                                    }
                                }
                            }
                            if (!isContain) {
                                PreferencesTools.getInstance().getProperty(getApplication(),"key_preferences_notification_permission");
                                String hadBroadCast = PreferencesTools.getInstance().getProperty(getApplication(),"key_preferences_broadcast");
                                // Broadcasts must be set to exactly "enable"; a missing value or
                                // any other value sends nothing.
                                if (hadBroadCast != null && hadBroadCast.equals("enable")) {
                                    sendNotification(geoFenceTransition, triggeringGeoFence);
                                }
                            }
                        }
                    }

                    // Runs on every enter event, even when nothing was notified and the map is
                    // empty.
                    GeoFenceManager.getInstance().addGeoFenceToPreference(getApplicationContext(), map);
                }
            }
        }
    }

    private void sendNotification(int geoFanceTransition, GeoFenceInfo geoFenceInfo) {
        Log.e("ER_LOG", "sendNotification");
        String geofenceTransitionStr = null;
        // Only enter is given text, and it is the only transition onHandleIntent passes here.
        switch (geoFanceTransition) {
            case Geofence.GEOFENCE_TRANSITION_ENTER:
                geofenceTransitionStr = "Entering";
                break;
        }
        Log.e("ER_LOG", geofenceTransitionStr + " : " + geoFenceInfo.getTitle());
        // Each trigger's id serves as both the PendingIntent request code and the notification id.
        // Triggers with different ids therefore get separate notifications, while a repeated id
        // replaces the earlier notification.
        for ( int i = 0; i < geoFenceInfo.getTriggers().length; i++ )
        {
            Intent notificationIntent =makeNotificationIntent(
                    getApplicationContext(), geoFenceInfo.getTriggers()[i]
            );

            // addParentStack puts MainActivity's declared parent activities beneath the intent, so
            // Back from the opened screen walks up that stack.
            TaskStackBuilder stackBuilder = TaskStackBuilder.create(this);
            stackBuilder.addParentStack(MainActivity.class);
            stackBuilder.addNextIntent(notificationIntent);

            PendingIntent notificationPendingIntent =
                    stackBuilder.getPendingIntent(geoFenceInfo.getTriggers()[i].getId(), PendingIntent.FLAG_IMMUTABLE);
            NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                NotificationChannel channel = new NotificationChannel("eready", getString(R.string.app_name), NotificationManager.IMPORTANCE_HIGH);
                notificationManager.createNotificationChannel(channel);
            }

            Notification notification = createNotification( geofenceTransitionStr, geoFenceInfo, notificationPendingIntent, i);
            // Only a built notification leads to the push date, the entry in map and the EventBus
            // post; a null notification skips all three.
            if (notification != null) {
                geoFenceInfo.initPushDate();
                map.put(geoFenceInfo.getTriggers()[i].getInfoKey(), geoFenceInfo.getTriggers()[i]);
                Log.e("ER_LOG", geofenceTransitionStr + " : " + geoFenceInfo.getTitle() + ", " + geoFenceInfo.getLastPushDate());
                notificationManager.notify(geoFenceInfo.getTriggers()[i].getId(), notification);
                EventBus.getDefault().post(new OmniEvent(4, ""));
            }
        }

    }

    /**
     * Builds the notification for trigger i from that trigger's title and description. It is
     * posted on the "eready" channel, which sendNotification creates on Android 8.0 and later.
     * Returns null when the geofence has no triggers.
     */
    private Notification createNotification(String type, GeoFenceInfo geoFenceInfo, PendingIntent notificationPendingIntent, int i) {

        if (geoFenceInfo.getTriggers() == null || geoFenceInfo.getTriggers().length == 0) {
            return null;
        }

        String message = geoFenceInfo.getTriggers()[i].getDesc();

        Log.e("ER_LOG","createNotification : " + message);

        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this);
        notificationBuilder.setSmallIcon(R.mipmap.ic_launcher)
                .setColor(Color.RED)
                .setContentTitle(geoFenceInfo.getTriggers()[i].getTitle())
                .setContentText(message)
                .setContentIntent(notificationPendingIntent)
                .setDefaults(Notification.DEFAULT_SOUND | Notification.DEFAULT_LIGHTS | Notification.DEFAULT_VIBRATE)
                .setAutoCancel(true)
                .setChannelId("eready");

        return notificationBuilder.build();
    }

    /**
     * Turns three GeofenceStatusCodes values into log text; any other code gives "Unknown error.".
     */
    private static String getErrorString(int errorCode) {
        switch (errorCode) {
            case GeofenceStatusCodes
                    .GEOFENCE_NOT_AVAILABLE:
                return "GeoFence not available";
            case GeofenceStatusCodes
                    .GEOFENCE_TOO_MANY_GEOFENCES:
                return "Too many GeoFences";
            case GeofenceStatusCodes
                    .GEOFENCE_TOO_MANY_PENDING_INTENTS:
                return "Too many pending intents";
            default:
                return "Unknown error.";
        }
    }

    /**
     * The trigger travels as the "key_notification_geofence_content" extra, so GeoFenceTrigger
     * must be a type that putExtra accepts, such as Parcelable or Serializable.
     */
    public static Intent makeNotificationIntent(Context geofenceService, GeoFenceTrigger geoFenceInfoTrigger) {
        Intent i = new Intent(geofenceService, MainActivity.class);
        i.putExtra("key_notification_geofence_content", geoFenceInfoTrigger);
        return i;
    }
}
