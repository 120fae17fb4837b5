/*
 * Part of the restaurant server stand-in (stands in for the app's backend service): orders from
 * opening a table (or a takeaway/delivery order) through KOTs, receipts and settlement to closing
 * or cancelling, past orders and the incoming delivery orders.
 */
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import static standin.Json.*;

final class OrderService {

    private static final List<String> PAYMENT_TYPES = List.of("Cash", "Credit Card", "Food Coupon", "Hold");
    private static final Map<String, List<String>> STATUSES_BY_TYPE = Map.of(
            "current", List.of("Ordering"),
            "pending", List.of("Hold", "Order Placed", "Order Pending", "Partially Accepted", "In Transit"),
            "closed", List.of("Closed"),
            "cancel", List.of("Cancel"));

    private final Store store;
    private final PrinterStandIn printer;
    private final String printerUrl;

    OrderService(Store store, PrinterStandIn printer, String printerUrl) {
        this.store = store;
        this.printer = printer;
        this.printerUrl = printerUrl;
    }

    // ---- helpers ------------------------------------------------------------------------------

    private JsonObject requireUser(JsonObject body) {
        JsonObject user = store.user(body);
        if (user == null) throw new Refusal("ERROR_401", "Unknown user; log in again");
        return user;
    }

    private static boolean isDelivery(JsonObject order) {
        return List.of("DEL", "MSDEL", "LA-DL").contains(text(order, "ordertype"));
    }

    private static void requireOrdering(JsonObject order) {
        if (!text(order, "status").equals("Ordering")) {
            throw new Refusal("ERROR_1104", "Order " + text(order, "customerOrderId") + " is " + text(order, "status")
                    + "; its bill can no longer change");
        }
    }

    private static JsonObject kot(JsonObject order, String kotId) {
        for (JsonObject kot : objects(array(order, "kots"))) {
            if (text(kot, "kotId").equals(kotId)) return kot;
        }
        throw new Refusal("ERROR_1130", "That KOT is no longer there; the list is reloaded");
    }

    /** Refuses changes to a KOT whose lines are on a settled or held receipt. */
    private static void requireUnsettled(JsonObject order, JsonObject kot) {
        for (JsonObject receipt : objects(array(order, "receipts"))) {
            if (text(receipt, "receiptStatus").equals("Open")) continue;
            List<String> cartIds = strings(array(receipt, "cartIds"));
            for (JsonObject line : objects(array(kot, "lines"))) {
                if (cartIds.contains(text(line, "cartId"))) {
                    throw new Refusal("ERROR_1104", "KOT #" + text(kot, "kotNumber") + " is on receipt "
                            + text(receipt, "receiptNumber") + ", which is " + text(receipt, "receiptStatus"));
                }
            }
        }
    }

    /** Past the user's time limit a KOT changes only when the request confirms it (forceUpdate). */
    private void requireInTime(JsonObject body, JsonObject kot, String code, String action) {
        if (flag(body, "forceUpdate")) return;
        String limit = text(body, "maxTimeForKotCancel");
        if (limit.isEmpty()) limit = text(requireUser(body), "maxTimeForKotCancel");
        long age = System.currentTimeMillis() - (long) number(kot, "createdAt");
        if (age >= number(limit) * 60000) {
            throw new Refusal(code, "KOT #" + text(kot, "kotNumber") + " was sent " + age / 60000 + " min ago; the limit is "
                    + limit + " min. " + action + " it anyway?");
        }
    }

    /** Takes units off a KOT line; the taken units become a voided line of the order. */
    private JsonObject voidLine(JsonObject order, JsonObject line, int quantity, String reason) {
        JsonObject voided = line.deepCopy();
        voided.addProperty("cartId", store.nextId("L"));
        voided.addProperty("quantity", quantity);
        voided.addProperty("voidReason", reason);
        order.getAsJsonArray("voids").add(voided);
        line.addProperty("quantity", (int) number(line, "quantity") - quantity);
        return voided;
    }

    /** Drops empty lines and then the KOT itself when it has none left. */
    private static void tidy(JsonObject order, JsonObject kot) {
        JsonArray kept = new JsonArray();
        for (JsonObject line : objects(array(kot, "lines"))) {
            if (number(line, "quantity") > 0) kept.add(line);
        }
        kot.add("lines", kept);
        if (kept.size() == 0) order.getAsJsonArray("kots").remove(kot);
    }

    /** Adds printerUrl; for users who do not print locally ("LP") the server prints the slips itself. */
    private JsonObject withSlips(JsonObject body, JsonObject reply, String slipsKey) {
        JsonObject user = store.user(body);
        if (user != null && !text(user, "printerType").equalsIgnoreCase("LP")) {
            printer.printSlips(array(reply, slipsKey));
        }
        reply.addProperty("printerUrl", printerUrl);
        return reply;
    }

