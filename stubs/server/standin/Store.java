/*
 * Part of the restaurant server stand-in (stands in for the app's backend service and its
 * database): the data in memory, seeded from seed.json (users, restaurants with floors, tables
 * and menus, customers, printers, promo codes, ...), plus the orders made since the start.
 */
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import static standin.Json.*;

final class Store {

    static final String[] OPTION_GROUPS = {"topings", "addOns", "choices"};
    private static final String[] TRUE_FLAGS = {"available", "shiftAvailable"};
    private static final String[] FALSE_FLAGS = {"lowqtyind", "vegind", "freeText", "openItem", "bestSeller", "featured", "suggested"};
    private static final String[] TEXTS = {"availableMessage", "lowqtyMessage", "description", "methodofpreparation", "ingredient", "itemCode"};

    final JsonObject seed;
    final JsonArray orders;
    /** menuid → menu item; menuid → {restId, restName, categoryid, categoryName} of its outlet and top category. */
    final Map<String, JsonObject> menu = new HashMap<>();
    final Map<String, JsonObject> menuPlace = new HashMap<>();
    final Map<String, JsonArray> deviceNotifications = new HashMap<>();
    private int lastNumber = 7000;

    Store(Path seedFile, int printerPort) throws IOException {
        seed = JsonParser.parseString(Files.readString(seedFile)).getAsJsonObject();
        for (JsonObject printer : objects(array(seed, "printers"))) {
            if (text(printer, "connType").equalsIgnoreCase("LAN")) {
                printer.addProperty("port", String.valueOf(printerPort));
            }
        }
        for (JsonObject restaurant : objects(array(seed, "restaurants"))) {
            if (restaurant.has("subRestaurants")) {
                for (JsonObject outlet : objects(array(restaurant, "subRestaurants"))) {
                    indexMenu(outlet, text(outlet, "restId"), text(outlet, "restName"));
                }
            } else {
                indexMenu(restaurant, text(restaurant, "restId"), text(restaurant, "restname"));
            }
        }
        if (!seed.has("orders")) {
            seed.add("orders", new JsonArray());
        }
        orders = seed.getAsJsonArray("orders");
        for (JsonObject order : objects(orders)) {
            loadOrder(order);
        }
    }

    /** Indexes an outlet's items and fills the flags the menu parser reads but the seed leaves out. */
    private void indexMenu(JsonObject outlet, String restId, String restName) {
        for (JsonObject category : objects(array(outlet, "categories"))) {
            if (!category.has("subCategories")) {
                category.add("subCategories", new JsonArray());
            }
            for (JsonObject subCategory : objects(array(category, "subCategories"))) {
                indexItems(array(subCategory, "menuItems"), restId, restName, category);
            }
            indexItems(array(category, "menuItems"), restId, restName, category);
        }
    }

    private void indexItems(JsonArray items, String restId, String restName, JsonObject category) {
        for (JsonObject item : objects(items)) {
            for (String key : TRUE_FLAGS) {
                if (!item.has(key)) item.addProperty(key, true);
            }
            for (String key : FALSE_FLAGS) {
                if (!item.has(key)) item.addProperty(key, false);
            }
            for (String key : TEXTS) {
                if (!item.has(key)) item.addProperty(key, "");
            }
            item.addProperty("mastermenuid", text(item, "menuid"));
            item.addProperty("restId", restId);
            if (!item.has("offerPrice")) item.addProperty("offerPrice", text(item, "price"));
            item.addProperty("customOptions", item.has("pricenames") || item.has("spicyoptions") || item.has("cookoptions")
                    || item.has("topings") || item.has("addOns") || item.has("choices"));
            menu.put(text(item, "menuid"), item);
            menuPlace.put(text(item, "menuid"), object("restId", restId, "restName", restName,
                    "categoryid", text(category, "categoryId"), "categoryName", text(category, "categoryName")));
        }
    }

    /** Completes a seeded order: times, ids and priced lines, as if it had been made through the endpoints. */
    private void loadOrder(JsonObject order) {
        long createdAt = System.currentTimeMillis() - (long) number(order, "minutesAgo") * 60000;
        JsonArray seededKots = array(order, "kots");
        JsonArray seededUnbilled = array(order, "unbilled");
        JsonArray seededReceipts = array(order, "receipts");
        JsonArray seededFeedbacks = array(order, "feedbacks");
        completeOrder(order, createdAt);
        order.add("feedbacks", seededFeedbacks);
        for (JsonObject seededKot : objects(seededKots)) {
            JsonArray lines = new JsonArray();
            for (JsonObject line : objects(array(seededKot, "lines"))) {
                lines.add(line(line));
            }
            JsonObject kot = newKot(order, lines, flag(seededKot, "confirmInd"));
            kot.addProperty("createdAt", System.currentTimeMillis() - (long) number(seededKot, "minutesAgo") * 60000);
        }
        for (JsonObject line : objects(seededUnbilled)) {
            order.getAsJsonArray("unbilled").add(line(line));
        }
        Billing.assign(this, order);
        List<JsonObject> receipts = objects(order.getAsJsonArray("receipts"));
        for (int i = 0; i < seededReceipts.size() && i < receipts.size(); i++) {
            JsonObject seeded = seededReceipts.get(i).getAsJsonObject();
            for (String key : seeded.keySet()) {
                receipts.get(i).add(key, seeded.get(key));
            }
        }
    }

