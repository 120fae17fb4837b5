/*
 * A reply without a "predictions" array throws JSONException, while a prediction that lacks either
 * field gets an empty string for it. The maps keep the order of the reply, and an empty array
 * gives an empty list.
 */
package com.ixrolix.waiter.common;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reads a place autocomplete reply: one map per prediction, with "description" and "reference".
 */
public class PlaceJSONParser {

    public List<HashMap<String, String>> parse(JSONObject jObject) throws JSONException {
        List<HashMap<String, String>> places = new ArrayList<>();
        JSONArray predictions = jObject.getJSONArray("predictions");
        for (int i = 0; i < predictions.length(); i++) {
            JSONObject prediction = predictions.getJSONObject(i);
            HashMap<String, String> place = new HashMap<>();
            place.put("description", prediction.optString("description"));
            place.put("reference", prediction.optString("reference"));
            places.add(place);
        }
        return places;
    }
}
