/*
 * Part of the restaurant server stand-in (stands in for the app's backend service): login and
 * logout, floors and tables, the menu, customers and their addresses, delivery zones, the feedback
 * form and notifications.
 */
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import static standin.Json.*;

final class Service {

    private final Store store;

    Service(Store store) {
        this.store = store;
    }

    JsonObject login(JsonObject body) {
        JsonObject user = null;
        for (JsonObject candidate : objects(array(store.seed, "users"))) {
            if (text(candidate, "username").equalsIgnoreCase(text(body, "username"))) user = candidate;
        }
        if (user == null || !text(user, "password").equals(text(body, "password"))) {
            throw new Refusal("ERROR_401", "Wrong user name or password");
        }
        JsonObject restaurant = store.restaurant(text(user, "restId"));
        JsonArray permissions = new JsonArray();
        for (String name : strings(array(user, "permissions"))) {
            permissions.add(object("name", name, "has_scopes", "true"));
        }
        store.notifications(text(body, "deviceId"));
        JsonObject details = object("userid", text(user, "userid"), "restId", text(restaurant, "restId"),
                "restname", text(restaurant, "restname"), "firstName", text(user, "firstName"),
                "lastName", text(user, "lastName"), "username", text(user, "username"),
                "designation", text(user, "designation"), "permitedRestaurants", text(user, "permitedRestaurants"));
        return ok("Welcome, " + text(user, "firstName"), "userDetails", details,
                "maxTimeForKotCancel", text(user, "maxTimeForKotCancel"), "printerType", text(user, "printerType"),
                "phoneNumberMandate", flag(restaurant, "phoneNumberMandate"), "permissions", permissions,
                "personalDepts", Store.copyOf(restaurant.get("personalDepts")),
                "companyNames", Store.copyOf(restaurant.get("companyNames")),
                "creditedTo", Store.copyOf(restaurant.get("creditedTo")));
    }

    JsonObject logout(JsonObject body) {
        JsonObject user = store.user(body);
        if (user == null) throw new Refusal("ERROR_401", "Unknown user");
        return ok("Goodbye, " + text(user, "firstName"));
    }

    /** Floors and tables with their live state from the orders that hold them. */
    JsonObject restaurantDine(JsonObject body) {
        JsonObject restaurant = store.restaurant(text(body, "restId"));
        JsonArray floors = new JsonArray();
        int open = 0;
        for (JsonObject floor : objects(array(restaurant, "floors"))) {
            JsonArray tables = new JsonArray();
            for (JsonObject table : objects(array(floor, "tables"))) {
                JsonObject view = table.deepCopy();
                JsonObject order = store.orderOnTable(text(restaurant, "restId"), text(table, "tableId"));
                view.addProperty("open", order != null);
                view.addProperty("virtual", flag(table, "virtual"));
                view.addProperty("receiptPrinted", order != null && flag(order, "receiptGenerated"));
                view.addProperty("waiterName", order == null ? "" : text(order, "waiterName"));
                view.addProperty("vehicleNum", order == null ? "" : text(order, "vehicleNum"));
                view.addProperty("ordertype", order == null ? "" : text(order, "ordertype"));
                view.addProperty("orderId", order == null ? "" : text(order, "orderId"));
                open += order == null ? 0 : 1;
                tables.add(view);
            }
            floors.add(object("floorId", text(floor, "floorId"), "floorName", text(floor, "floorName"), "tables", tables));
        }
        return ok(open + " table(s) open", "dineDetails", floors);
    }

