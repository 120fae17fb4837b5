/*
 * Static helpers for formatting amounts, reading the app version, pinning font scale, and turning
 * server JSON into model lists. The parsers map array elements with the shared Gson instance or
 * copy fields one by one with opt getters, which give "", false or NaN for missing keys. The
 * address and order parsers swallow any exception and return what they built so far. parsePrinter
 * catches only JSONException, and parseDeliveryZone throws it to the caller.
 */
package com.ixrolix.waiter.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import com.google.gson.Gson;
import com.ixrolix.waiter.model.CustomerOrders;
import com.ixrolix.waiter.model.DeliveryAddressPOJO;
import com.ixrolix.waiter.model.DeliveryZone;
import com.ixrolix.waiter.model.PrintSlip;
import com.ixrolix.waiter.model.OrderItems;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CommonUtil {
    public static Gson gson = new Gson();

    /**
     * Gives at least one integer digit, exactly two decimals and no grouping, e.g. 0.5 -> "0.50"
     * and 1234.567 -> "1234.57"; the decimal separator follows the default locale.
     */
    public static String getRoundedDouble(Double doublevalue) {
        DecimalFormat format = new DecimalFormat("####0.00");
        return format.format(doublevalue);
    }

    public static List<DeliveryZone> parseDeliveryZone(JSONObject jsonObject) throws JSONException {
        List<DeliveryZone> listzone = new ArrayList<DeliveryZone>();

        // getJSONArray throws JSONException when the key is missing or not an array, so the caller
        // must handle it.
        JSONArray jsonArray = jsonObject.getJSONArray("deliveryZone");

        for (int i = 0; i < jsonArray.length(); i++) {
            Object object = jsonArray.get(i);
            // Each element is turned back into JSON text and mapped by field name onto
            // DeliveryZone.
            DeliveryZone deliveryZone = gson.fromJson(object.toString(), DeliveryZone.class);
            listzone.add(deliveryZone);
        }
        return listzone;
    }

    public static String getVersionName(Context context) {
        PackageManager manager = context.getPackageManager();
        PackageInfo info = null;
        try {
            info = manager.getPackageInfo(
                    context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            // Falls back to an empty name when the package lookup fails; getVersionCode falls back
            // to 0 the same way.
            return "";
        }
        return info.versionName;
    }

    public static int getVersionCode(Context context) {
        PackageManager manager = context.getPackageManager();
        PackageInfo info = null;
        try {
            info = manager.getPackageInfo(
                    context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            return 0;
        }
        return info.versionCode;
    }

    /**
     * Undoes the system font size setting: e.g. fontScale 1.3 with density 2.0 gave scaledDensity
     * 2.6, and afterwards text scales by 2.0 like layout. Nothing changes when the scale is
     * already 1.
     */
    public static void adjustFontScale(Context context, Configuration configuration) {
        if (configuration.fontScale != 1) {
            configuration.fontScale = 1f;
            DisplayMetrics metrics = context.getResources().getDisplayMetrics();
            WindowManager wm = (WindowManager) context.getSystemService(context.WINDOW_SERVICE);
            // Refreshes the metrics from the default display before they are written back.
            wm.getDefaultDisplay().getMetrics(metrics);
            metrics.scaledDensity = configuration.fontScale * metrics.density;
            context.getResources().updateConfiguration(configuration, metrics);
        }
    }

    public static ArrayList<DeliveryAddressPOJO> parseAddress(JSONObject jObject) {
        ArrayList<DeliveryAddressPOJO> parsedAddressObject = new ArrayList<>();
        try {
            // optJSONArray gives null for a missing key; the length call then throws, and the
            // catch below returns an empty list.
            JSONArray jsonAddressArray = jObject.optJSONArray("listAddress");
            for (int i = 0; i < jsonAddressArray.length(); i++) {
                DeliveryAddressPOJO addressObject = new DeliveryAddressPOJO();
                JSONObject jsonObject = jsonAddressArray.getJSONObject(i);
                addressObject = gson.fromJson(jsonObject.toString(),
                        DeliveryAddressPOJO.class);
                // These setters copy fields from the server's key names over whatever Gson set; a
                // missing coordinate becomes NaN.
                addressObject.setAddress(jsonObject.optString("address1"));
                addressObject.setLine2((jsonObject.optString("address2")));
                addressObject.setLatitude(jsonObject.optDouble("latitude"));
                addressObject.setLongitude(jsonObject.optDouble("longitude"));
                addressObject.setAddressFlag(jsonObject.optString("addressTag"));
                addressObject.setLandMark(jsonObject.optString("landMark"));
                addressObject.setAddressId(jsonObject.optString("addressId"));
                parsedAddressObject.add(addressObject);
            }
        } catch (Exception e) {
        }
        return parsedAddressObject;
    }

    public static List<CustomerOrders> parseOrderDetailsDelivery(JSONObject json1) {
        List<CustomerOrders> listPedingReady = new ArrayList<CustomerOrders>();
        try {
            // A missing "pastOrders" or "items" array, or a non-object element, throws into the
            // empty catch; orders finished before it are kept, and the failing order is dropped.
            JSONArray jArray = json1.optJSONArray("pastOrders");
            for (int j = 0; j < jArray.length(); j++) {
                JSONObject obj = (JSONObject) jArray.get(j);
                CustomerOrders customerOrders = new CustomerOrders();
                customerOrders.setSendId(obj.optString("orderid"));
                customerOrders.setIxrolixDel(obj.optBoolean("laalsadel"));
                customerOrders.setOrderId(obj.optString("restaurantOrderId"));
                customerOrders.setOrderType(obj.optString("ordertype"));
                // Kept so every item of this order carries the order type too.
                String strorderType = obj.optString("ordertype");
                customerOrders.setStatus(obj.optString("orderstatus"));
                customerOrders.setOrderTime(obj.optString("lstOrderTime"));
                customerOrders.setCustomerPhone(obj.optString("customerPhone"));
                customerOrders.setCustomer(obj.optString("customerName"));
                customerOrders.setTotal(obj.optString("strGrandtTotal"));
                customerOrders.setPickUpDone(obj.optBoolean("pickupInd"));
                customerOrders.setOrderConfirmed(obj.optBoolean("confirmOrder"));
                customerOrders.setKotInd(obj.optBoolean("kotInd"));

                JSONArray itemsArray = obj.optJSONArray("items");
                List<OrderItems> listofOrderItems = new ArrayList<>();
                for (int k = 0; k < itemsArray.length(); k++) {
                    JSONObject objItems = (JSONObject) itemsArray.get(k);
                    OrderItems orderItems = new OrderItems();
                    orderItems.setOrderType(strorderType);
                    orderItems.setItemName(objItems.optString("menuname"));
                    orderItems.setQuantity(objItems.optString("quantity"));
                    orderItems.setPackingCharges(objItems.optString("packingCharges"));
                    orderItems.setUnitPrice(objItems.optString("unitprice"));
                    // The item's KOT print flag is stored as its status string.
                    orderItems.setStatus(objItems.optString("printKOTInd"));
                    orderItems.setOptionsString(objItems.optString("addOnItems"));
                    orderItems.setAddonPrice(objItems.optString("addOnItemsPrice"));
                    listofOrderItems.add(orderItems);
                }
                customerOrders.setListOfOrderItems(listofOrderItems);
                listPedingReady.add(customerOrders);
            }
        } catch (Exception e) {
        }
        return listPedingReady;
    }

    /**
     * Picks one array by priority: a non-empty "cancelKot", else a non-empty "localReceipts", else
     * "kots". E.g. {cancelKot: [], localReceipts: [a], kots: [b, c]} yields one slip from a.
     */
    public static ArrayList<PrintSlip> parsePrinter(JSONObject jsonObject) {
        ArrayList<PrintSlip> parsedPrinterObject = new ArrayList<>();
        JSONArray jsonPrinterArray = null;
        try {
            if (jsonObject.has("cancelKot") && jsonObject.optJSONArray("cancelKot").length() > 0) {
                jsonPrinterArray = jsonObject.optJSONArray("cancelKot");
            } else if (jsonObject.has("localReceipts") && jsonObject.optJSONArray
                    ("localReceipts").length() > 0) {
                jsonPrinterArray = jsonObject.optJSONArray("localReceipts");
            } else {
                // Without a "kots" array this is null, and the loop then throws a
                // NullPointerException that the JSONException catch does not stop.
                jsonPrinterArray = jsonObject.optJSONArray("kots");
            }
            for (int i = 0; i < jsonPrinterArray.length(); i++) {
                Object o = jsonPrinterArray.get(i);
                PrintSlip printer = gson.fromJson(o.toString(),
                        PrintSlip.class);
                parsedPrinterObject.add(printer);
            }

        } catch (JSONException e) {
        }
        return parsedPrinterObject;
    }

}
