package com.ixrolix.waiter.model;

/**
 * A delivery area, read by Gson inside a zone or sub-zone: field names are the JSON keys.
 */
public class Area {
    private String areaName = "";
    private double latitude;
    private double longitude;

    public String getAreaName() {
        return areaName;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }
}
