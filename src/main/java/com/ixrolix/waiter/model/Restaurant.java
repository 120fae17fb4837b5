/*
 * Holds the signed-in user's profile and the restaurant settings returned at login. parseLogin
 * reads most fields from the nested "userDetails" object and a few from the top level of the
 * response. It flattens the "permissions" array into a map from permission name to its
 * "has_scopes" value. The department, company and credit lists are not filled by parseLogin and
 * stay null unless a setter runs.
 */
package com.ixrolix.waiter.model;

import com.google.gson.annotations.Expose;

import java.io.Serializable;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class Restaurant implements Serializable {
    @Expose
    private String userId;
    @Expose
    private String username;
    @Expose
    private String loginId;
    @Expose
    private String restId;
    @Expose
    private String restname;
    @Expose
    private String firstName;
    @Expose
    private String lastName;
    @Expose
    private String maxTimeForKotCancel;
    @Expose
    private String permittedRest;
    @Expose
    private String designation;
    @Expose
    private Map<String, String> permissions;
    /**
     * These three lists have package access and are not assigned during parsing.
     */
    @Expose
    List<String> personalDepts;
    @Expose
    List<String> companyNames;
    @Expose
    List<String> creditedTo;
    @Expose
    private boolean phoneNumberMandate;
    @Expose
    private String printerType;

    public String getMaxTimeForKotCancel() {
        return maxTimeForKotCancel;
    }

    public String getPrinterType() {
        return printerType;
    }

    public void setPrinterType(String printerType) {
        this.printerType = printerType;
    }

    public void setMaxTimeForKotCancel(String maxTimeForKotCancel) {
        this.maxTimeForKotCancel = maxTimeForKotCancel;
    }

    public Map<String, String> getPermissions() {
        return permissions;
    }

    public void setPermissions(Map<String, String> permissions) {
        this.permissions = permissions;
    }

    public List<String> getCompanyNames() {
        return companyNames;
    }

    public void setCompanyNames(List<String> companyNames) {
        this.companyNames = companyNames;
    }

    public List<String> getPersonalDepts() {
        return personalDepts;
    }

    public void setPersonalDepts(List<String> personalDepts) {
        this.personalDepts = personalDepts;
    }

    public List<String> getCreditedTo() {
        return creditedTo;
    }

    public void setCreditedTo(List<String> creditedTo) {
        this.creditedTo = creditedTo;
    }

    public String getPermittedRest() {
        return permittedRest;
    }

    public void setPermittedRest(String permittedRest) {
        this.permittedRest = permittedRest;
    }

    public String getDesignation() {
        return designation;
    }

    public void setDesignation(String designation) {
        this.designation = designation;
    }

    public String getRestId() {
        return restId;
    }

    public void setRestId(String restId) {
        this.restId = restId;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getLoginId() {
        return loginId;
    }

    public void setLoginId(String loginId) {
        this.loginId = loginId;
    }

    public String getRestname() {
        return restname;
    }

    public void setRestname(String restname) {
        this.restname = restname;
    }

    public String getFirstName() {
        return firstName;
    }

    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    public String getLastName() {
        return lastName;
    }

    public void setLastName(String lastName) {
        this.lastName = lastName;
    }

    public boolean isPhoneNumberMandate() {
        return phoneNumberMandate;
    }

    public void setPhoneNumberMandate(boolean phoneNumberMandate) {
        this.phoneNumberMandate = phoneNumberMandate;
    }

    /**
     * "userDetails" is looked up again for every field and must be present in the response.
     * "maxTimeForKotCancel", "printerType" and "phoneNumberMandate" come from the top level
     * instead. optString and optBoolean give "" and false for missing keys.
     */
    public static Restaurant parseLogin(JSONObject jsonObject){
        // The map is always assigned, so getPermissions returns an empty map rather than null when
        // the response has no permissions.
        Map<String, String> permMap = new HashMap<>();
        Restaurant restaurant = new Restaurant();
        restaurant.setUserId(jsonObject.optJSONObject("userDetails").optString("userid"));
        restaurant.setRestId(jsonObject.optJSONObject("userDetails").optString("restId"));
        restaurant.setRestname(jsonObject.optJSONObject("userDetails").optString("restname"));
        restaurant.setFirstName(jsonObject.optJSONObject("userDetails").optString("firstName"));
        restaurant.setLastName(jsonObject.optJSONObject("userDetails").optString("lastName"));
        restaurant.setUsername(jsonObject.optJSONObject("userDetails").optString("username"));
        restaurant.setDesignation(jsonObject.optJSONObject("userDetails").optString("designation"));
        restaurant.setMaxTimeForKotCancel(jsonObject.optString("maxTimeForKotCancel"));
        // The JSON key is read as "permitedRestaurants" and its value is stored in permittedRest.
        restaurant.setPermittedRest(jsonObject.optJSONObject("userDetails").optString("permitedRestaurants"));
        restaurant.setPrinterType(jsonObject.optString("printerType"));
        restaurant.setPhoneNumberMandate(jsonObject.optBoolean("phoneNumberMandate"));

        JSONArray permissionsJson = jsonObject.optJSONArray("permissions");
        if (permissionsJson != null && permissionsJson.length()>0) {
            for (int i=0;i<permissionsJson.length();i++) {
                // HashMap.put keeps the last value for a repeated name. Two entries named "x" with
                // scopes "a" then "b" leave "x" mapped to "b".
                permMap.put(permissionsJson.optJSONObject(i).optString("name"), permissionsJson.optJSONObject(i).optString("has_scopes"));
            }
        }

        restaurant.setPermissions(permMap);

        return restaurant;
    }

}