    private static JsonObject receiptRecord(JsonObject order, String receiptNumber) {
        for (JsonObject receipt : objects(array(order, "receipts"))) {
            if (text(receipt, "receiptNumber").equals(receiptNumber)) return receipt;
        }
        throw new Refusal("ERROR_400", "No receipt " + receiptNumber + " in order " + text(order, "customerOrderId"));
    }

    private static JsonObject openReceipt(JsonObject order, String receiptNumber) {
        JsonObject receipt = receiptRecord(order, receiptNumber);
        if (!text(receipt, "receiptStatus").equals("Open")) {
            throw new Refusal("ERROR_1104", "Receipt " + receiptNumber + " is already " + text(receipt, "receiptStatus"));
        }
        return receipt;
    }

    private JsonObject receiptView(JsonObject order, String receiptNumber) {
        for (JsonObject view : Billing.receipts(store, order)) {
            if (text(view, "receiptNumber").equals(receiptNumber)) return view;
        }
        throw new Refusal("ERROR_400", "No receipt " + receiptNumber);
    }

    // ---- tables and new orders ----------------------------------------------------------------

    JsonObject openTable(JsonObject body) {
        JsonObject restaurant = store.restaurant(text(body, "restId"));
        JsonObject table = store.table(restaurant, text(body, "tableId"));
        JsonObject user = requireUser(body);
        if (store.orderOnTable(text(restaurant, "restId"), text(table, "tableId")) != null) {
            throw new Refusal("ERROR_210", "Table " + text(table, "tableName") + " is already open");
        }
        int guests = text(body, "guests").isEmpty() ? 1 : (int) number(body, "guests");
        if (guests < 1 || guests > number(table, "capacity")) {
            throw new Refusal("ERROR_400", "Table capacity exceeded: " + text(table, "tableName") + " seats " + text(table, "capacity"));
        }
        boolean nonChargeable = flag(body, "isNonChargable");
        if (nonChargeable && text(body, "nonchargableToWhom").isEmpty()) {
            throw new Refusal("ERROR_400", "Choose whom the non-chargeable table is credited to");
        }
        String orderType = text(body, "orderType").isEmpty() ? "DIN" : text(body, "orderType");
        JsonObject order = store.newOrder(restaurant, user, orderType, text(table, "tableId"));
        order.addProperty("guests", guests);
        order.addProperty("customerName", text(body, "customerName"));
        order.addProperty("customerPhone", text(body, "mobileNumber"));
        order.addProperty("waiterName", text(body, "waiterName").isEmpty() ? text(user, "username") : text(body, "waiterName"));
        order.addProperty("vehicleNum", text(body, "vehicleNum"));
        order.addProperty("nonChargeable", nonChargeable);
        for (String key : new String[]{"nonchargableToWhom", "nonchargableCompany", "nonchargableDepartment", "nonchargableName"}) {
            order.addProperty(key, text(body, key));
        }
        store.saveCustomer(text(body, "mobileNumber"), text(body, "customerName"));
        return ok("Table " + text(table, "tableName") + " opened", "responseObject", text(order, "orderId"));
    }

    JsonObject reOpenTable(JsonObject body) {
        JsonObject order = store.orderOnTable(text(body, "restId"), text(body, "tableId"));
        if (order == null) throw new Refusal("ERROR_400", "Table " + text(body, "tableId") + " is not open");
        return ok("Order " + text(order, "customerOrderId"), "receiptGenerated", flag(order, "receiptGenerated"),
                "cancelTableInd", array(order, "kots").size() == 0, "ordertype", text(order, "ordertype"),
                "orderId", text(order, "orderId"), "customerOrderId", text(order, "customerOrderId"));
    }

    /** Frees the table and cancels its order; KOT lines already sent are voided and printed as cancelled. */
    JsonObject cancelTable(JsonObject body) {
        JsonObject order = store.liveOrder(body);
        if (!text(order, "tableId").equals(text(body, "tableId"))) {
            throw new Refusal("ERROR_400", "Order " + text(order, "customerOrderId") + " is not on that table");
        }
        JsonArray slips = cancel(order, "Table cancelled", "");
        return withSlips(body, ok("Table " + text(order, "tableName") + " is free again", "cancelKot", slips), "cancelKot");
    }

    JsonObject newOrder(JsonObject body) {
        JsonObject restaurant = store.restaurant(text(body, "restId"));
        String type = text(body, "orderType");
        if (!type.equals("TAW") && !type.equals("DEL")) throw new Refusal("ERROR_400", "Unknown order type " + type);
        JsonObject order = store.newOrder(restaurant, requireUser(body), type, "");
        order.addProperty("ixrolixDel", type.equals("DEL") && !flag(body, "voidIxrolix"));
        return ok((type.equals("TAW") ? "Takeaway" : "Delivery") + " order " + text(order, "customerOrderId") + " created",
                "responseObject", object("orderId", text(order, "orderId"), "customerOrderId", text(order, "customerOrderId")));
    }

