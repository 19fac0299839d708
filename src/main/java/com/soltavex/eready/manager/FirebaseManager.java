package com.soltavex.eready.manager;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import androidx.collection.ArrayMap;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.soltavex.eready.module.notification.FirebaseInfo;
import com.soltavex.eready.tool.PreferencesTools;

import java.lang.reflect.Type;
import java.util.Map;

public class FirebaseManager {

    private static FirebaseManager sFirebaseManager;

    private Gson mGson = new Gson();

    Type type = new TypeToken<Map<String, FirebaseInfo>>(){}.getType();

    private FirebaseManager() {
    }

    public static FirebaseManager getInstance() {
        if (sFirebaseManager == null) {
            sFirebaseManager = new FirebaseManager();
        }

        return sFirebaseManager;
    }

    public Map<String, FirebaseInfo> getAllFirebaseData(Activity activity) {
        return PreferencesTools.getInstance().getProperties(activity, "key_preferences_firebase_notification_history", type, String.class, FirebaseInfo.class);
    }

    public Map<String, FirebaseInfo> getUnreadFirebaseData(Activity activity) {
        return PreferencesTools.getInstance().getProperties(activity, "key_preferences_firebase_notification_history_unread", type, String.class, FirebaseInfo.class);
    }

    public void addReceivedFirebaseData(Context context, Map<String, FirebaseInfo> newMap){
        Map<String, FirebaseInfo> allFirebaseMap = PreferencesTools.getInstance().getProperties(context, "key_preferences_firebase_notification_history", type, String.class, FirebaseInfo.class);
        Map<String, FirebaseInfo> unreadFirebaseMap = null;

            Log.e("ER_LOG", "newMap size" + newMap.size());
        for(String key : newMap.keySet()){
            Log.e("ER_LOG", "key" + key);
            if(!allFirebaseMap.containsKey(key)){
                FirebaseInfo data = newMap.get(key);
                data.setUnread(true);
                if(unreadFirebaseMap == null){
                    unreadFirebaseMap = new ArrayMap<>();
                }
                unreadFirebaseMap.put(key,data);
            }else{
                newMap.get(key).setUnread(allFirebaseMap.get(key).isUnread());
            }
        }

        if(unreadFirebaseMap!=null) {
            addUnreadFirebaseData(context, unreadFirebaseMap);
        }
        allFirebaseMap.putAll(newMap);
        Log.e("ER_LOG", "allFirebaseMap"+allFirebaseMap.size());
        PreferencesTools.getInstance().saveProperty(context, "key_preferences_firebase_notification_history",allFirebaseMap);

    }

    private void addUnreadFirebaseData(Context context, Map<String, FirebaseInfo> newMap){
        String oldUnreadData = PreferencesTools.getInstance().getProperty(context, "key_preferences_firebase_notification_history_unread");
        Map<String, FirebaseInfo> unreadFirebaseMap;
        if(TextUtils.isEmpty(oldUnreadData)){
            unreadFirebaseMap = new ArrayMap<>();
        }else{
            unreadFirebaseMap = mGson.fromJson(oldUnreadData,type);
        }
        newMap.keySet().removeAll(unreadFirebaseMap.keySet());
        unreadFirebaseMap.putAll(newMap);
        PreferencesTools.getInstance().saveProperty(context, "key_preferences_firebase_notification_history_unread",unreadFirebaseMap);
    }

    public void readFirebaseData(Activity activity, String key) {
        String oldData = PreferencesTools.getInstance().getProperty(activity, "key_preferences_firebase_notification_history_unread");
        if(TextUtils.isEmpty(oldData)){
            return;
        }
        Map<String, FirebaseInfo> unreadFirebaseMap = mGson.fromJson(oldData,type);
        if(unreadFirebaseMap.containsKey(key)) {
            FirebaseInfo firebaseInfo = unreadFirebaseMap.get(key);
            if(firebaseInfo.getId().equals(key)){
                firebaseInfo.setUnread(false);
            }

            boolean isAllRead = true ;

            for(FirebaseInfo info: unreadFirebaseMap.values()){
                if(info.isUnread()){
                    isAllRead = false;
                }
            }

            // the entry is only dropped once nothing in the unread map is still unread
            if(isAllRead){
                unreadFirebaseMap.remove(key);
            }
            PreferencesTools.getInstance().saveProperty(activity, "key_preferences_firebase_notification_history_unread", unreadFirebaseMap);

        }

        String oldAllData = PreferencesTools.getInstance().getProperty(activity, "key_preferences_firebase_notification_history");
        Map<String, FirebaseInfo> allFirebaseMap = mGson.fromJson(oldAllData,type);
        FirebaseInfo data = allFirebaseMap.get(key);
        if(data!=null){
            data.setUnread(false);
            Log.e("ER_LOG", "data" + data.getId());
        }
        PreferencesTools.getInstance().saveProperty(activity, "key_preferences_firebase_notification_history", allFirebaseMap);
    }

    public void removeFirebaseData(Activity activity, String key){

        Map<String, FirebaseInfo> allFirebaseMap = getAllFirebaseData(activity);
        if(allFirebaseMap.containsKey(key)) {
            allFirebaseMap.remove(key);
            PreferencesTools.getInstance().saveProperty(activity, "key_preferences_firebase_notification_history", allFirebaseMap);

        }
        Map<String, FirebaseInfo> unreadFirebaseMap = getUnreadFirebaseData(activity);
        if(unreadFirebaseMap.containsKey(key)){
            unreadFirebaseMap.remove(key);
            PreferencesTools.getInstance().saveProperty(activity, "key_preferences_firebase_notification_history_unread", unreadFirebaseMap);

        }
    }

}
