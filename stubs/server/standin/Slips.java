/*
 * Part of the restaurant server stand-in (stands in for the app's backend service): the print
 * slips it hands out. printdata is Base64 of ESC/POS bytes rendered from the KOT, the cancelled
 * lines or the receipt (ESC @ init, text lines, GS V cut), as printer/EscPos sends them on.
 */
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Date;
import java.util.List;

import static standin.Json.*;

final class Slips {

    private static final int WIDTH = 42;

    private Slips() {
    }

    static String escPos(String title, List<String> lines) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.writeBytes(new byte[]{0x1B, '@', 0x1B, 'a', 1, 0x1B, 'E', 1});
        out.writeBytes((title + "\n").getBytes(StandardCharsets.UTF_8));
        out.writeBytes(new byte[]{0x1B, 'E', 0, 0x1B, 'a', 0});
        for (String line : lines) {
            out.writeBytes((line + "\n").getBytes(StandardCharsets.UTF_8));
        }
        out.writeBytes(new byte[]{0x1B, 'd', 3, 0x1D, 'V', 66, 0});
        return Base64.getEncoder().encodeToString(out.toByteArray());
    }

    private static String pair(String left, String right) {
        return right.isEmpty() ? left : left + " ".repeat(Math.max(1, WIDTH - left.length() - right.length())) + right;
    }

    private static List<String> heading(JsonObject order) {
        String place = text(order, "tableName").isEmpty() ? text(order, "ordertype") : "Table " + text(order, "tableName");
        List<String> lines = new ArrayList<>();
        lines.add(pair("Order " + text(order, "customerOrderId"), place));
        lines.add(new SimpleDateFormat("dd-MM-yyyy HH:mm").format(new Date()));
        lines.add("-".repeat(WIDTH));
        return lines;
    }

    /** A kitchen slip for the given lines of a KOT (all of them, or the cancelled quantities), in PrintSlip's shape. */
    static JsonObject kot(JsonObject order, JsonObject kot, String title, List<JsonObject> lines, String note, JsonArray printers) {
        List<String> text = heading(order);
        for (JsonObject line : lines) {
            text.add(text(line, "quantity") + " x " + text(line, "menuname"));
            if (!Billing.addOnText(line).isEmpty()) text.add("   " + Billing.addOnText(line));
            if (!text(line, "specialIns").isEmpty()) text.add("   * " + text(line, "specialIns"));
        }
        if (!note.isEmpty()) text.add(note);
        return object("kotId", text(kot, "kotId"), "kotNumber", text(kot, "kotNumber"),
                "printdata", escPos(title + " #" + text(kot, "kotNumber"), text),
                "kotPrinters", printers, "receiptPrinters", new JsonArray());
    }

    /** A receipt slip from a receipt view (Billing.receipts), in PrintSlip's shape. */
    static JsonObject receipt(JsonObject order, JsonObject restaurant, JsonObject receipt, JsonArray printers) {
        List<String> text = heading(order);
        for (JsonObject item : objects(array(receipt, "items"))) {
            double amount = number(item, "unitprice") * number(item, "quantity") + number(item, "addOnItemsPrice");
            String name = (flag(item, "voidInd") ? "VOID " : "") + text(item, "quantity") + " x " + text(item, "menuname");
            text.add(pair(name, flag(item, "voidInd") ? "" : moneyText(amount)));
        }
        text.add("-".repeat(WIDTH));
        text.add(pair("Sub total", text(receipt, "subTotal")));
        if (number(receipt, "discountAmount") > 0) text.add(pair("Discount", "-" + text(receipt, "discountAmount")));
        if (number(receipt, "promoAmount") > 0) text.add(pair("Promo " + text(order, "promoCode"), "-" + text(receipt, "promoAmount")));
        for (JsonObject tax : objects(array(receipt, "taxes"))) text.add(pair(text(tax, "name"), text(tax, "strValue")));
        if (number(receipt, "deliveryCharges") > 0) text.add(pair("Delivery charges", text(receipt, "deliveryCharges")));
        text.add(pair("TOTAL", text(receipt, "receiptAmount")));
        if (!text(receipt, "paymenttype").isEmpty()) {
            text.add("Paid: " + text(receipt, "paymenttype") + (text(receipt, "settleIn").isEmpty() ? "" : " via " + text(receipt, "settleIn")));
        }
        String number = text(receipt, "receiptNumber");
        String outlet = text(receipt, "outletName").isEmpty() ? text(restaurant, "restname") : text(receipt, "outletName");
        return object("kotId", number, "kotNumber", number, "reciptNumber", number,
                "printdata", escPos(outlet + " - Receipt " + number, text),
                "receiptPrinters", printers, "kotPrinters", new JsonArray());
    }
}
