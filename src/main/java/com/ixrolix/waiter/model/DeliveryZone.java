package com.ixrolix.waiter.model;

import java.util.ArrayList;
import java.util.List;

/**
 * A delivery zone: a name, position and areas as a sub-zone has, and its sub-zones; read by Gson:
 * field names are the JSON keys. The sub-zone list starts empty, so a zone sent without it has none
 * rather than null.
 */
public class DeliveryZone extends SubDeliveryZone {
    private List<SubDeliveryZone> sdzList = new ArrayList<>();

    public List<SubDeliveryZone> getSdzList() {
        return sdzList;
    }
}
