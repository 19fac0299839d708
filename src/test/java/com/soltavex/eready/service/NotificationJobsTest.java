/*
 * Robolectric tests of the notification paths: push messages delivered through the FCM broadcast,
 * geofence transitions handed to the transition service, message history kept by FirebaseManager,
 * and the login-token check that registering an FCM token sets off. Each test starts a backend
 * server and registers itself on the default EventBus, so the type of every OmniEvent posted
 * during the test lands in events; tearDown undoes both. Requests run on the Retrofit client's
 * OkHttp dispatcher and their replies are posted to the main looper, which Robolectric runs only
 * when idled. So awaitNetwork must come after any call that sends a request and before asserting
 * on what the reply stores. Switches such as the broadcast preference are written through the
 * shared PreferencesTools instance before the code under test reads them.
 */
package com.soltavex.eready.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Intent;
import android.location.Location;
import android.os.Looper;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.location.Geofence;
import com.google.android.gms.location.GeofenceStatusCodes;
import com.google.firebase.messaging.RemoteMessage;
import com.soltavex.eready.LoginActivity;
import com.soltavex.eready.MainActivity;
import com.soltavex.eready.TestSupport;
import com.soltavex.eready.manager.FirebaseManager;
import com.soltavex.eready.manager.GeoFenceManager;
import com.soltavex.eready.manager.UserInfoManager;
import com.soltavex.eready.module.OmniEvent;
import com.soltavex.eready.module.geo_fence.GeoFenceTrigger;
import com.soltavex.eready.module.notification.FirebaseInfo;
import com.soltavex.eready.network.NetworkManager;
import com.soltavex.eready.tool.PreferencesTools;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNotificationManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Set;

import okhttp3.Dispatcher;
import okhttp3.OkHttpClient;
import standin.BackendServer;

