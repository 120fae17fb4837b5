package com.ixrolix.waiter.model;

import java.util.ArrayList;
import java.util.List;

/**
 * A sub-zone of a delivery zone, read by Gson: field names are the JSON keys. The area list starts
 * empty, so a sub-zone sent without areas has none rather than null.
 */
public class SubDeliveryZone {
    private String name = "";
    private double latitude;
    private double longitude;
    private List<Area> areas = new ArrayList<>();

    public String getName() {
        return name;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public List<Area> getAreas() {
        return areas;
    }
}
