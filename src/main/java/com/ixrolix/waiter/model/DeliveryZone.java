package com.ixrolix.waiter.model;

import java.util.ArrayList;
import java.util.List;

/**
 * A delivery zone with its sub-zones and areas, read by Gson: field names are the JSON keys. The
 * lists start empty, so a zone sent without them has none rather than null.
 */
public class DeliveryZone {
    private String name = "";
    private double latitude;
    private double longitude;
    private List<SubDeliveryZone> sdzList = new ArrayList<>();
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

    public List<SubDeliveryZone> getSdzList() {
        return sdzList;
    }

    public List<Area> getAreas() {
        return areas;
    }
}
