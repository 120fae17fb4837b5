/*
 * Part of the restaurant server stand-in (stands in for the app's backend service): the bill.
 * Receipts are computed from an order's KOT lines (one receipt per outlet while it is open), with
 * the discount, the promo code, delivery charges and the restaurant's seeded tax rates. A settled
 * or held receipt keeps the figures it had when it was closed.
 */
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import static standin.Json.*;

final class Billing {

    private Billing() {
    }

    /** Add-on price of one unit of a line: each topping, add-on and choice at its price times its quantity. */
    static double addOnUnit(JsonObject line) {
        double total = 0;
        for (String kind : Store.OPTION_GROUPS) {
            for (JsonObject option : objects(array(line, kind))) {
                total += number(option, "price") * number(option, "quantity");
            }
        }
        return total;
    }

    /** The chosen options as one readable text, e.g. "Full, Medium, Cheese Dip x1". */
    static String addOnText(JsonObject line) {
        List<String> parts = new ArrayList<>();
        for (String key : new String[]{"pricename", "cookingoption", "spicyoption"}) {
            if (!text(line, key).isEmpty()) parts.add(text(line, key));
        }
        for (String kind : Store.OPTION_GROUPS) {
            for (JsonObject option : objects(array(line, kind))) {
                parts.add(text(option, "name") + " x" + text(option, "quantity"));
            }
        }
        return String.join(", ", parts);
    }

    static double lineTotal(JsonObject line) {
        return (number(line, "unitprice") + addOnUnit(line)) * number(line, "quantity");
    }

    static JsonObject kotItem(JsonObject line) {
        return object("menuid", text(line, "menuid"), "cartId", text(line, "cartId"), "menuname", text(line, "menuname"),
                "unitprice", text(line, "unitprice"), "offerprice", text(line, "offerprice"),
                "quantity", text(line, "quantity"), "addOnItemsPrice", moneyText(addOnUnit(line) * number(line, "quantity")),
                "addOnItems", addOnText(line), "specialIns", text(line, "specialIns"));
    }

    static JsonObject receiptItem(JsonObject line, boolean voided) {
        return object("menuid", text(line, "menuid"), "restId", text(line, "restId"), "outletName", text(line, "restName"),
                "menuname", text(line, "menuname"), "quantity", text(line, "quantity"), "cartId", text(line, "cartId"),
                "addOnItemsPrice", moneyText(addOnUnit(line) * number(line, "quantity")), "voidInd", voided,
                "unitprice", text(line, "unitprice"), "addOnItems", addOnText(line));
    }

    /** A line not yet in a KOT, with the keys Cart.unbilledItems reads. */
    static JsonObject unbilledItem(JsonObject line) {
        JsonObject item = object("categoryid", text(line, "categoryid"), "categoryName", text(line, "categoryName"),
                "menuname", text(line, "menuname"), "menuid", text(line, "menuid"), "quantity", text(line, "quantity"),
                "unitprice", text(line, "unitprice"), "offerprice", text(line, "offerprice"),
                "addonbill", moneyText(addOnUnit(line)), "restId", text(line, "restId"), "addOnItems", addOnText(line),
                "cartId", text(line, "cartId"), "specialIns", text(line, "specialIns"), "restName", text(line, "restName"),
                "cookingoption", text(line, "cookingoption"), "spicyoption", text(line, "spicyoption"),
                "pricename", text(line, "pricename"));
        for (String kind : Store.OPTION_GROUPS) {
            item.add(kind, array(line, kind).deepCopy());
        }
        return item;
    }

    static List<JsonObject> kotLines(JsonObject order) {
        List<JsonObject> lines = new ArrayList<>();
        for (JsonObject kot : objects(array(order, "kots"))) {
            lines.addAll(objects(array(kot, "lines")));
        }
        return lines;
    }

    /** Puts every line not yet on a receipt (voided ones too) on the open receipt of its outlet, opening one when needed. */
    static void assign(Store store, JsonObject order) {
        JsonArray receipts = order.getAsJsonArray("receipts");
        Set<String> assigned = new HashSet<>();
        for (JsonObject receipt : objects(receipts)) {
            assigned.addAll(strings(array(receipt, "cartIds")));
        }
        List<JsonObject> lines = kotLines(order);
        lines.addAll(objects(array(order, "voids")));
        for (JsonObject line : lines) {
            if (assigned.contains(text(line, "cartId"))) continue;
            JsonObject target = null;
            for (JsonObject receipt : objects(receipts)) {
                if (text(receipt, "restId").equals(text(line, "restId")) && text(receipt, "receiptStatus").equals("Open")) {
                    target = receipt;
                }
            }
            if (target == null) {
                target = object("receiptNumber", store.nextId(""), "restId", text(line, "restId"),
                        "restName", text(line, "restName"), "receiptStatus", "Open", "cartIds", new JsonArray(),
                        "discountPrcnt", "", "discountTypePrcnt", true, "deliveryCharges", "0.00",
                        "customerName", text(order, "customerName"), "customerPhone", text(order, "customerPhone"),
                        "paymenttype", "", "settleIn", "");
                receipts.add(target);
            }
            target.getAsJsonArray("cartIds").add(text(line, "cartId"));
        }
    }