@RunWith(RobolectricTestRunner.class)
public class NotificationJobsTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final PreferencesTools prefs = PreferencesTools.getInstance();
    /**
     * Types of the OmniEvents received while registered, in arrival order. JUnit builds a new test
     * instance for each test, so each test starts with an empty list.
     */
    private final List<Integer> events = new ArrayList<>();
    private BackendServer server;

    @Before
    public void setUp() {
        server = BackendServer.start(0);
        // Registration makes onEvent receive OmniEvent posts. Without the unregister in tearDown,
        // the default bus would keep delivering to instances from earlier tests.
        EventBus.getDefault().register(this);
    }

    @After
    public void tearDown() {
        EventBus.getDefault().unregister(this);
        server.stop();
    }

    @Subscribe
    public void onEvent(OmniEvent event) {
        // Only the type is kept; the geofence test counts and compares these types.
        events.add(event.type);
    }

    /** Waits until no request is in flight, then runs the replies posted to the main thread. */
    private static void awaitNetwork() {
        // The call factory is cast to OkHttpClient to reach its dispatcher, which counts both
        // running and queued calls.
        Dispatcher d = ((OkHttpClient) NetworkManager.getInstance().getRetrofit().callFactory()).dispatcher();
        // The sum is zero only once every enqueued request has finished, so a request that is
        // still running keeps the wait going.
        TestSupport.await(() -> d.runningCallsCount() + d.queuedCallsCount() == 0);
        // Reply callbacks wait in the paused main looper until it is idled; without this step,
        // stored results would not be visible yet.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private ShadowNotificationManager notifications() {
        // The shadow's getNotification takes a notification id, not a list position; size counts
        // the notifications currently posted.
        return shadowOf(app.getSystemService(NotificationManager.class));
    }

    /** Logs rider01 in and stores the login as the login job does, then opens MainActivity. */
    private MainActivity loggedInMain() {
        // The login and the demo service registration both happen before MainActivity is built, so
        // its setup already sees a stored user.
        TestSupport.login(Robolectric.buildActivity(LoginActivity.class).setup().get(), "rider01", "pass1234", -1);
        TestSupport.registerDemoService();
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /** The intent Play services sends: transition and the marshalled triggering geofences. */
    private Intent geofenceIntent(int transition, String... requestIds) {
        ArrayList<byte[]> list = new ArrayList<>();
        for (String id : requestIds) {
            // Every fence shares one region and the enter transition type; only the request id
            // differs between entries.
            Geofence g = new Geofence.Builder().setRequestId(id).setCircularRegion(25.034, 121.5645, 300)
                    .setExpirationDuration(Geofence.NEVER_EXPIRE).setTransitionTypes(Geofence.GEOFENCE_TRANSITION_ENTER).build();
            Parcel p = Parcel.obtain();
            ((Parcelable) g).writeToParcel(p, 0);
            list.add(p.marshall());
            p.recycle();
        }
        // The transition extra carries the enter or exit value that the service checks.
        return new Intent(app, GeofenceTrasitionService.class)
                .putExtra("com.google.android.location.intent.extra.transition", transition)
                .putExtra("com.google.android.location.intent.extra.geofence_list", list);
    }

    /**
     * Delivers a push message as the system does: a RECEIVE broadcast to the FCM receiver that the
     * manifest declares, which hands it to the bound ERFirebaseMessagingService; waits until the
     * receiver has finished.
     */
    private void push() {
        // The gcm.n. extras carry the title and body that the test later expects in the
        // notification's FirebaseInfo.
        Intent push = new Intent("com.google.android.c2dm.intent.RECEIVE").setPackage(app.getPackageName())
                .putExtra("gcm.n.e", "1").putExtra("gcm.n.title", "Notice").putExtra("gcm.n.body", "Maintenance tonight");
        // sendBroadcast only queues the delivery; idling the main looper lets the receiver run.
        app.sendBroadcast(push);
        shadowOf(Looper.getMainLooper()).idle();
        // The first receiver matching this intent is the one whose pending result completes when
        // the message has been handled.
        BroadcastReceiver receiver = shadowOf(app).getReceiversForIntent(push).get(0);
        // The receiver finishes asynchronously, so the test waits on the future of its original
        // pending result rather than returning right after onReceive.
        TestSupport.await(shadowOf(shadowOf(receiver).getOriginalPendingResult()).getFuture()::isDone);
    }

    @Test
    public void pushMessageNotifiesOnlyWhenBroadcastEnabledAndPermitted() {
        // Robolectric binds no service by itself: the service's binder is handed to the bind intent
        // of the receiver, as the system would resolve it from the manifest.
        ERFirebaseMessagingService service = Robolectric.setupService(ERFirebaseMessagingService.class);
        // This bind intent matches the receiver's own: the MESSAGING_EVENT action within this
        // package.
        Intent bind = new Intent("com.google.firebase.MESSAGING_EVENT").setPackage(app.getPackageName());
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(bind,
                new ComponentName(app, ERFirebaseMessagingService.class), service.onBind(bind));

        // No broadcast preference is stored yet, so this push must post nothing.
        push();
        assertEquals(0, notifications().size());

        // Setting the broadcast preference to enable lets the next push post a notification.
        prefs.saveProperty(app, "key_preferences_broadcast", "enable");
        push();
        // The notification's content intent opens MainActivity and carries the message as a
        // FirebaseInfo extra.
        Intent open = shadowOf(notifications().getNotification(0).contentIntent).getSavedIntent();
        assertEquals(MainActivity.class.getName(), open.getComponent().getClassName());
        FirebaseInfo info = (FirebaseInfo) open.getSerializableExtra("key_notification_firebase_content");
        assertEquals("Notice", info.getTitle());
        assertEquals("Maintenance tonight", info.getContent());
        // The notification's channel id must resolve to a registered channel.
        assertNotNull(app.getSystemService(NotificationManager.class).getNotificationChannel(notifications().getNotification(0).getChannelId()));
        // The extra as another process restores it: Java serialization through a parcel.
        Parcel p = Parcel.obtain();
        open.writeToParcel(p, 0);
        // Rewinds to the start so the intent is read back from its first byte.
        p.setDataPosition(0);
        FirebaseInfo restored = (FirebaseInfo) Intent.CREATOR.createFromParcel(p).getSerializableExtra("key_notification_firebase_content");
        // initPushDate is called on the copy restored from the parcel and must then give a
        // positive time.
        restored.initPushDate();
        assertTrue(restored.getLastPushTimeInMillis() > 0);

        // Cleared so that the checks below start from zero posted notifications.
        app.getSystemService(NotificationManager.class).cancelAll();
        // A data-only message with no title or body, handed straight to the service, must post
        // nothing.
        service.onMessageReceived(new RemoteMessage.Builder("eready@fcm.googleapis.com").addData("type", "news").build());
        assertEquals(0, notifications().size());
        // Broadcast is still enabled here, but a notification permission preference of false stops
        // the push from posting.
        prefs.saveProperty(app, "key_preferences_notification_permission", "false");
        push();
        assertEquals(0, notifications().size());
    }

    @Test
    public void geofenceEnterNotifiesEachTriggerOnce() {
        // Enabled first so that the enter transitions below are allowed to post.
        prefs.saveProperty(app, "key_preferences_broadcast", "enable");
        Location here = new Location("gps");
        here.setLatitude(25.034);
        here.setLongitude(121.5645);
        // loadGeoFences fetches fences for this location. awaitNetwork ensures the reply is stored
        // before the service looks the fences up.
        GeoFenceManager.getInstance().loadGeoFences(Robolectric.buildActivity(LoginActivity.class).setup().get(), here, "token");
        awaitNetwork();
        GeofenceTrasitionService service = Robolectric.setupService(GeofenceTrasitionService.class);

        // An error intent and an exit transition must each post nothing.
        service.onHandleIntent(new Intent().putExtra("gms_error_code", GeofenceStatusCodes.GEOFENCE_NOT_AVAILABLE));
        service.onHandleIntent(geofenceIntent(Geofence.GEOFENCE_TRANSITION_EXIT, "GF001"));
        assertEquals(0, notifications().size());

        // One enter on GF001 posts two notifications and two OmniEvents of type 4, one for each
        // trigger.
        service.onHandleIntent(geofenceIntent(Geofence.GEOFENCE_TRANSITION_ENTER, "GF001"));
        assertEquals(2, notifications().size());
        // This looks up the notification by id 1; its intent carries trigger GF001_1.
        Notification first = notifications().getNotification(1);
        assertEquals("信義換電提醒", first.extras.getString(Notification.EXTRA_TITLE));
        Intent open = shadowOf(first.contentIntent).getSavedIntent();
        assertEquals(MainActivity.class.getName(), open.getComponent().getClassName());
        assertEquals("GF001_1", ((GeoFenceTrigger) open.getSerializableExtra("key_notification_geofence_content")).getInfoKey());
        assertEquals(Arrays.asList(4, 4), events);

        app.getSystemService(NotificationManager.class).cancelAll();
        // Entering GF001 again together with GF002 posts only one notification, with id 3. The
        // stored trigger keys now cover all three triggers, and one more event is posted.
        service.onHandleIntent(geofenceIntent(Geofence.GEOFENCE_TRANSITION_ENTER, "GF001", "GF002"));
        assertEquals(1, notifications().size());
        assertEquals("大安換電提醒", notifications().getNotification(3).extras.getString(Notification.EXTRA_TITLE));
        assertEquals(Set.of("GF001_1", "GF001_2", "GF002_3"), GeoFenceManager.getInstance().getAllGeoFenceInfoAll(app).keySet());
        // Three events in all: two from the first enter and one from the second.
        assertEquals(3, events.size());
    }

    @Test
    public void messageHistoryFetchedReadRemovedAndKeptReadOnTheNextFetch() {
        MainActivity main = loggedInMain();
        FirebaseManager fm = FirebaseManager.getInstance();
        // History is fetched in the background after MainActivity starts, so the test polls until
        // both messages are stored.
        TestSupport.await(() -> fm.getAllFirebaseData(main).size() == 2);
        assertEquals(Set.of("501", "502"), fm.getUnreadFirebaseData(main).keySet());
        // A second MainActivity fetches the history again. Message 501 is still unread, because
        // nothing has read it yet.
        Robolectric.buildActivity(MainActivity.class).setup();
        awaitNetwork();
        assertTrue(fm.getAllFirebaseData(main).get("501").isUnread());

        // Reading 501 clears its unread flag in both maps. The unread map still holds 501, now
        // flagged as read.
        fm.readFirebaseData(main, "501");
        assertFalse(fm.getAllFirebaseData(main).get("501").isUnread());
        assertFalse(fm.getUnreadFirebaseData(main).get("501").isUnread());
        // Removing 502 drops it from both maps.
        fm.removeFirebaseData(main, "502");
        assertEquals(Set.of("501"), fm.getAllFirebaseData(main).keySet());
        assertEquals(Set.of("501"), fm.getUnreadFirebaseData(main).keySet());

        // A fresh fetch brings 502 back as unread, while 501 keeps the read flag set locally
        // before the fetch.
        MainActivity again = Robolectric.buildActivity(MainActivity.class).setup().get();
        TestSupport.await(() -> fm.getAllFirebaseData(again).size() == 2);
        assertFalse(fm.getAllFirebaseData(again).get("501").isUnread());
        assertTrue(fm.getAllFirebaseData(again).get("502").isUnread());
        assertTrue(fm.getUnreadFirebaseData(again).get("502").isUnread());
    }

    @Test
    public void validLoginTokenIsKeptAfterTokenCheck() {
        MainActivity main = loggedInMain();
        String token = UserInfoManager.getInstance().getUserInfo(main).getLoginToken();
        // Registering an FCM token sends the stored login token to the server. With a valid token,
        // the token is kept, no activity is started and MainActivity stays open.
        UserInfoManager.getInstance().addFirebaseToken(main, "fcm-token-1");
        awaitNetwork();
        assertEquals(token, UserInfoManager.getInstance().getUserInfo(main).getLoginToken());
        assertNull(shadowOf(main).getNextStartedActivity());
        assertFalse(main.isFinishing());

        // No server answers: a network error, not a refusal.
        String live = System.setProperty("eready.server", "http://127.0.0.1:1/");
        UserInfoManager.getInstance().addFirebaseToken(main, "fcm-token-1");
        awaitNetwork();
        System.setProperty("eready.server", live);
        // The failed request leaves the stored token unchanged and MainActivity open.
        assertEquals(token, UserInfoManager.getInstance().getUserInfo(main).getLoginToken());
        assertFalse(main.isFinishing());
    }

    @Test
    public void refusedLoginTokenLogsOutAndOpensLogin() {
        MainActivity main = loggedInMain();
        // The stored token is replaced before registering, so the server refuses it. The user info
        // is then cleared, LoginActivity is started and MainActivity finishes.
        UserInfoManager.getInstance().updateUserLoginToken(main, "expired-token");
        UserInfoManager.getInstance().addFirebaseToken(main, "fcm-token-1");
        awaitNetwork();
        assertNull(UserInfoManager.getInstance().getUserInfo(main));
        assertEquals(LoginActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        assertTrue(main.isFinishing());
    }
}
