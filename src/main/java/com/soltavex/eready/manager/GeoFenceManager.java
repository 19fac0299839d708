/*
 * Fetches the geofences near a location from the backend, keeps each as a GeoFenceInfo in memory
 * for lookup by request id, and registers them with the Play services geofencing client. A
 * separate map in preferences holds triggers that have already been notified, and new entries are
 * merged into what is stored. getNMPGeoFenceById finds nothing until a load has succeeded, and
 * each successful load replaces the in-memory set. The singleton is created on first use and
 * shared.
 */
package com.soltavex.eready.manager;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.util.Log;

import androidx.collection.ArrayMap;

import com.google.android.gms.location.Geofence;
import com.google.android.gms.location.GeofencingRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.gson.reflect.TypeToken;
import com.soltavex.eready.module.geo_fence.GeoFenceInfo;
import com.soltavex.eready.module.geo_fence.GeoFenceResponse;
import com.soltavex.eready.module.geo_fence.GeoFenceTrigger;
import com.soltavex.eready.network.NetworkManager;
import com.soltavex.eready.network.ereadyApi;
import com.soltavex.eready.service.GeofenceTrasitionService;
import com.soltavex.eready.tool.PreferencesTools;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Keeps the loaded geofences by request id (the backend's geofence id) and the triggers already
 * notified (in preferences, keyed by info key).
 */
public class GeoFenceManager {
    /**
     * Changing this key leaves the triggers stored under the old key unread.
     */
    private static final String KEY_NOTIFIED_TRIGGERS = "key_preferences_geofence_notified_triggers";
    private static GeoFenceManager sGeoFenceManager;

    /**
     * Filled only by loadGeoFences and cleared first on each successful reply, so fences from two
     * loads never mix.
     */
    private final Map<String, GeoFenceInfo> mGeoFences = new ArrayMap<>();
    /**
     * Gson needs the full generic type to read the stored map back as String to GeoFenceTrigger
     * rather than as raw maps.
     */
    private final Type type = new TypeToken<Map<String, GeoFenceTrigger>>(){}.getType();

    public static GeoFenceManager getInstance() {
        if (sGeoFenceManager == null) {
            sGeoFenceManager = new GeoFenceManager();
        }
        return sGeoFenceManager;
    }

    public GeoFenceInfo getNMPGeoFenceById(String requestId) {
        // Returns null for an id that was not in the last successful load.
        return mGeoFences.get(requestId);
    }

    public Map<String, GeoFenceTrigger> getAllGeoFenceInfoAll(Context context) {
        return PreferencesTools.getInstance().getProperties(context, KEY_NOTIFIED_TRIGGERS, type, String.class, GeoFenceTrigger.class);
    }

    public void addGeoFenceToPreference(Context context, Map<String, GeoFenceTrigger> map) {
        // Read, merge, write: entries in map replace stored ones with the same key, others are
        // kept, and the whole map is saved again.
        Map<String, GeoFenceTrigger> all = getAllGeoFenceInfoAll(context);
        all.putAll(map);
        PreferencesTools.getInstance().saveProperty(context, KEY_NOTIFIED_TRIGGERS, all);
    }

    /**
     * Asks the backend for the geofences around the location, keeps them and registers them
     * (ENTER) with Play services, which then starts GeofenceTrasitionService.
     */
    public void loadGeoFences(final Activity activity, Location location, String loginToken) {
        ereadyApi.getInstance().getGeoFenceData(activity, location.getLatitude(), location.getLongitude(), loginToken,
                new NetworkManager.NetworkManagerListener<GeoFenceResponse[]>() {
                    @Override
                    public void onSucceed(GeoFenceResponse[] responses) {
                        // A reply with no fences leaves the map empty; fences registered with Play
                        // services by earlier loads are not removed here.
                        mGeoFences.clear();
                        List<Geofence> geofences = new ArrayList<>();
                        for (GeoFenceResponse response : responses) {
                            // The same backend id is both the map key and the Play services
                            // request id, so a triggered request id can be looked up with
                            // getNMPGeoFenceById.
                            mGeoFences.put(response.getId(), new GeoFenceInfo(response));
                            // Radius is in metres, as the Geofence API expects, and the fence
                            // fires on entry only.
                            geofences.add(new Geofence.Builder()
                                    .setRequestId(response.getId())
                                    .setCircularRegion(response.getLat(), response.getLng(), response.getRadius())
                                    .setExpirationDuration(Geofence.NEVER_EXPIRE)
                                    .setTransitionTypes(Geofence.GEOFENCE_TRANSITION_ENTER)
                                    .build());
                        }
                        // Called even for an empty list; GeofencingRequest.Builder.build throws on
                        // no geofences, and registerGeoFences catches and logs that.
                        registerGeoFences(activity, geofences);
                    }

                    @Override
                    public void onFail(String errorMsg, boolean isNetworkError) {
                        Log.e("ER_LOG", "getGeoFenceData : " + errorMsg);
                    }
                });
    }

    private void registerGeoFences(Activity activity, List<Geofence> geofences) {
        try {
            GeofencingRequest request = new GeofencingRequest.Builder()
                    .setInitialTrigger(GeofencingRequest.INITIAL_TRIGGER_ENTER)
                    .addGeofences(geofences)
                    .build();
            // Mutable: Play services fills in the geofencing extras.
            PendingIntent pendingIntent = PendingIntent.getService(activity, 0,
                    new Intent(activity, GeofenceTrasitionService.class),
                    PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE);
            // Failures arrive asynchronously and are only logged, with no retry.
            LocationServices.getGeofencingClient(activity).addGeofences(request, pendingIntent)
                    .addOnFailureListener(new OnFailureListener() {
                        @Override
                        public void onFailure(Exception e) {
                            Log.e("ER_LOG", "addGeofences : " + e);
                        }
                    });
        } catch (Exception e) {
            // Covers the empty-list build error and a SecurityException when location permission
            // is missing, so neither reaches the caller.
            Log.e("ER_LOG", "addGeofences : " + e);
        }
    }
}