    /** The seeded menu: categories, or the permitted outlets (subRestaurants) of a food court. */
    JsonObject waiterMenuItems(JsonObject body) {
        JsonObject restaurant = store.restaurant(text(body, "restId"));
        if (!restaurant.has("subRestaurants")) {
            return ok("Menu of " + text(restaurant, "restname"), "categories", array(restaurant, "categories").deepCopy(),
                    "subRestaurants", new JsonArray());
        }
        List<String> permitted = Arrays.asList(text(body, "permitedRestaurants").split("\\s*,\\s*"));
        JsonArray outlets = new JsonArray();
        for (JsonObject outlet : objects(array(restaurant, "subRestaurants"))) {
            if (text(body, "permitedRestaurants").isEmpty() || permitted.contains(text(outlet, "restId"))) {
                outlets.add(outlet.deepCopy());
            }
        }
        return ok("Menu of " + outlets.size() + " outlet(s)", "subRestaurants", outlets, "categories", new JsonArray());
    }

    JsonObject menuItemDetails(JsonObject body) {
        JsonObject item = store.menu.get(text(body, "menuid"));
        if (item == null) throw new Refusal("ERROR_400", "No menu item " + text(body, "menuid"));
        return ok(text(item, "menuname"), "responseObject", object("menuid", text(item, "menuid"),
                "menuname", text(item, "menuname"), "description", text(item, "description"),
                "ingredient", text(item, "ingredient"), "methodofpreparation", text(item, "methodofpreparation"),
                "nutritionalfacts", Store.copyOf(item.get("nutritionalfacts"))));
    }

    JsonObject searchByMobile(JsonObject body) {
        String prefix = text(body, "mobileNumber").trim();
        JsonArray results = new JsonArray();
        for (JsonObject customer : objects(array(store.seed, "customers"))) {
            if (!prefix.isEmpty() && text(customer, "mobileNumber").startsWith(prefix)) {
                results.add(object("mobileNumber", text(customer, "mobileNumber"), "userName", text(customer, "userName")));
            }
        }
        return ok(results.size() + " customer(s) found", "results", results);
    }

    private static JsonObject addressReply(JsonObject customer, String message, String addressId) {
        return ok(message, "statusDesc", "SUCCESS", "responseObject", addressId,
                "customerPhone", text(customer, "mobileNumber"), "customerName", text(customer, "userName"),
                "listAddress", array(customer, "addresses").deepCopy());
    }

    JsonObject customerAddress(JsonObject body) {
        JsonObject customer = store.customer(text(body, "mobileNumber"));
        if (customer == null) {
            JsonObject reply = fail("ERROR_400", "No customer with number " + text(body, "mobileNumber"));
            reply.addProperty("statusDesc", "FAILURE");
            reply.add("listAddress", new JsonArray());
            return reply;
        }
        return addressReply(customer, array(customer, "addresses").size() + " address(es)", "");
    }

    /** Adds an address from the form (customerPhone) or from the map (mobileNumber, with a position). */
    JsonObject addAddress(JsonObject body) {
        String phone = body.has("customerPhone") ? text(body, "customerPhone") : text(body, "mobileNumber");
        JsonObject posted = body.has("newAddress") && body.get("newAddress").isJsonObject()
                ? body.getAsJsonObject("newAddress") : new JsonObject();
        if (!phone.matches("\\d{10}")) throw new Refusal("ERROR_400", "Give a 10-digit mobile number");
        if (text(posted, "addressTag").isEmpty() || (text(posted, "address1").isEmpty() && text(posted, "landMark").isEmpty())) {
            throw new Refusal("ERROR_400", "Give the address a name and the address itself");
        }
        JsonObject customer = store.saveCustomer(phone, text(body, "customerName"));
        double latitude = number(posted, "latitude");
        double longitude = number(posted, "longitude");
        String addressId = store.nextId("A");
        customer.getAsJsonArray("addresses").add(object("addressId", addressId, "addressTag", text(posted, "addressTag"),
                "address1", text(posted, "address1"), "address2", text(posted, "address2"), "landMark", text(posted, "landMark"),
                "latitude", latitude, "longitude", longitude, "addressVerified", latitude != 0 && longitude != 0));
        return addressReply(customer, "Address \"" + text(posted, "addressTag") + "\" saved", addressId);
    }

