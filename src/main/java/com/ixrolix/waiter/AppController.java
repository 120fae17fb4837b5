package com.ixrolix.waiter;

import android.app.Application;
import android.content.Intent;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.ixrolix.waiter.model.Category;
import com.ixrolix.waiter.service.SoundService;

import java.util.HashMap;
import java.util.Map;

/**
 * Holds what every screen shares: the request queue and the in-memory cart.
 */
public class AppController extends Application {

    private static AppController mInstance;

    private RequestQueue mRequestQueue;

    /**
     * Table id ("TAW"/"DEL" for takeaway and delivery) → restaurant or outlet name → category id →
     * the category holding that table's cart lines. Never persisted.
     */
    private final Map<String, Map<String, Map<String, Category>>> localCart = new HashMap<>();

    @Override
    public void onCreate() {
        super.onCreate();
        mInstance = this;
        startService(new Intent(this, SoundService.class));
    }

    public static AppController getInstance() {
        return mInstance;
    }

    public Map<String, Map<String, Map<String, Category>>> getLocalCart() {
        return localCart;
    }

    public <T> void addToRequestQueue(Request<T> req, String tag) {
        if (mRequestQueue == null) {
            mRequestQueue = Volley.newRequestQueue(getApplicationContext());
        }
        req.setTag(tag);
        mRequestQueue.add(req);
    }
}
