package com.ixrolix.waiter.model;

/**
 * A customer suggestion from the search by mobile number, read by Gson: field names are the JSON
 * keys.
 */
public class Customer {
    private String mobileNumber = "";
    private String userName = "";

    public String getMobileNumber() {
        return mobileNumber;
    }

    public String getUserName() {
        return userName;
    }
}