    JsonObject deliveryZones(JsonObject body) {
        JsonObject restaurant = store.restaurant(text(body, "restId"));
        JsonArray zones = array(restaurant, "deliveryZones");
        return ok(zones.size() + " delivery zone(s)", "deliveryZone", zones.deepCopy());
    }

    JsonObject feedbackForm(JsonObject body) {
        store.restaurant(text(body, "restId"));
        return ok("Feedback form", "template", store.seed.getAsJsonObject("feedbackTemplate").deepCopy());
    }

    /** Stores one guest's answers for an order after checking them against the template. */
    JsonObject saveFeedbackForm(JsonObject body) {
        JsonObject order = store.order(text(body, "orderId"));
        JsonArray feedbacks = order.getAsJsonArray("feedbacks");
        if (feedbacks.size() >= Math.max(1, (int) number(order, "guests"))) {
            throw new Refusal("ERROR_400", "Every guest of this order has already given feedback");
        }
        Map<String, JsonObject> answers = new LinkedHashMap<>();
        for (JsonObject field : objects(array(body, "fields"))) answers.put(text(field, "field_id"), field);
        Map<String, String> fieldMap = new LinkedHashMap<>();
        for (JsonObject group : objects(array(store.seed.getAsJsonObject("feedbackTemplate"), "groups"))) {
            for (JsonObject field : objects(array(group, "fields"))) {
                JsonObject answer = answers.get(text(field, "fieldId"));
                List<String> values = answer == null ? List.of() : strings(array(answer, "fieldValue"));
                String value = String.join(", ", values).trim();
                String label = text(field, "field_desc");
                boolean empty = value.isEmpty() || (flag(field, "scale") && value.equals("0"));
                if (flag(field, "mandatory") && empty) throw new Refusal("ERROR_400", label + " is required");
                String validation = text(field, "validation_type");
                if (!value.isEmpty() && ((validation.equalsIgnoreCase("NUMBER") && !value.matches("\\d+"))
                        || (validation.equalsIgnoreCase("Email") && !value.matches("[\\w.+-]+@[\\w-]+(\\.[\\w-]+)+")))) {
                    throw new Refusal("ERROR_400", label + " is not valid");
                }
                if (!value.isEmpty()) fieldMap.put(label, value);
            }
        }
        JsonObject map = new JsonObject();
        fieldMap.forEach(map::addProperty);
        SimpleDateFormat format = new SimpleDateFormat("dd-MM-yyyy HH:mm");
        feedbacks.add(object("feedbackId", store.nextId("FB"), "orderId", text(order, "orderId"),
                "restId", text(order, "restId"), "orderDate", format.format(new Date((long) number(order, "createdAt"))),
                "feedbackDate", format.format(new Date()), "fieldMap", map));
        return ok("Thank you for the feedback");
    }

    JsonObject feedback(JsonObject body) {
        JsonObject order = store.order(text(body, "orderId"));
        JsonArray feedbacks = array(order, "feedbacks");
        return ok(feedbacks.size() + " feedback(s)", "feedbacks", feedbacks.deepCopy());
    }

    JsonObject notifications(JsonObject body) {
        JsonArray list = store.notifications(text(body, "deviceId"));
        int unread = 0;
        for (JsonObject notification : objects(list)) unread += flag(notification, "read") ? 0 : 1;
        return ok(unread + " unread", "notifications", list.deepCopy(), "unReadCount", String.valueOf(unread));
    }

    JsonObject readNotification(JsonObject body) {
        for (JsonObject notification : objects(store.notifications(text(body, "deviceId")))) {
            if (text(notification, "notificationId").equals(text(body, "notificationId"))) {
                notification.addProperty("read", true);
                return ok("Marked as read");
            }
        }
        throw new Refusal("ERROR_400", "No notification " + text(body, "notificationId"));
    }
}