    // ---- cart and KOTs ------------------------------------------------------------------------

    JsonObject unbilledItems(JsonObject body) {
        JsonObject order = store.liveOrder(body);
        JsonArray items = new JsonArray();
        for (JsonObject line : objects(array(order, "unbilled"))) items.add(Billing.unbilledItem(line));
        return ok(items.size() + " item(s) not yet in a KOT", "unbilledCart", object("items", items));
    }

    JsonObject clearCart(JsonObject body) {
        JsonObject order = store.liveOrder(body);
        int count = array(order, "unbilled").size();
        order.add("unbilled", new JsonArray());
        return ok(count > 0 ? "Cart cleared" : "The cart was already empty");
    }

    private JsonArray postedLines(JsonObject body) {
        JsonArray lines = new JsonArray();
        for (JsonObject posted : objects(array(body, "listOrderItems"))) lines.add(store.line(posted));
        if (lines.size() == 0) throw new Refusal("ERROR_400", "The cart is empty");
        return lines;
    }

    /** Makes a KOT of the posted cart; the lines the order held unbilled came with the cart. */
    JsonObject createKot(JsonObject body) {
        JsonObject order = store.liveOrder(body);
        requireOrdering(order);
        JsonArray lines = postedLines(body);
        boolean needsConfirmation = text(order, "ordertype").equals("LA-DN");
        JsonObject kot = store.newKot(order, lines, needsConfirmation);
        order.add("unbilled", new JsonArray());
        JsonArray kots = arrayOf(List.of(Slips.kot(order, kot, "KOT", objects(lines), "",
                needsConfirmation ? new JsonArray() : store.printers("kot", text(order, "tableId")))));
        return ok("KOT #" + text(kot, "kotNumber") + (needsConfirmation ? " is waiting for confirmation" : " sent to the kitchen"),
                "customerOrderId", text(order, "customerOrderId"), "printerUrl", printerUrl, "kots", kots);
    }

    /** Says which seeded promotion the order would get with this cart; changes nothing and sends no kots. */
    JsonObject checkPromotions(JsonObject body) {
        JsonObject order = store.liveOrder(body);
        requireOrdering(order);
        double total = 0;
        for (JsonObject line : objects(postedLines(body))) total += Billing.lineTotal(line);
        for (JsonObject line : Billing.kotLines(order)) total += Billing.lineTotal(line);
        JsonObject best = null;
        for (JsonObject promotion : objects(array(store.seed, "promotions"))) {
            if (number(promotion, "minAmount") <= total && (best == null || number(promotion, "minAmount") > number(best, "minAmount"))) {
                best = promotion;
            }
        }
        String message = best == null ? "No promotion applies to a bill of " + moneyText(total)
                : "\"" + text(best, "name") + "\" applies to a bill of " + moneyText(total);
        return ok(message, "customerOrderId", text(order, "customerOrderId"));
    }

    JsonObject viewCart(JsonObject body) {
        JsonObject order = store.liveOrder(body);
        List<JsonObject> receipts = Billing.receipts(store, order);
        JsonArray kots = new JsonArray();
        for (JsonObject kot : objects(array(order, "kots"))) {
            JsonArray items = new JsonArray();
            for (JsonObject line : objects(array(kot, "lines"))) items.add(Billing.kotItem(line));
            kots.add(object("kotId", text(kot, "kotId"), "kotNumber", text(kot, "kotNumber"),
                    "printKOTInd", flag(kot, "printKOTInd"), "confirmInd", flag(kot, "confirmInd"), "items", items));
        }
        Map<String, Double> taxTotals = new LinkedHashMap<>();
        for (JsonObject receipt : receipts) {
            for (JsonObject tax : objects(array(receipt, "taxes"))) taxTotals.merge(text(tax, "name"), number(tax, "value"), Double::sum);
        }
        JsonArray taxes = new JsonArray();
        taxTotals.forEach((name, value) -> taxes.add(object("name", name, "value", moneyText(value), "order", taxes.size() + 1)));
        double promo = Billing.sum(receipts, "promoAmount");
        JsonObject billing = object("discount", money(Billing.sum(receipts, "discountAmount") + promo),
                "specialDiscount", money(promo), "totalbill", money(Billing.sum(receipts, "subTotal")),
                "grandtTotal", money(Billing.sum(receipts, "receiptAmount")), "taxes", taxes);
        JsonObject cart = object("orderid", text(order, "orderId"), "customerOrderId", text(order, "customerOrderId"),
                "customerId", text(order, "customerPhone"), "customerName", text(order, "customerName"),
                "ordertype", text(order, "ordertype"), "billing", billing, "kots", kots);
        return ok(kots.size() + " KOT(s)", "cart", cart);
    }

