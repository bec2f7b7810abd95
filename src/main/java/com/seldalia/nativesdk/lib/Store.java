/*
 * Wraps one SharedPreferences file, cached in a static field, with helpers for plain ints, a
 * counter and string-to-int maps stored as Gson JSON. setShareKey changes the file name and drops
 * the cache, so it must run before other calls for them to use the new file. Each map helper reads
 * and parses the whole JSON, then writes it back asynchronously through apply.
 */
package com.seldalia.nativesdk.lib;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.LinkedHashMap;

public class Store {
    private static String SHARE_KEY       = "PP_SHARE_SETTING";
    private static final String       COUNTS_KEY      = "PP_COUNTS_KEY";
    private static SharedPreferences  mInstance;

    /**
     * The first context seen opens the file; later contexts reuse that instance.
     */
    public static SharedPreferences sp(Context context) {
        if (mInstance == null) {
            mInstance = context.getSharedPreferences(SHARE_KEY, Context.MODE_PRIVATE);
        }
        return mInstance;
    }

    public static void setShareKey(String shareKey){
        SHARE_KEY = shareKey;
        mInstance = null;
    }

    /**
     * Returns the stored value, then stores it plus one; with initialValue 0, successive calls
     * return 0, 1, 2.
     */
    public static int counts(Context context, int initialValue) {
        int result = sp(context).getInt(COUNTS_KEY, initialValue);
        sp(context).edit().putInt(COUNTS_KEY, result + 1).apply();

        return result;
    }

    public static void putInt(Context context, String key, int value) {
        sp(context).edit().putInt(key, value).apply();
    }

    /**
     * A missing key, empty string or JSON null gives an empty map; LinkedHashMap keeps the stored
     * key order.
     */
    public static LinkedHashMap<String, Integer> getMap(Context context, String key) {
        String json = sp(context).getString(key, "");
        LinkedHashMap<String, Integer> map = null;

        if (!TextUtils.isEmpty(json)) {
            Type type = new TypeToken<LinkedHashMap<String, Integer>>() {
            }.getType();
            map = new Gson().fromJson(json, type);
        }

        if (map == null) map = new LinkedHashMap<String, Integer>();

        return map;
    }

    /**
     * Read-modify-write of the whole map; a duplicate key overwrites its value.
     */
    public static void putMapInt(Context context, String hashMapKey, String key, int value) {
        LinkedHashMap<String, Integer> map = getMap(context, hashMapKey);

        map.put(key, value);
        String json = new Gson().toJson(map);
        sp(context).edit().putString(hashMapKey, json).apply();
    }

    /**
     * An absent key or null value reads as 0.
     */
    public static int getMapInt(Context context, String hashMapKey, String key) {
        LinkedHashMap<String, Integer> map = getMap(context, hashMapKey);

        if (map.containsKey(key)) {
            Integer r = map.get(key);
            if (r != null) return r;
        }

        return 0;
    }

    /**
     * Nothing is written when the key is absent.
     */
    public static void removeMapInt(Context context, String hashMapKey, String key) {
        LinkedHashMap<String, Integer> map = getMap(context, hashMapKey);

        if (map.containsKey(key)) {
            map.remove(key);
            String json = new Gson().toJson(map);
            sp(context).edit().putString(hashMapKey, json).apply();
        }
    }

    /**
     * Removes the whole stored map, so a later getMap returns an empty map.
     */
    public static void clearMapInt(Context context, String hashMapKey) {
        sp(context).edit().remove(hashMapKey).apply();
    }
}
