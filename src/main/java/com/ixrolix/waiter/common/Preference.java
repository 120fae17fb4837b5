package com.ixrolix.waiter.common;

import android.content.Context;
import android.content.SharedPreferences;

import com.ixrolix.waiter.model.Restaurant;
import com.ixrolix.waiter.util.CommonUtil;

/**
 * The logged-in session, kept as JSON in shared preferences, and the push token.
 */
public final class Preference {

    private static final String PREFS_NAME = "waiterPrefs";
    private static final String KEY_RESTAURANT = "restaurant";
    private static final String KEY_FCM_TOKEN = "fcmToken";

    // The last parsed session and the JSON it came from; read many times per request.
    private static String cachedJson;
    private static Restaurant cachedRestaurant;

    private Preference() {
    }

    private static SharedPreferences getPrefs(Context context) {
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    /**
     * Returns null when nobody is logged in.
     */
    public static synchronized Restaurant getRestaurant(Context context) {
        String json = getPrefs(context).getString(KEY_RESTAURANT, null);
        if (json == null) {
            return null;
        }
        if (!json.equals(cachedJson)) {
            cachedRestaurant = CommonUtil.gson.fromJson(json, Restaurant.class);
            cachedJson = json;
        }
        return cachedRestaurant;
    }

    public static synchronized void setRestaurant(Context context, Restaurant restaurant) {
        cachedJson = CommonUtil.gson.toJson(restaurant);
        cachedRestaurant = restaurant;
        getPrefs(context).edit().putString(KEY_RESTAURANT, cachedJson).apply();
    }

    /**
     * Ends the session. The push token stays, because it is not handed out again after a logout.
     */
    public static synchronized void clearPrefs(Context context) {
        String fcmToken = getFcmToken(context);
        getPrefs(context).edit().clear().putString(KEY_FCM_TOKEN, fcmToken).apply();
        cachedJson = null;
        cachedRestaurant = null;
    }

    public static void setFcmToken(Context context, String token) {
        getPrefs(context).edit().putString(KEY_FCM_TOKEN, token).apply();
    }

    public static String getFcmToken(Context context) {
        return getPrefs(context).getString(KEY_FCM_TOKEN, "");
    }
}