    /** Sets every order field the endpoints use; the ones already there are kept. */
    private void completeOrder(JsonObject order, long createdAt) {
        JsonObject restaurant = restaurant(text(order, "restId"));
        String tableId = text(order, "tableId");
        JsonObject defaults = object("status", "Ordering", "createdAt", createdAt, "guests", 1, "customerName", "",
                "customerPhone", "", "tableName", tableId.isEmpty() ? "" : text(table(restaurant, tableId), "tableName"),
                "waiterName", "", "vehicleNum", "", "receiptGenerated", false, "ixrolixDel", false, "confirmOrder", false,
                "promoCode", "", "discountTypePrcnt", true, "cancelReason", "", "reasonNotes", "", "settleIn", "",
                "nonChargeable", false, "kotSeq", 0);
        for (String key : defaults.keySet()) {
            if (!order.has(key)) order.add(key, defaults.get(key));
        }
        for (String key : new String[]{"kots", "unbilled", "voids", "receipts", "feedbacks"}) {
            order.add(key, new JsonArray());
        }
    }

    String nextId(String prefix) {
        return prefix + (++lastNumber);
    }

    JsonObject newOrder(JsonObject restaurant, JsonObject user, String orderType, String tableId) {
        String restId = text(restaurant, "restId");
        int count = 0;
        for (JsonObject order : objects(orders)) {
            if (text(order, "restId").equals(restId) && text(order, "ordertype").equals(orderType)) count++;
        }
        JsonObject order = object("orderId", nextId(""), "customerOrderId", String.format("%s-%04d", orderType, count + 1),
                "restId", restId, "userid", text(user, "userid"), "ordertype", orderType, "tableId", tableId);
        completeOrder(order, System.currentTimeMillis());
        orders.add(order);
        return order;
    }

    JsonObject newKot(JsonObject order, JsonArray lines, boolean needsConfirmation) {
        int kotNumber = (int) number(order, "kotSeq") + 1;
        order.addProperty("kotSeq", kotNumber);
        JsonObject kot = object("kotId", nextId("K"), "kotNumber", String.valueOf(kotNumber),
                "createdAt", System.currentTimeMillis(), "confirmInd", needsConfirmation, "printKOTInd", !needsConfirmation,
                "lines", lines);
        order.getAsJsonArray("kots").add(kot);
        return kot;
    }

    /**
     * A priced order line from a posted (or seeded) cart line. Prices come from the menu: the item
     * price, the chosen price name's price, and each option's own price; open items keep the posted
     * name and price.
     */
    JsonObject line(JsonObject posted) {
        String menuid = text(posted, "menuid");
        JsonObject item = menu.get(menuid);
        if (item == null) {
            throw new Refusal("ERROR_1116", "Item " + menuid + " is not on the menu");
        }
        if (!flag(item, "shiftAvailable") || (!flag(item, "available") && !flag(item, "lowqtyind"))) {
            throw new Refusal("ERROR_1116", text(item, "menuname") + " is not available now");
        }
        int quantity = (int) number(posted, "quantity");
        if (quantity <= 0) {
            throw new Refusal("ERROR_400", "Quantity of " + text(item, "menuname") + " must be at least 1");
        }
        boolean openItem = flag(item, "openItem");
        String name = openItem && !text(posted, "menuname").isEmpty() ? text(posted, "menuname") : text(item, "menuname");
        double price = openItem ? number(posted, "unitprice") : number(item, "price");
        String priceName = text(posted, "pricename");
        if (!priceName.isEmpty()) {
            price = number(choice(array(item.getAsJsonObject("pricenames"), "pricenames"), priceName, name), "price");
        }
        JsonObject line = menuPlace.get(menuid).deepCopy();
        for (String key : new String[]{"cookingoption", "spicyoption"}) {
            String chosen = text(posted, key);
            String group = key.equals("cookingoption") ? "cookoptions" : "spicyoptions";
            if (!chosen.isEmpty()) {
                choice(item.has(group) ? array(item.getAsJsonObject(group), "options") : new JsonArray(), chosen, name);
            }
            line.addProperty(key, chosen);
        }
        for (String kind : OPTION_GROUPS) {
            JsonArray options = new JsonArray();
            for (JsonObject option : objects(array(posted, kind))) {
                JsonObject group = choice(array(item, kind), text(option, "groupname"), name);
                JsonObject entry = choice(array(group, "itemlist"), text(option, "name"), name);
                int optionQuantity = Math.max(1, (int) number(option, "quantity"));
                options.add(object("name", text(entry, "name"), "groupname", text(group, "name"),
                        "price", text(entry, "price"), "quantity", String.valueOf(optionQuantity),
                        "defaultitem", flag(entry, "defaultitem")));
            }
            line.add(kind, options);
        }
        line.addProperty("cartId", nextId("L"));
        line.addProperty("menuid", menuid);
        line.addProperty("menuname", name);
        line.addProperty("quantity", quantity);
        line.addProperty("unitprice", moneyText(price));
        line.addProperty("offerprice", openItem || !priceName.isEmpty() ? moneyText(price) : text(item, "offerPrice"));
        line.addProperty("pricename", priceName);
        line.addProperty("specialIns", text(posted, "specialIns"));
        line.addProperty("packingCharges", moneyText(number(item, "packingCharges")));
        return line;
    }

