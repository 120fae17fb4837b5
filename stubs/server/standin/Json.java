/*
 * Part of the restaurant server stand-in (stands in for the app's backend service, which cannot be
 * had here): JSON helpers for lenient reads of request fields and for the status replies.
 */
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.List;

final class Json {

    /** A refused request: becomes a reply with status "0", the error code and the message. */
    static final class Refusal extends RuntimeException {
        final String code;

        Refusal(String code, String message) {
            super(message);
            this.code = code;
        }
    }

    private Json() {
    }

    /** The value as text whatever its JSON type; "" when absent or null. */
    static String text(JsonObject object, String key) {
        JsonElement value = object == null ? null : object.get(key);
        if (value == null || value.isJsonNull()) {
            return "";
        }
        return value.isJsonPrimitive() ? value.getAsString() : value.toString();
    }

    static boolean flag(JsonObject object, String key) {
        return "true".equalsIgnoreCase(text(object, key));
    }

    static double number(JsonObject object, String key) {
        return number(text(object, key));
    }

    static double number(String text) {
        try {
            return Double.parseDouble(text.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    static JsonArray array(JsonObject object, String key) {
        JsonElement value = object.get(key);
        return value != null && value.isJsonArray() ? value.getAsJsonArray() : new JsonArray();
    }

    static List<JsonObject> objects(JsonArray array) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonElement element : array) {
            if (element.isJsonObject()) {
                list.add(element.getAsJsonObject());
            }
        }
        return list;
    }

    static List<String> strings(JsonArray array) {
        List<String> list = new ArrayList<>();
        for (JsonElement element : array) {
            list.add(element.getAsString());
        }
        return list;
    }

    static BigDecimal money(double value) {
        return BigDecimal.valueOf(value).setScale(2, RoundingMode.HALF_UP);
    }

    static String moneyText(double value) {
        return money(value).toPlainString();
    }

    /** Builds an object from key, value pairs; values may be JSON elements, numbers, booleans or text. */
    static JsonObject object(Object... pairs) {
        JsonObject object = new JsonObject();
        for (int i = 0; i < pairs.length; i += 2) {
            Object value = pairs[i + 1];
            String key = (String) pairs[i];
            if (value instanceof JsonElement) {
                object.add(key, (JsonElement) value);
            } else if (value instanceof Number) {
                object.addProperty(key, (Number) value);
            } else if (value instanceof Boolean) {
                object.addProperty(key, (Boolean) value);
            } else {
                object.addProperty(key, value == null ? "" : value.toString());
            }
        }
        return object;
    }

    static JsonArray arrayOf(Iterable<?> values) {
        JsonArray array = new JsonArray();
        for (Object value : values) {
            if (value instanceof JsonElement) {
                array.add((JsonElement) value);
            } else {
                array.add(String.valueOf(value));
            }
        }
        return array;
    }

    /** A success reply: status "1" with a human message, plus the given key, value pairs. */
    static JsonObject ok(String message, Object... pairs) {
        JsonObject reply = object(pairs);
        reply.addProperty("status", "1");
        reply.addProperty("errorCode", "");
        reply.addProperty("errorMessage", message);
        return reply;
    }

    static JsonObject fail(String code, String message) {
        return object("status", "0", "errorCode", code, "errorMessage", message);
    }
}
