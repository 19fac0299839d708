/*
 * Builds a high-priority system notification from a push message's title and body; tapping it
 * opens MainActivity. The same title and body are wrapped in a FirebaseInfo extra on the intent so
 * the activity can read them. Every message is posted with notification id 0, so a new one
 * replaces any earlier one still shown.
 */
package com.soltavex.eready.service;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.soltavex.eready.MainActivity;
import com.soltavex.eready.R;
import com.soltavex.eready.module.notification.FirebaseInfo;
import com.soltavex.eready.tool.PreferencesTools;
import com.soltavex.eready.tool.Tools;

/**
 * Shows each incoming push message that has a notification payload as a system notification,
 * provided both preference checks below pass.
 */
public class ERFirebaseMessagingService extends FirebaseMessagingService {

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {

        Log.e("ER_LOG","onMessageReceived");

        super.onMessageReceived(remoteMessage);

        String permission = PreferencesTools.getInstance().getProperty(getApplication(),"key_preferences_notification_permission");
        String hadBroadCast = PreferencesTools.getInstance().getProperty(getApplication(),"key_preferences_broadcast");
        // A missing permission value counts as allowed; only the exact string "false" blocks. The
        // broadcast preference, by contrast, must be exactly "enable".
        if (permission == null || !permission.equals("false")) {
            if (hadBroadCast != null && hadBroadCast.equals("enable") && remoteMessage.getNotification() != null) {
                NotificationManager notificationManager;
                notificationManager = (NotificationManager) getSystemService(this
                        .NOTIFICATION_SERVICE);

                Intent notificationIntent = new Intent();
                notificationIntent.setClass(this, MainActivity.class);

                FirebaseInfo firebaseInfo = new FirebaseInfo();
                // Needs a notification payload: a data-only message returns null from
                // getNotification() and is left out above.
                firebaseInfo.setTitle(remoteMessage.getNotification().getTitle());
                firebaseInfo.setContent(remoteMessage.getNotification().getBody());
                notificationIntent.putExtra("key_notification_firebase_content", firebaseInfo);
                // The action is unique per message. With request code 0 and no update flag,
                // getActivity would otherwise match the earlier PendingIntent (extras are ignored
                // when matching) and hand back its old content.
                notificationIntent.setAction((Long.toString(System.currentTimeMillis())));
                // With SINGLE_TOP, a MainActivity already on top receives this intent through
                // onNewIntent instead of a new instance being created.
                notificationIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                PendingIntent notificationPendingIntent = PendingIntent.getActivity(this, 0, notificationIntent, PendingIntent.FLAG_IMMUTABLE);
                Bitmap eventImage = BitmapFactory.decodeResource(this.getResources(), R.mipmap.ic_launcher_round);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    // Android 8.0+ drops notifications that have no channel.
                    notificationManager.createNotificationChannel(new NotificationChannel("eready", getString(R.string.app_name), NotificationManager.IMPORTANCE_HIGH));
                }
                NotificationCompat.Builder builder = new NotificationCompat.Builder(this, "eready");

                // The vibrate pattern {1000, 1000} waits one second and then vibrates for one
                // second.
                builder.setSmallIcon(Tools.getInstance().getNotificationSmallIcon())
                        .setLargeIcon(eventImage)
                        .setContentTitle(remoteMessage.getNotification().getTitle())
                        .setContentText(remoteMessage.getNotification().getBody())
                        .setContentIntent(notificationPendingIntent)
                        .setVisibility(NotificationCompat.VISIBILITY_PUBLIC)
                        .setPriority(NotificationCompat.PRIORITY_HIGH)
                        .setVibrate(new long[]{1000, 1000})
                        .setAutoCancel(true);
                Notification notification = builder.build();
                notificationManager.notify(0, notification);
                eventImage.recycle();
            }
        }
    }
}