    /** The entry named name in a list of options, or a refusal naming the item. */
    private static JsonObject choice(JsonArray options, String name, String itemName) {
        for (JsonObject option : objects(options)) {
            if (text(option, "name").equalsIgnoreCase(name)) return option;
        }
        throw new Refusal("ERROR_400", "\"" + name + "\" is not an option of " + itemName);
    }

    JsonObject restaurant(String restId) {
        for (JsonObject restaurant : objects(array(seed, "restaurants"))) {
            if (text(restaurant, "restId").equals(restId)) return restaurant;
        }
        throw new Refusal("ERROR_400", "Unknown restaurant \"" + restId + "\"");
    }

    JsonObject table(JsonObject restaurant, String tableId) {
        for (JsonObject floor : objects(array(restaurant, "floors"))) {
            for (JsonObject table : objects(array(floor, "tables"))) {
                if (text(table, "tableId").equals(tableId)) return table;
            }
        }
        throw new Refusal("ERROR_400", "Unknown table \"" + tableId + "\"");
    }

    /** The user a request names by userid, else by username; null when none. */
    JsonObject user(JsonObject body) {
        for (JsonObject user : objects(array(seed, "users"))) {
            if (text(user, "userid").equals(text(body, "userid"))
                    || (text(body, "userid").isEmpty() && text(user, "username").equalsIgnoreCase(text(body, "username")))) {
                return user;
            }
        }
        return null;
    }

    JsonObject order(String orderId) {
        for (JsonObject order : objects(orders)) {
            if (text(order, "orderId").equals(orderId)) return order;
        }
        throw new Refusal("ERROR_222", "Order " + orderId + " was not found");
    }

    /** The posted order when it can still change; ERROR_222 once it is closed or cancelled. */
    JsonObject liveOrder(JsonObject body) {
        JsonObject order = order(text(body, "orderId"));
        String status = text(order, "status");
        if (status.equals("Closed") || status.equals("Cancel")) {
            throw new Refusal("ERROR_222", "Order " + text(order, "customerOrderId")
                    + (status.equals("Closed") ? " is already closed" : " was cancelled"));
        }
        return order;
    }

    /** The order that holds the table now, or null when the table is free. */
    JsonObject orderOnTable(String restId, String tableId) {
        for (JsonObject order : objects(orders)) {
            if (text(order, "restId").equals(restId) && text(order, "tableId").equals(tableId)
                    && text(order, "status").equals("Ordering")) {
                return order;
            }
        }
        return null;
    }

    JsonObject customer(String mobileNumber) {
        for (JsonObject customer : objects(array(seed, "customers"))) {
            if (text(customer, "mobileNumber").equals(mobileNumber)) return customer;
        }
        return null;
    }

    /** Records a customer met at the table or the counter: a 10-digit number, a name when given. */
    JsonObject saveCustomer(String mobileNumber, String name) {
        if (!mobileNumber.matches("\\d{10}")) return null;
        JsonObject customer = customer(mobileNumber);
        if (customer == null) {
            customer = object("mobileNumber", mobileNumber, "userName", name, "addresses", new JsonArray());
            seed.getAsJsonArray("customers").add(customer);
        } else if (!name.isEmpty()) {
            customer.addProperty("userName", name);
        }
        return customer;
    }

    /** The printers that print the given kind of slip ("kot" or "receipt"), as the app reads them. */
    JsonArray printers(String kind) {
        return printers(kind, "");
    }

    /** The same plus the printers kept for the given table (their "tables" list names it). */
    JsonArray printers(String kind, String tableId) {
        JsonArray printers = new JsonArray();
        for (JsonObject printer : objects(array(seed, "printers"))) {
            if (strings(array(printer, "prints")).contains(kind)
                    && (!printer.has("tables") || strings(array(printer, "tables")).contains(tableId))) {
                JsonObject copy = printer.deepCopy();
                copy.remove("prints");
                copy.remove("tables");
                printers.add(copy);
            }
        }
        return printers;
    }

    /** A device's notifications; a device seen for the first time gets the seeded ones, unread. */
    JsonArray notifications(String deviceId) {
        return deviceNotifications.computeIfAbsent(deviceId, id -> {
            JsonArray list = new JsonArray();
            for (JsonObject notification : objects(array(seed, "notifications"))) {
                JsonObject copy = notification.deepCopy();
                copy.addProperty("read", false);
                list.add(copy);
            }
            return list;
        });
    }

    static JsonElement copyOf(JsonElement element) {
        return element == null ? new JsonArray() : element.deepCopy();
    }
}
