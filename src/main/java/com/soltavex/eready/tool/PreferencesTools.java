/*
 * Stores app settings as strings in one private preferences file. saveProperty writes a String as
 * it is and any other object as Gson JSON. The typed getters parse that JSON back with the class
 * or Type they are given, so a value must be read with the type it was saved as. Writes use apply,
 * which updates the in-memory values at once and writes to disk in the background.
 */
package com.soltavex.eready.tool;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.collection.ArrayMap;

import com.google.gson.Gson;

import java.lang.reflect.Type;
import java.util.Map;

/**
 * App preferences: a String is kept as it is, any other value as Gson JSON.
 */
public class PreferencesTools {
    private static PreferencesTools sPreferencesTools;
    private Gson mGson = new Gson();

    public static PreferencesTools getInstance() {
        if (sPreferencesTools == null) {
            sPreferencesTools = new PreferencesTools();
        }
        return sPreferencesTools;
    }

    private SharedPreferences getPreferences(Context context) {
        return context.getSharedPreferences("eready_preferences", Context.MODE_PRIVATE);
    }

    public void saveProperty(Context context, String key, Object value) {
        // A String is stored raw, not JSON-quoted, so the plain getProperty gives back the same
        // text; "right", for example, is kept as right.
        String text = value instanceof String ? (String) value : mGson.toJson(value);
        getPreferences(context).edit().putString(key, text).apply();
    }

    public String getProperty(Context context, String key) {
        return getPreferences(context).getString(key, null);
    }

    public <T> T getProperty(Context context, String key, Class<T> cls) {
        String text = getProperty(context, key);
        return text == null ? null : mGson.fromJson(text, cls);
    }

    public <K, V> Map<K, V> getProperties(Context context, String key, Type type, Class<K> keyClass, Class<V> valueClass) {
        String text = getProperty(context, key);
        Map<K, V> map = text == null ? null : mGson.<Map<K, V>>fromJson(text, type);
        // A missing key gives an empty ArrayMap rather than null, so callers can iterate over the
        // result without a null check. Parsing follows the Type argument.
        return map == null ? new ArrayMap<K, V>() : map;
    }

    public void removeProperty(Context context, String key) {
        getPreferences(context).edit().remove(key).apply();
    }
}
