/*
 * Tests the error classes in a fixed order and returns the message of the first match. The order
 * matters because in Volley NoConnectionError extends NetworkError, so testing NetworkError first
 * would hide the no-connection text. Server and authentication errors prefer the errorMessage the
 * server put in the response body.
 */
package com.ixrolix.waiter.common;

import android.content.Context;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkError;
import com.android.volley.NetworkResponse;
import com.android.volley.NoConnectionError;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;

import org.json.JSONObject;

/**
 * Turns a Volley error into a message for a Toast. The context is not needed and may be null.
 */
public class VolleyErrorHelper {

    public static String getMessage(Object error, Context context) {
        if (error instanceof TimeoutError) {
            return "The server took too long to respond. Please try again.";
        }
        if (error instanceof NoConnectionError) {
            return "No internet connection.";
        }
        if (error instanceof ServerError || error instanceof AuthFailureError) {
            NetworkResponse response = ((VolleyError) error).networkResponse;
            if (response != null && response.data != null) {
                try {
                    // The body is decoded as UTF-8 JSON. An empty errorMessage and a body that is
                    // not JSON both end at the general server message below.
                    String message = new JSONObject(new String(response.data, "UTF-8")).optString("errorMessage");
                    if (message.length() > 0) {
                        return message;
                    }
                } catch (Exception e) {
                    // Not JSON: fall through to the plain message.
                }
            }
            return "The server could not handle the request. Please try again.";
        }
        if (error instanceof NetworkError) {
            return "Network error. Please check your connection.";
        }
        return "Something went wrong. Please try again.";
    }
}
