package com.ixrolix.waiter.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.json.JSONObject;
import org.junit.Test;

public class RestaurantTest {

    @Test
    public void parseLoginReadsUserDetailsAndPermissions() throws Exception {
        Restaurant restaurant = Restaurant.parseLogin(new JSONObject("{\"userDetails\":{\"userid\":\"7\","
                + "\"restId\":\"R1\",\"username\":\"asha\",\"permitedRestaurants\":\"R1,R2\"},"
                + "\"printerType\":\"LP\",\"maxTimeForKotCancel\":\"10\",\"phoneNumberMandate\":true,"
                + "\"permissions\":[{\"name\":\"VIEWDINE\",\"has_scopes\":\"Y\"},{\"name\":\"VIEWDINE\",\"has_scopes\":\"N\"}]}"));

        assertEquals("7", restaurant.getUserId());
        assertEquals("R1,R2", restaurant.getPermittedRest());
        assertTrue(restaurant.isPhoneNumberMandate());
        assertEquals("N", restaurant.getPermissions().get("VIEWDINE"));
        assertFalse(restaurant.getPermissions().containsKey("WOPENTBL"));
    }
}