    /** Sub-total, discount, promo, taxes at the restaurant's rates, delivery charges and the amount due. */
    static JsonObject amounts(JsonObject restaurant, double subTotal, double discount, double promo, double charges) {
        double taxable = Math.max(0, subTotal - discount - promo);
        double amount = taxable + charges;
        JsonArray taxes = new JsonArray();
        for (JsonObject rate : objects(array(restaurant, "taxes"))) {
            double tax = money(taxable * number(rate, "rate") / 100).doubleValue();
            amount += tax;
            String name = text(rate, "name") + " " + text(rate, "rate") + "%";
            taxes.add(object("name", name, "strValue", moneyText(tax), "value", moneyText(tax), "order", taxes.size() + 1));
        }
        return object("subTotal", moneyText(subTotal), "discountAmount", moneyText(discount), "promoAmount", moneyText(promo),
                "deliveryCharges", moneyText(charges), "taxes", taxes, "receiptAmount", moneyText(amount));
    }

    static JsonObject promoCode(Store store, String code) {
        for (JsonObject promo : objects(array(store.seed, "promoCodes"))) {
            if (text(promo, "code").equalsIgnoreCase(code)) return promo;
        }
        return null;
    }

    static double promoAmount(JsonObject promo, double base) {
        if (promo == null) return 0;
        return promo.has("percent") ? base * number(promo, "percent") / 100 : Math.min(number(promo, "value"), base);
    }

    /** The receipts of an order as the app reads them (Cart.parseReceipts, Orders.parseOrders). */
    static List<JsonObject> receipts(Store store, JsonObject order) {
        assign(store, order);
        JsonObject restaurant = store.restaurant(text(order, "restId"));
        Map<String, JsonObject> lines = new HashMap<>();
        for (JsonObject line : kotLines(order)) lines.put(text(line, "cartId"), line);
        Map<String, JsonObject> voids = new HashMap<>();
        for (JsonObject line : objects(array(order, "voids"))) voids.put(text(line, "cartId"), line);

        List<JsonObject> records = objects(order.getAsJsonArray("receipts"));
        double[] subTotals = new double[records.size()];
        double[] discounts = new double[records.size()];
        double openBase = 0;
        double settledBase = 0;
        double settledPromo = 0;
        for (int i = 0; i < records.size(); i++) {
            JsonObject record = records.get(i);
            if (record.has("frozen")) {
                JsonObject frozen = record.getAsJsonObject("frozen");
                settledBase += number(frozen, "subTotal") - number(frozen, "discountAmount");
                settledPromo += number(frozen, "promoAmount");
                continue;
            }
            for (String cartId : strings(array(record, "cartIds"))) {
                if (lines.containsKey(cartId)) subTotals[i] += lineTotal(lines.get(cartId));
            }
            double value = number(record, "discountPrcnt");
            discounts[i] = flag(order, "nonChargeable") ? subTotals[i]
                    : flag(record, "discountTypePrcnt") ? subTotals[i] * value / 100 : Math.min(value, subTotals[i]);
            discounts[i] = money(discounts[i]).doubleValue();
            openBase += subTotals[i] - discounts[i];
        }
        // The promo is worked out on the whole bill; the open receipts share what the settled ones did not take.
        double promo = Math.max(0, money(promoAmount(promoCode(store, text(order, "promoCode")), openBase + settledBase)).doubleValue() - settledPromo);

        List<JsonObject> views = new ArrayList<>();
        for (int i = 0; i < records.size(); i++) {
            JsonObject record = records.get(i);
            JsonObject view;
            if (record.has("frozen")) {
                view = record.getAsJsonObject("frozen").deepCopy();
            } else {
                double share = openBase > 0 ? money(promo * (subTotals[i] - discounts[i]) / openBase).doubleValue() : 0;
                view = amounts(restaurant, subTotals[i], discounts[i], share, number(record, "deliveryCharges"));
                JsonArray items = new JsonArray();
                for (String cartId : strings(array(record, "cartIds"))) {
                    if (lines.containsKey(cartId)) items.add(receiptItem(lines.get(cartId), false));
                    if (voids.containsKey(cartId)) items.add(receiptItem(voids.get(cartId), true));
                }
                view.add("items", items);
            }
            for (String key : new String[]{"receiptNumber", "receiptStatus", "discountPrcnt", "discountTypePrcnt",
                    "customerName", "customerPhone", "paymenttype", "settleIn", "restId"}) {
                view.add(key, record.get(key));
            }
            view.addProperty("outletName", text(record, "restName"));
            views.add(view);
        }
        return views;
    }

    /** The sum of a key over receipt views. */
    static double sum(List<JsonObject> views, String key) {
        double total = 0;
        for (JsonObject view : views) total += number(view, key);
        return money(total).doubleValue();
    }
}