    /** The posted {cartId, quantity} lines are what stays of the KOT; the rest is voided and printed as cancelled. */
    JsonObject updateKot(JsonObject body) {
        JsonObject order = store.liveOrder(body);
        JsonObject kot = kot(order, text(body, "kotId"));
        requireUnsettled(order, kot);
        requireInTime(body, kot, "ERROR_1500", "Update");
        String reason = text(body, "cancelReason");
        if (reason.isEmpty()) throw new Refusal("ERROR_400", "Give a reason for the change");
        Map<String, Integer> remaining = new HashMap<>();
        for (JsonObject posted : objects(array(body, "listOrderItems"))) {
            remaining.put(text(posted, "cartId"), (int) number(posted, "quantity"));
        }
        Map<String, JsonObject> lines = new HashMap<>();
        for (JsonObject line : objects(array(kot, "lines"))) lines.put(text(line, "cartId"), line);
        for (Map.Entry<String, Integer> entry : remaining.entrySet()) {
            JsonObject line = lines.get(entry.getKey());
            if (line == null) throw new Refusal("ERROR_1130", "That line is no longer in KOT #" + text(kot, "kotNumber"));
            if (entry.getValue() > number(line, "quantity") || entry.getValue() < 0) {
                throw new Refusal("ERROR_400", "The quantity of " + text(line, "menuname") + " can only be reduced");
            }
        }
        List<JsonObject> cancelled = new ArrayList<>();
        for (JsonObject line : lines.values()) {
            int taken = (int) number(line, "quantity") - remaining.getOrDefault(text(line, "cartId"), 0);
            if (taken > 0) cancelled.add(voidLine(order, line, taken, reason));
        }
        if (cancelled.isEmpty()) throw new Refusal("ERROR_400", "Nothing was reduced");
        tidy(order, kot);
        JsonArray slips = arrayOf(List.of(Slips.kot(order, kot, "CANCELLED KOT", cancelled, "Reason: " + reason, store.printers("kot", text(order, "tableId")))));
        return withSlips(body, ok("KOT #" + text(kot, "kotNumber") + " updated", "cancelKot", slips), "cancelKot");
    }

    JsonObject cancelKot(JsonObject body) {
        JsonObject order = store.liveOrder(body);
        JsonObject kot = kot(order, text(body, "kotId"));
        requireUnsettled(order, kot);
        requireInTime(body, kot, "ERROR_1501", "Cancel");
        String reason = text(body, "cancelReason");
        if (reason.isEmpty()) throw new Refusal("ERROR_400", "Give a reason for cancelling");
        List<JsonObject> cancelled = new ArrayList<>();
        for (JsonObject line : objects(array(kot, "lines"))) cancelled.add(voidLine(order, line, (int) number(line, "quantity"), reason));
        tidy(order, kot);
        JsonArray slips = arrayOf(List.of(Slips.kot(order, kot, "CANCELLED KOT", cancelled, "Reason: " + reason, store.printers("kot", text(order, "tableId")))));
        return withSlips(body, ok("KOT #" + text(kot, "kotNumber") + " cancelled", "cancelKot", slips), "cancelKot");
    }

    JsonObject confirmKot(JsonObject body) {
        JsonObject order = store.liveOrder(body);
        JsonObject kot = kot(order, text(body, "kotId"));
        if (!flag(kot, "confirmInd")) throw new Refusal("ERROR_400", "KOT #" + text(kot, "kotNumber") + " is already confirmed");
        kot.addProperty("confirmInd", false);
        kot.addProperty("printKOTInd", true);
        JsonArray slips = arrayOf(List.of(Slips.kot(order, kot, "KOT", objects(array(kot, "lines")), "", store.printers("kot", text(order, "tableId")))));
        return withSlips(body, ok("KOT #" + text(kot, "kotNumber") + " confirmed and sent to the kitchen", "kots", slips), "kots");
    }

    JsonObject reprintKot(JsonObject body) {
        JsonObject order = store.liveOrder(body);
        JsonObject kot = kot(order, text(body, "kotId"));
        JsonArray slips = arrayOf(List.of(Slips.kot(order, kot, "KOT (REPRINT)", objects(array(kot, "lines")), "", store.printers("kot", text(order, "tableId")))));
        return withSlips(body, ok("KOT #" + text(kot, "kotNumber") + " sent to print again", "kots", slips), "kots");
    }

