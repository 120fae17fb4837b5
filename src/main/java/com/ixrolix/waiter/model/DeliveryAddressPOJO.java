package com.ixrolix.waiter.model;

import com.google.gson.annotations.SerializedName;

/**
 * A customer delivery address. Gson reads it from the address list and from the map screen's
 * result, so field names are JSON keys; the list parser then overwrites the fields whose server
 * keys differ (address1, address2, addressTag).
 */
public class DeliveryAddressPOJO {
    private String address = "";
    private String line2 = "";
    private String addressFlag = "";
    private String landMark = "";
    private String addressId = "";
    private String phone = "";
    private String street = "";
    private String city = "";
    private String country = "";
    private double latitude;
    private double longitude;
    @SerializedName("addressVerified")
    private boolean verifiedAddress;

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getLine2() {
        return line2;
    }

    public void setLine2(String line2) {
        this.line2 = line2;
    }

    public String getAddressFlag() {
        return addressFlag;
    }

    public void setAddressFlag(String addressFlag) {
        this.addressFlag = addressFlag;
    }

    public String getLandMark() {
        return landMark;
    }

    public void setLandMark(String landMark) {
        this.landMark = landMark;
    }

    public String getAddressId() {
        return addressId;
    }

    public void setAddressId(String addressId) {
        this.addressId = addressId;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getStreet() {
        return street;
    }

    public String getCity() {
        return city;
    }

    public String getCountry() {
        return country;
    }

    public double getLatitude() {
        return latitude;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    public boolean isVerifiedAddress() {
        return verifiedAddress;
    }

    public void setVerifiedAddress(boolean verifiedAddress) {
        this.verifiedAddress = verifiedAddress;
    }

    /**
     * The row label: tag, address, second line and landmark joined by ", ", leaving out parts that
     * are empty or the text "null" (what the copies hold when a part was missing).
     */
    public String getFullData() {
        StringBuilder fullData = new StringBuilder();
        for (String part : new String[]{addressFlag, address, line2, landMark}) {
            if (part != null && !part.isEmpty() && !part.equals("null")) {
                if (fullData.length() > 0) {
                    fullData.append(", ");
                }
                fullData.append(part);
            }
        }
        return fullData.toString();
    }
}
