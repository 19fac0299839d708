/*
 * The home screen's onCreate starts several independent jobs: it fetches the go stations into a
 * static list, starts GPS updates that publish each fix and load geofences once, fetches past
 * pushes for the user and scooter, saves the Firebase token, and binds DemoService. BLE is started
 * from the service connection only when the stored user has chosen a scooter, with this activity
 * registered as the service's callback. The newest fix and the station list are kept in public
 * static fields, so they outlive this instance. onDestroy undoes the EventBus registration, the
 * location updates and the binding made in onCreate.
 */
package com.soltavex.eready;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.IBinder;
import android.text.TextUtils;
import android.util.Log;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.collection.ArrayMap;
import androidx.fragment.app.Fragment;

import com.google.firebase.FirebaseApp;
import com.google.firebase.messaging.FirebaseMessaging;
import com.soltavex.eready.manager.AnimationFragmentManager;
import com.soltavex.eready.manager.FirebaseManager;
import com.soltavex.eready.manager.GeoFenceManager;
import com.soltavex.eready.manager.UserInfoManager;
import com.soltavex.eready.module.OmniEvent;
import com.soltavex.eready.module.geo_fence.GeoFenceTrigger;
import com.soltavex.eready.module.go_station.GoStationData;
import com.soltavex.eready.module.notification.FirebaseInfo;
import com.soltavex.eready.module.user_info.UserLoginInfo;
import com.soltavex.eready.network.NetworkManager;
import com.soltavex.eready.network.ereadyApi;
import com.soltavex.eready.scooterble.Config;
import com.soltavex.eready.scooterble.DemoService;
import com.soltavex.eready.scooterble.IMainActCallBack;
import com.soltavex.eready.tool.DialogTools;
import com.soltavex.eready.view.battery.BatRecordFragment;
import com.soltavex.eready.view.goStation.GoStationMapFragment;
import com.soltavex.eready.view.member.ModifyFragment;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import galmetia.com.scooterblethd.SetSettingsResult;

/**
 * The home screen: opens the profile, battery-record and go-station pages, keeps the user's
 * position and the go stations, binds DemoService to the selected scooter, and hears its results.
 */
public class MainActivity extends AppCompatActivity implements IMainActCallBack {

    /**
     * Set by mLocationListener, and null until a fresh or cached GPS fix arrives.
     */
    public static Location mLastLocation;
    /**
     * Replaced as a whole on each successful getGoStation reply, and left as it was, initially
     * empty, when the request fails.
     */
    public static List<GoStationData> mGoStationDataList = new ArrayList<>();

    /**
     * Null until the binding completes, and set back to null when the connection is lost.
     */
    private DemoService mDemoService;
    /**
     * Makes only the first fix that comes with a login token load geofences, once for each
     * activity instance.
     */
    private boolean mGeoFenceLoaded = false;