    // ---- receipts -----------------------------------------------------------------------------

    JsonObject receipts(JsonObject body) {
        JsonObject order = store.liveOrder(body);
        List<JsonObject> views = Billing.receipts(store, order);
        return ok(views.size() + " receipt(s)", "customerOrderId", text(order, "customerOrderId"),
                "totalAmount", money(Billing.sum(views, "receiptAmount")),
                "deliveryCharges", moneyText(Billing.sum(views, "deliveryCharges")), "orderStatus", text(order, "status"),
                "discountTypePrcnt", flag(order, "discountTypePrcnt"), "promoCode", text(order, "promoCode"),
                "promoCodeType", !text(order, "promoCode").isEmpty(),
                "paymentVendors", array(store.seed, "paymentVendors").deepCopy(), "receipts", arrayOf(views));
    }

    JsonObject printReceipt(JsonObject body) {
        JsonObject order = flag(body, "reprint") ? store.order(text(body, "orderId")) : store.liveOrder(body);
        if (text(order, "status").equals("Cancel")) throw new Refusal("ERROR_222", "Order " + text(order, "customerOrderId") + " was cancelled");
        JsonObject restaurant = store.restaurant(text(order, "restId"));
        JsonArray slips = new JsonArray();
        for (JsonObject view : Billing.receipts(store, order)) {
            if (text(body, "receiptNumber").isEmpty() || text(view, "receiptNumber").equals(text(body, "receiptNumber"))) {
                slips.add(Slips.receipt(order, restaurant, view, store.printers("receipt")));
            }
        }
        if (slips.size() == 0) throw new Refusal("ERROR_400", "No receipt to print");
        order.addProperty("receiptGenerated", true);
        return withSlips(body, ok(slips.size() + " receipt(s) sent to print", "localReceipts", slips), "localReceipts");
    }

    JsonObject applyDiscount(JsonObject body) {
        JsonObject order = store.order(text(body, "orderId"));
        requireOrdering(order);
        JsonObject receipt = openReceipt(order, text(body, "receiptNumber"));
        boolean percent = flag(body, "discountTypePrcnt");
        double value = number(body, "discountPrcnt");
        if (text(body, "discountPrcnt").isEmpty() || value < 0) throw new Refusal("ERROR_400", "Give a valid discount");
        if (percent && value > 100) throw new Refusal("ERROR_400", "A discount cannot be more than 100%");
        double subTotal = number(receiptView(order, text(receipt, "receiptNumber")), "subTotal");
        if (!percent && value > subTotal) throw new Refusal("ERROR_400", "The discount is more than the bill (" + moneyText(subTotal) + ")");
        receipt.addProperty("discountPrcnt", text(body, "discountPrcnt").trim());
        receipt.addProperty("discountTypePrcnt", percent);
        order.addProperty("discountTypePrcnt", percent);
        return ok("Discount of " + (percent ? text(body, "discountPrcnt").trim() + "%" : moneyText(value)) + " applied to receipt " + text(receipt, "receiptNumber"));
    }

    JsonObject applyPromoCode(JsonObject body) {
        JsonObject order = store.order(text(body, "orderId"));
        requireOrdering(order);
        String code = text(body, "promoCode").trim().toUpperCase();
        JsonObject promo = Billing.promoCode(store, code);
        if (promo == null) throw new Refusal("ERROR_400", "Promo code " + code + " is not valid");
        if (!text(order, "promoCode").isEmpty()) {
            throw new Refusal("ERROR_400", "Promo code " + text(order, "promoCode") + " is already applied; remove it first");
        }
        double bill = Billing.sum(Billing.receipts(store, order), "subTotal");
        if (bill <= 0 || bill < number(promo, "minAmount")) {
            throw new Refusal("ERROR_400", code + " needs a bill of at least " + moneyText(Math.max(0.01, number(promo, "minAmount"))));
        }
        order.addProperty("promoCode", code);
        return ok("Promo code " + code + " applied");
    }

    JsonObject removePromoCode(JsonObject body) {
        JsonObject order = store.order(text(body, "orderId"));
        requireOrdering(order);
        if (text(order, "promoCode").isEmpty()) throw new Refusal("ERROR_400", "No promo code is applied");
        String code = text(order, "promoCode");
        order.addProperty("promoCode", "");
        return ok("Promo code " + code + " removed");
    }

    JsonObject applyDeliveryCharges(JsonObject body) {
        JsonObject order = store.order(text(body, "orderId"));
        requireOrdering(order);
        if (!isDelivery(order)) throw new Refusal("ERROR_400", "Delivery charges apply to delivery orders only");
        JsonObject receipt = openReceipt(order, text(body, "receiptNumber"));
        double value = number(body, "deliveryCharges");
        if (text(body, "deliveryCharges").isEmpty() || value < 0) throw new Refusal("ERROR_400", "Give valid delivery charges");
        receipt.addProperty("deliveryCharges", moneyText(value));
        return ok("Delivery charges of " + moneyText(value) + " added to receipt " + text(receipt, "receiptNumber"));
    }

