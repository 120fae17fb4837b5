/*
 * Walks result, then geometry, then location, and returns a one-element list holding the two
 * coordinates as text, the same list-of-maps shape the autocomplete parser returns. A missing
 * object or a non-numeric coordinate throws JSONException instead of giving an empty list.
 */
package com.ixrolix.waiter.common;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reads a place details reply into one map with "lat" and "lng".
 */
public class PlaceDetailsJSONParser {

    public List<HashMap<String, String>> parse(JSONObject jObject) throws JSONException {
        JSONObject location = jObject.getJSONObject("result").getJSONObject("geometry").getJSONObject("location");
        HashMap<String, String> place = new HashMap<>();
        place.put("lat", String.valueOf(location.getDouble("lat")));
        place.put("lng", String.valueOf(location.getDouble("lng")));
        List<HashMap<String, String>> places = new ArrayList<>();
        places.add(place);
        return places;
    }
}