    private final ServiceConnection mConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // The binder is DemoService's own DemoBinder, so the object from getService can be
            // cast back to the service.
            mDemoService = (DemoService) ((DemoService.DemoBinder) service).getService();
            UserLoginInfo userInfo = UserInfoManager.getInstance().getUserInfo(MainActivity.this);
            // With no stored user or no chosen scooter, the service stays bound but BLE is not
            // started and this activity is not set as its callback; the callback is set first so
            // it is in place before BLE starts.
            if (userInfo != null && userInfo.getIsSelectScooter()) {
                mDemoService.setCallBk(MainActivity.this);
                mDemoService.initBLEThdData(Config.Inst());
                mDemoService.startBle();
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            // Android calls this when the service's process is lost, not on unbindService;
            // dropping the reference keeps later code from using a dead service.
            mDemoService = null;
        }
    };

    private final LocationListener mLocationListener = new LocationListener() {
        @Override
        public void onLocationChanged(Location location) {
            // Stored before the event is posted, so subscribers can also read mLastLocation.
            mLastLocation = location;
            EventBus.getDefault().post(new OmniEvent(1, location));
            UserLoginInfo userInfo = UserInfoManager.getInstance().getUserInfo(MainActivity.this);
            // The flag is set before the request, so another fix arriving meanwhile starts no
            // second load; because it stays set, a failed load is not tried again in this
            // instance.
            if (!mGeoFenceLoaded && userInfo != null && !TextUtils.isEmpty(userInfo.getLoginToken())) {
                mGeoFenceLoaded = true;
                GeoFenceManager.getInstance().loadGeoFences(MainActivity.this, location, userInfo.getLoginToken());
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // Registered before any work that could post a profile event; onDestroy unregisters it.
        EventBus.getDefault().register(this);
        showUserInfo();

        // Each button puts its page over activity_main_fl with its own back-stack entry.
        findViewById(R.id.activity_main_modify_tv).setOnClickListener(v -> openPage(ModifyFragment.newInstance(), ModifyFragment.TAG));
        findViewById(R.id.activity_main_bat_record_tv).setOnClickListener(v -> openPage(BatRecordFragment.newInstance(), "fragment_tag_bat_record"));
        findViewById(R.id.activity_main_go_station_tv).setOnClickListener(v -> openPage(GoStationMapFragment.Companion.newInstance(), GoStationMapFragment.TAG));

        // Runs once per onCreate, and mGoStationDataList keeps its previous value until the reply
        // arrives.
        ereadyApi.getInstance().getGoStation(this, new NetworkManager.NetworkManagerListener<GoStationData[]>() {
            @Override
            public void onSucceed(GoStationData[] data) {
                // Wrapping Arrays.asList in a new ArrayList gives a resizable list that is
                // separate from the reply array.
                mGoStationDataList = new ArrayList<>(Arrays.asList(data));
            }

            @Override
            public void onFail(String errorMsg, boolean isNetworkError) {
                Log.e("ER_LOG", "getGoStation " + errorMsg);
            }
        });

        LocationManager locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        try {
            // Asks for updates at most every 10000 ms and only after a 10 m move; without location
            // permission the SecurityException is logged, no fix ever arrives, and geofences are
            // never loaded.
            locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 10000, 10, mLocationListener);
            // The cached fix goes through the listener at once, so the location event and the
            // geofence load need not wait for a new fix.
            Location last = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
            if (last != null) {
                mLocationListener.onLocationChanged(last);
            }
        } catch (SecurityException e) {
            Log.e("ER_LOG", "location " + e.getMessage());
        }

        // Pushes already sent for this user and scooter are merged into FirebaseManager keyed by
        // id; if an id appears twice in the reply, the later entry wins.
        UserLoginInfo userInfo = UserInfoManager.getInstance().getUserInfo(this);
        if (userInfo != null) {
            ereadyApi.getInstance().getFcmPushed(this, userInfo.getU_id(), userInfo.getScootersData().getS_id(),
                    new NetworkManager.NetworkManagerListener<FirebaseInfo[]>() {
                        @Override
                        public void onSucceed(FirebaseInfo[] data) {
                            Map<String, FirebaseInfo> map = new ArrayMap<>();
                            for (FirebaseInfo info : data) {
                                map.put(info.getId(), info);
                            }
                            FirebaseManager.getInstance().addReceivedFirebaseData(MainActivity.this, map);
                        }

                        @Override
                        public void onFail(String errorMsg, boolean isNetworkError) {
                            Log.e("ER_LOG", "getFcmPushed " + errorMsg);
                        }
                    });
        }

        // Any RuntimeException from Firebase setup is logged, so the screen still opens without a
        // token.
        try {
            FirebaseApp.initializeApp(this);
            FirebaseMessaging.getInstance().getToken().addOnCompleteListener(task -> {
                if (task.isSuccessful()) {
                    UserInfoManager.getInstance().addFirebaseToken(this, task.getResult());
                } else {
                    Log.e("ER_LOG", "firebase token " + task.getException());
                }
            });
        } catch (RuntimeException e) {
            Log.e("ER_LOG", "firebase " + e.getMessage());
        }

        // BIND_AUTO_CREATE creates DemoService if it is not running, and mConnection then decides
        // whether to start BLE.
        bindService(new Intent(this, DemoService.class), mConnection, Context.BIND_AUTO_CREATE);
        // Shows the notification that launched this activity; a tap on one while the activity
        // exists arrives through onNewIntent.
        showNotification(getIntent());
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Reads the passed intent, since getIntent still returns the one the activity was created
        // with.
        showNotification(intent);
    }

    @Override
    protected void onDestroy() {
        // Undoes the three registrations from onCreate, so the destroyed activity gets no more
        // events, fixes or service callbacks.
        EventBus.getDefault().unregister(this);
        ((LocationManager) getSystemService(Context.LOCATION_SERVICE)).removeUpdates(mLocationListener);
        unbindService(mConnection);
        super.onDestroy();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(OmniEvent event) {
        // Rereads the nickname and scooter name after the profile has been saved elsewhere.
        if (event.type == 12) {
            showUserInfo();
        }
    }

    /**
     * Reads the stored login on each call instead of caching it, so the labels follow the latest
     * saved profile; with no login the layout text stays.
     */
    private void showUserInfo() {
        UserLoginInfo userInfo = UserInfoManager.getInstance().getUserInfo(this);
        if (userInfo != null) {
            ((TextView) findViewById(R.id.activity_main_nickname_tv)).setText(userInfo.getU_nickname());
            ((TextView) findViewById(R.id.activity_main_scooter_tv)).setText(userInfo.getScootersData().getS_custom_name());
        }
    }

    private void showNotification(Intent intent) {
        // Both extras are read; when both are present the Firebase content is shown, and a missing
        // extra or one of another type shows nothing.
        Serializable firebase = intent.getSerializableExtra("key_notification_firebase_content");
        Serializable geofence = intent.getSerializableExtra("key_notification_geofence_content");
        if (firebase instanceof FirebaseInfo) {
            showMessage(((FirebaseInfo) firebase).getTitle(), ((FirebaseInfo) firebase).getContent());
        } else if (geofence instanceof GeoFenceTrigger) {
            showMessage(((GeoFenceTrigger) geofence).getTitle(), ((GeoFenceTrigger) geofence).getDesc());
        }
    }

    private void showMessage(String title, String message) {
        DialogTools.getInstance().createAlertDialog(this, title, message, -1,
                getString(R.string.dialog_button_yes_text), null, null, null).show();
    }

    /**
     * Every page goes through AnimationFragmentManager, so each one slides in and Back removes it.
     */
    private void openPage(Fragment fragment, String tag) {
        AnimationFragmentManager.getInstance().addFragmentPage(this, R.id.activity_main_fl, fragment, tag);
    }

    // Scooter results from DemoService.

    @Override
    public void onReceive(Intent intent) {
        // This and the callbacks below only log what DemoService reports and return true; nothing
        // on screen changes on scooter events.
        Log.e("ER_LOG", "bt " + intent.getAction());
    }

    @Override
    public boolean onConnect() {
        Log.e("ER_LOG", "scooter connected");
        return true;
    }

    @Override
    public boolean onDisConnect() {
        Log.e("ER_LOG", "scooter disconnected");
        return true;
    }

    @Override
    public boolean onSetSettingsRes(int dataID, int res) {
        Log.e("ER_LOG", "set " + dataID + ": " + res);
        return true;
    }

    @Override
    public boolean onSetSettingsRes(int dataID, int res, SetSettingsResult result) {
        Log.e("ER_LOG", "set " + dataID + ": " + res);
        return true;
    }

    @Override
    public boolean onGetSettingsRes(int dataID, int res, String[] vals) {
        Log.e("ER_LOG", "get " + dataID + ": " + res + " " + Arrays.toString(vals));
        return true;
    }

    @Override
    public boolean onGetSettingsRes(int dataID, int res, long[] vals) {
        Log.e("ER_LOG", "get " + dataID + ": " + res + " " + Arrays.toString(vals));
        return true;
    }

    @Override
    public boolean onPairRes(int res) {
        Log.e("ER_LOG", "pair " + res);
        return true;
    }

    @Override
    public boolean onScooterCommandRes(int dataCmdID, int ret) {
        Log.e("ER_LOG", "command " + dataCmdID + ": " + ret);
        return true;
    }

    @Override
    public boolean onScooterDataRes(int id, int ret, byte[][] vals) {
        // Only id and ret are logged, because Arrays.toString on a byte[][] would print references
        // to the inner arrays.
        Log.e("ER_LOG", "data " + id + ": " + ret);
        return true;
    }

    @Override
    public boolean onScooterDataRes(int id, int ret, String[] vals) {
        Log.e("ER_LOG", "data " + id + ": " + ret + " " + Arrays.toString(vals));
        return true;
    }

    @Override
    public boolean onScooterDataRes(int id, int ret, long[] vals) {
        Log.e("ER_LOG", "data " + id + ": " + ret + " " + Arrays.toString(vals));
        return true;
    }

    @Override
    public boolean onScooterDataRes(int id, int ret, byte[] vals) {
        Log.e("ER_LOG", "data " + id + ": " + ret + " " + Arrays.toString(vals));
        return true;
    }

    @Override
    public boolean onNotification(int id, byte[] data) {
        Log.e("ER_LOG", "notification " + id + " " + Arrays.toString(data));
        return true;
    }

    @Override
    public boolean onChargerNotify(int key) {
        Log.e("ER_LOG", "charger " + key);
        return true;
    }

    @Override
    public boolean onChargerCommandRes(int dataCmdID, int ret, String[] errs) {
        Log.e("ER_LOG", "charger command " + dataCmdID + ": " + ret + " " + Arrays.toString(errs));
        return true;
    }
}