    /** Settles (or holds) one receipt; the order closes when its last receipt does and the table is then free. */
    JsonObject closeReceipt(JsonObject body) {
        JsonObject order = store.liveOrder(body);
        JsonObject receipt = receiptRecord(order, text(body, "receiptNumber"));
        if (text(receipt, "receiptStatus").equals("Closed")) {
            throw new Refusal("ERROR_400", "Receipt " + text(receipt, "receiptNumber") + " is already settled");
        }
        String payment = text(body, "paymenttype");
        if (!PAYMENT_TYPES.contains(payment)) throw new Refusal("ERROR_400", "Choose how the bill is paid");
        String vendor = text(body, "settleIn");
        if (!vendor.isEmpty() && !strings(array(store.seed, "paymentVendors")).contains(vendor)) {
            throw new Refusal("ERROR_400", "Unknown payment vendor " + vendor);
        }
        String phone = text(body, "customerPhone").trim();
        JsonObject restaurant = store.restaurant(text(order, "restId"));
        if (text(order, "ordertype").equals("TAW") && flag(restaurant, "phoneNumberMandate") && !phone.matches("\\d{10}")) {
            throw new Refusal("ERROR_400", "A 10-digit phone number is needed for takeaway orders");
        }
        if (isDelivery(order)) {
            if (body.has("deliveryAddress") && body.get("deliveryAddress").isJsonObject()) {
                order.add("deliveryAddress", body.get("deliveryAddress").deepCopy());
            } else if (!order.has("deliveryAddress") && !payment.equals("Hold")) {
                throw new Refusal("ERROR_400", "Choose a delivery address");
            }
            if (body.has("voidIxrolix")) order.addProperty("ixrolixDel", !flag(body, "voidIxrolix"));
        }
        store.saveCustomer(phone, text(body, "customerName"));
        JsonObject view = receiptView(order, text(receipt, "receiptNumber"));
        if (!receipt.has("frozen")) receipt.add("frozen", view);
        if (!phone.isEmpty()) receipt.addProperty("customerPhone", phone);
        if (!text(body, "customerName").isEmpty()) receipt.addProperty("customerName", text(body, "customerName"));
        if (text(order, "customerName").isEmpty()) order.addProperty("customerName", text(body, "customerName"));
        if (text(order, "customerPhone").isEmpty()) order.addProperty("customerPhone", phone);
        receipt.addProperty("paymenttype", payment);
        receipt.addProperty("settleIn", vendor);
        receipt.addProperty("receiptStatus", payment.equals("Hold") ? "Hold" : "Closed");
        order.addProperty("receiptGenerated", true);

        Billing.assign(store, order);
        boolean allClosed = true;
        boolean anyOpen = false;
        for (JsonObject record : objects(array(order, "receipts"))) {
            allClosed &= text(record, "receiptStatus").equals("Closed");
            anyOpen |= text(record, "receiptStatus").equals("Open");
        }
        if (allClosed) {
            order.addProperty("status", isDelivery(order) ? "Order Placed" : "Closed");
            order.addProperty("settleIn", vendor.isEmpty() ? payment : vendor);
        } else if (!anyOpen) {
            order.addProperty("status", "Hold");
        }
        String status = text(order, "status");
        String message = "Receipt " + text(receipt, "receiptNumber") + (payment.equals("Hold") ? " is on hold"
                : " settled by " + payment + (vendor.isEmpty() ? "" : " via " + vendor)) + "; order " + text(order, "customerOrderId") + " is " + status;
        return ok(message, "orderStatus", status, "responseObject", status.equals("Order Placed") ? "Order Placed" : "");
    }

    // ---- past orders --------------------------------------------------------------------------

