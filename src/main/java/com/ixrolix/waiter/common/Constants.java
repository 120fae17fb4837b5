/*
 * Every endpoint string is built once, when the class is initialised, by appending a path to
 * BASE_URL. The bases and the key are read from system properties at that moment, so setting a
 * property afterwards changes nothing. Endpoints are grouped by their first path segment: user,
 * restaurant, order, customer, cart, kot, receipt, feedback and notification. Callers use these
 * strings as request URLs and the key-name constants when building or reading JSON bodies.
 */
package com.ixrolix.waiter.common;

/**
 * Server and map addresses. Each base comes from a system property so that tests and local runs
 * can point the app at another host; the defaults are the hosts the app was written for.
 */
public final class Constants {

    /**
     * System.getProperty returns the second argument when the property is unset. The base ends
     * with a slash, so the paths below are appended without a leading one.
     */
    public static final String BASE_URL = System.getProperty("waiter.server", "https://api.waiter.example/MalaAPI-3.0.6/service/");
    public static final String MAPS_URL = System.getProperty("waiter.maps", "https://maps.googleapis.com/maps/api/");
    public static final String GEOCODE_URL = System.getProperty("waiter.geocode", "http://maps.google.com/maps/api/");
    /**
     * Read from a property like the bases; nothing in this class adds it to any URL.
     */
    public static final String GOOGLE_KEY = System.getProperty("waiter.google.key", "");

    /**
     * Milliseconds, for DefaultRetryPolicy.
     */
    public static final int TIME_OUT = 30000;

    // JSON keys
    public static final String NEW_ADDRESS = "newAddress";
    /**
     * This key and NEW_ADDRESS are JSON field names, not URLs, so they do not start with BASE_URL.
     */
    public static final String REASON_NOTES = "reasonNotes";

    /**
     * BASE_URL has to be declared above these lines, because Java rejects a static initialiser
     * that reads a later static field by its simple name.
     */
    public static final String LOGIN = BASE_URL + "user/login";

    public static final String OPEN_TABLE = BASE_URL + "restaurant/openTable";
    public static final String RE_OPEN_TABLE = BASE_URL + "restaurant/reOpenTable";
    public static final String CANCEL_TABLE = BASE_URL + "restaurant/cancelTable";
    public static final String GET_DELIVERY_ZONES = BASE_URL + "restaurant/getDeliveryZones";

    public static final String NEW_ORDER = BASE_URL + "order/newOrder";
    public static final String MY_ORDERS = BASE_URL + "order/myOrders";
    public static final String CANCEL_ORDER = BASE_URL + "order/cancelOrder";
    public static final String CLOSE_SELF = BASE_URL + "order/closeSelf";
    public static final String DELIVERY_ORDERS = BASE_URL + "order/deliveryOrders";
    public static final String PRINT_KOT_CONSUMER = BASE_URL + "order/printKotConsumer";
    public static final String ORDER_CONFIRM = BASE_URL + "order/confirmOrder";

    public static final String SEARCH_BY_MOBILE = BASE_URL + "customer/searchByMobile";
    public static final String CUSTOMER_ADDRESS = BASE_URL + "customer/getAddress";
    public static final String ADD_ADDRESS = BASE_URL + "customer/addAddress";

    public static final String UNBILLEDITEMS = BASE_URL + "cart/unbilledItems";
    public static final String CLEAR_CART = BASE_URL + "cart/clearCart";

    /**
     * The kot group covers a kitchen order ticket from creation through the promotion check,
     * viewing, update, cancel and confirm to reprint.
     */
    public static final String CREATE_KOT = BASE_URL + "kot/createKot";
    public static final String CHECK_PROMOTIONS = BASE_URL + "kot/checkPromotions";
    public static final String VIEW_CART = BASE_URL + "kot/viewCart";
    public static final String UPDATE_KOT = BASE_URL + "kot/updateKot";
    public static final String CANCEL_KOT = BASE_URL + "kot/cancelKot";
    public static final String CONFIRM_KOT = BASE_URL + "kot/confirmKot";
    public static final String REPRINT_KOT = BASE_URL + "kot/reprintKot";

    public static final String RECEIPTS = BASE_URL + "receipt/getReceipts";
    public static final String PRINT_RECEIPT = BASE_URL + "receipt/printReceipt";
    public static final String APPLY_DISCOUNT = BASE_URL + "receipt/applyDiscount";
    public static final String APPLY_PROMO_CODE = BASE_URL + "receipt/applyPromoCode";
    public static final String REMOVE_PROMO_CODE = BASE_URL + "receipt/removePromoCode";
    public static final String APPLY_DELIVERY_CHARGES = BASE_URL + "receipt/applyDeliveryCharges";
    public static final String CLOSE_RECEIPT = BASE_URL + "receipt/closeReceipt";

    public static final String FEEDBACK_FORM = BASE_URL + "feedback/getForm";
    public static final String SAVE_FEEDBACK_FORM = BASE_URL + "feedback/saveForm";
    public static final String GET_FEEDBACK = BASE_URL + "feedback/getFeedback";

    public static final String GET_NOTIFICATION = BASE_URL + "notification/getNotifications";
    public static final String READ_NOTIFICATION = BASE_URL + "notification/readNotification";

    /**
     * The private constructor keeps the class from being instantiated, since it holds only static
     * fields.
     */
    private Constants() {
    }
}