    JsonObject myOrders(JsonObject body) {
        JsonObject restaurant = store.restaurant(text(body, "restId"));
        List<String> types = Arrays.asList(text(body, "orderType").split("\\s*,\\s*"));
        List<String> statuses = STATUSES_BY_TYPE.get(text(body, "type").toLowerCase());
        List<JsonObject> found = new ArrayList<>();
        for (JsonObject order : objects(store.orders)) {
            if (text(order, "restId").equals(text(restaurant, "restId"))
                    && (text(body, "orderType").isEmpty() || types.contains(text(order, "ordertype"))
                        || text(order, "ordertype").equals("MSDEL") && types.contains("DEL"))
                    && (statuses == null || statuses.contains(text(order, "status")))
                    && (flag(body, "allOrders") || text(order, "userid").equals(text(body, "userid")))) {
                found.add(order);
            }
        }
        found.sort(Comparator.comparingDouble(order -> -number(order, "createdAt")));
        JsonArray pastOrders = new JsonArray();
        for (JsonObject order : found) {
            JsonArray kots = new JsonArray();
            for (JsonObject kot : objects(array(order, "kots"))) {
                JsonArray items = new JsonArray();
                for (JsonObject line : objects(array(kot, "lines"))) items.add(Billing.kotItem(line));
                kots.add(object("kotId", text(kot, "kotId"), "kotNumber", text(kot, "kotNumber"),
                        "printKOTInd", flag(kot, "printKOTInd"), "items", items));
            }
            pastOrders.add(object("customerOrderId", text(order, "customerOrderId"), "orderid", text(order, "orderId"),
                    "tableId", text(order, "tableId"), "ordertype", text(order, "ordertype"), "tableName", text(order, "tableName"),
                    "receiptGenerated", flag(order, "receiptGenerated"), "allowFeedback", flag(restaurant, "allowFeedback"),
                    "guests", (int) number(order, "guests"), "feedBacks", array(order, "feedbacks").size(),
                    "customerName", text(order, "customerName"), "customerPhone", text(order, "customerPhone"),
                    "ixrolixDel", flag(order, "ixrolixDel"), "orderstatus", text(order, "status"),
                    "settleIn", text(order, "settleIn"), "cancelReason", text(order, "cancelReason"),
                    "kot", kots, "receipts", arrayOf(Billing.receipts(store, order))));
        }
        return ok(pastOrders.size() + " order(s)", "pastOrders", pastOrders,
                "cancelReasons", array(store.seed, "cancelReasons").deepCopy());
    }

    /** Cancels an order with a reason; its KOT lines are voided and printed as cancelled. */
    JsonObject cancelOrder(JsonObject body) {
        JsonObject order = store.liveOrder(body);
        String reason = text(body, "cancelReason").trim();
        String notes = text(body, "reasonNotes").trim();
        if (reason.isEmpty()) throw new Refusal("ERROR_400", "Choose a reason for cancelling");
        if (reason.equalsIgnoreCase("Others") && notes.isEmpty()) throw new Refusal("ERROR_400", "Tell why the order is cancelled");
        JsonArray slips = cancel(order, reason, notes);
        return withSlips(body, ok("Order " + text(order, "customerOrderId") + " cancelled", "cancelKot", slips,
                "kots", new JsonArray()), "cancelKot");
    }

    /** Cancels an order that has no settled receipt; returns the cancelled-KOT slips. */
    private JsonArray cancel(JsonObject order, String reason, String notes) {
        for (JsonObject receipt : objects(array(order, "receipts"))) {
            if (text(receipt, "receiptStatus").equals("Closed")) {
                throw new Refusal("ERROR_400", "Receipt " + text(receipt, "receiptNumber") + " is already settled");
            }
        }
        JsonArray slips = new JsonArray();
        for (JsonObject kot : objects(array(order, "kots"))) {
            List<JsonObject> cancelled = new ArrayList<>();
            for (JsonObject line : objects(array(kot, "lines"))) cancelled.add(voidLine(order, line, (int) number(line, "quantity"), reason));
            slips.add(Slips.kot(order, kot, "CANCELLED KOT", cancelled, "Order cancelled: " + reason, store.printers("kot")));
        }
        order.add("kots", new JsonArray());
        order.add("unbilled", new JsonArray());
        order.addProperty("status", "Cancel");
        order.addProperty("cancelReason", notes.isEmpty() ? reason : reason + ": " + notes);
        order.addProperty("reasonNotes", notes);
        return slips;
    }

    JsonObject closeSelf(JsonObject body) {
        JsonObject order = store.liveOrder(body);
        if (!isDelivery(order) || !text(order, "status").equals("Order Placed") || flag(order, "ixrolixDel")) {
            throw new Refusal("ERROR_400", "Only a settled self-delivery order can be closed here");
        }
        order.addProperty("status", "Closed");
        return ok("Order " + text(order, "customerOrderId") + " delivered and closed");
    }

    // ---- incoming delivery orders -------------------------------------------------------------

    /** The bill of the given lines before any discount, as a receipt view for a slip. */
    private JsonObject bill(JsonObject order, List<JsonObject> lines) {
        double subTotal = 0;
        JsonArray items = new JsonArray();
        for (JsonObject line : lines) {
            subTotal += Billing.lineTotal(line);
            items.add(Billing.receiptItem(line, false));
        }
        JsonObject bill = Billing.amounts(store.restaurant(text(order, "restId")), subTotal, 0, 0, 0);
        bill.add("items", items);
        bill.addProperty("receiptNumber", text(order, "customerOrderId"));
        return bill;
    }

    JsonObject deliveryOrders(JsonObject body) {
        JsonObject restaurant = store.restaurant(text(body, "restId"));
        List<String> statuses = Arrays.asList(text(body, "orderstatus").split("\\s*,\\s*"));
        JsonArray pastOrders = new JsonArray();
        SimpleDateFormat format = new SimpleDateFormat("dd-MM-yyyy hh:mm a");
        for (JsonObject order : objects(store.orders)) {
            if (!text(order, "restId").equals(text(restaurant, "restId")) || !isDelivery(order)
                    || !statuses.contains(text(order, "status"))) {
                continue;
            }
            JsonArray items = new JsonArray();
            for (JsonObject line : Billing.kotLines(order)) items.add(deliveryItem(line, true));
            for (JsonObject line : objects(array(order, "unbilled"))) items.add(deliveryItem(line, false));
            pastOrders.add(object("orderid", text(order, "orderId"), "laalsadel", flag(order, "ixrolixDel"),
                    "restaurantOrderId", text(order, "customerOrderId"), "ordertype", text(order, "ordertype"),
                    "orderstatus", text(order, "status"), "lstOrderTime", format.format(new Date((long) number(order, "createdAt"))),
                    "customerPhone", text(order, "customerPhone").isEmpty() ? "0" : text(order, "customerPhone"),
                    "customerName", text(order, "customerName"), "strGrandtTotal", moneyText(Billing.sum(Billing.receipts(store, order), "receiptAmount")
                            + number(bill(order, objects(array(order, "unbilled"))), "receiptAmount")),
                    "pickupInd", flag(order, "pickupInd"), "confirmOrder", flag(order, "confirmOrder"),
                    "kotInd", array(order, "kots").size() > 0, "items", items));
        }
        return ok(pastOrders.size() + " delivery order(s)", "pastOrders", pastOrders,
                "cancelReasons", array(store.seed, "cancelReasons").deepCopy());
    }

    private static JsonObject deliveryItem(JsonObject line, boolean inKot) {
        return object("menuname", text(line, "menuname"), "quantity", (int) number(line, "quantity"),
                "packingCharges", text(line, "packingCharges"), "unitprice", number(line, "unitprice"),
                "printKOTInd", String.valueOf(inKot), "addOnItems", Billing.addOnText(line),
                "addOnItemsPrice", moneyText(Billing.addOnUnit(line) * number(line, "quantity")));
    }

    /** Sends a delivery order's unsent lines to the kitchen as a new KOT and, with reprint, prints its earlier KOTs again. */
    JsonObject printKotConsumer(JsonObject body) {
        JsonObject order = store.liveOrder(body);
        JsonArray slips = new JsonArray();
        if (flag(body, "reprint")) {
            for (JsonObject kot : objects(array(order, "kots"))) {
                slips.add(Slips.kot(order, kot, "KOT (REPRINT)", objects(array(kot, "lines")), "", store.printers("kot")));
            }
        }
        JsonArray lines = array(order, "unbilled");
        if (lines.size() > 0) {
            JsonObject kot = store.newKot(order, lines, false);
            order.add("unbilled", new JsonArray());
            slips.add(Slips.kot(order, kot, "KOT", objects(array(kot, "lines")), "", store.printers("kot")));
        }
        if (slips.size() == 0) throw new Refusal("ERROR_400", "Nothing to print for this order");
        return withSlips(body, ok(slips.size() + " KOT(s) sent to print for " + text(order, "customerOrderId"), "kots", slips), "kots");
    }

    /** Accepts an incoming delivery order and prints its bill on the receipt printers. */
    JsonObject orderConfirm(JsonObject body) {
        JsonObject order = store.liveOrder(body);
        if (flag(order, "confirmOrder")) throw new Refusal("ERROR_400", "Order " + text(order, "customerOrderId") + " is already confirmed");
        order.addProperty("confirmOrder", true);
        if (text(order, "ordertype").equals("MSDEL") && !text(body, "voidIxrolix").isEmpty()) {
            order.addProperty("ixrolixDel", !flag(body, "voidIxrolix"));
        }
        order.addProperty("status", "Order Placed");
        JsonObject restaurant = store.restaurant(text(order, "restId"));
        List<JsonObject> lines = Billing.kotLines(order);
        lines.addAll(objects(array(order, "unbilled")));
        JsonArray slips = arrayOf(List.of(Slips.receipt(order, restaurant, bill(order, lines), store.printers("receipt"))));
        return withSlips(body, ok("Order " + text(order, "customerOrderId") + " confirmed", "localReceipts", slips), "localReceipts");
    }
}
