/*
 * Stands in for the app's restaurant server (the backend service the app posts to, which cannot be
 * had here), for the Google place and geocode look-ups the app makes, and for the print server and
 * printers the slips go to. One process on 127.0.0.1 (port from the system property
 * waiter.server.port, 0 or absent = a free port), data in memory seeded from seed.json (property
 * waiter.seed). The printer stand-in listens on waiter.printer.port and writes waiter.printer.file.
 */
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.Map;
import java.util.function.Function;

import static standin.Json.*;

public class RestaurantServer {

    static final String SERVICE_PATH = "/MalaAPI-3.0.6/service/";
    static final String MAPS_PATH = "/maps/api/";

    private final Map<String, Function<JsonObject, JsonObject>> routes = new HashMap<>();
    private final Store store;
    private final PrinterStandIn printer;
    private final HttpServer http;

    RestaurantServer(int port, int printerPort, Path printerFile, Path seedFile) throws IOException {
        printer = new PrinterStandIn(printerPort, printerFile);
        store = new Store(seedFile, printer.port());
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        Service service = new Service(store);
        OrderService orders = new OrderService(store, printer, "http://127.0.0.1:" + http.getAddress().getPort() + "/print");
        routes.put("user/login", service::login);
        routes.put("user/logout", service::logout);
        routes.put("restaurant/getRestaurantDine", service::restaurantDine);
        routes.put("restaurant/getWaiterMenuItems", service::waiterMenuItems);
        routes.put("restaurant/getMenuItemDetails", service::menuItemDetails);
        routes.put("restaurant/getDeliveryZones", service::deliveryZones);
        routes.put("customer/searchByMobile", service::searchByMobile);
        routes.put("customer/getAddress", service::customerAddress);
        routes.put("customer/addAddress", service::addAddress);
        routes.put("feedback/getForm", service::feedbackForm);
        routes.put("feedback/saveForm", service::saveFeedbackForm);
        routes.put("feedback/getFeedback", service::feedback);
        routes.put("notification/getNotifications", service::notifications);
        routes.put("notification/readNotification", service::readNotification);
        routes.put("restaurant/openTable", orders::openTable);
        routes.put("restaurant/reOpenTable", orders::reOpenTable);
        routes.put("restaurant/cancelTable", orders::cancelTable);
        routes.put("order/newOrder", orders::newOrder);
        routes.put("order/myOrders", orders::myOrders);
        routes.put("order/cancelOrder", orders::cancelOrder);
        routes.put("order/closeSelf", orders::closeSelf);
        routes.put("order/deliveryOrders", orders::deliveryOrders);
        routes.put("order/printKotConsumer", orders::printKotConsumer);
        routes.put("order/confirmOrder", orders::orderConfirm);
        routes.put("cart/unbilledItems", orders::unbilledItems);
        routes.put("cart/clearCart", orders::clearCart);
        routes.put("kot/createKot", orders::createKot);
        routes.put("kot/checkPromotions", orders::checkPromotions);
        routes.put("kot/viewCart", orders::viewCart);
        routes.put("kot/updateKot", orders::updateKot);
        routes.put("kot/cancelKot", orders::cancelKot);
        routes.put("kot/confirmKot", orders::confirmKot);
        routes.put("kot/reprintKot", orders::reprintKot);
        routes.put("receipt/getReceipts", orders::receipts);
        routes.put("receipt/printReceipt", orders::printReceipt);
        routes.put("receipt/applyDiscount", orders::applyDiscount);
        routes.put("receipt/applyPromoCode", orders::applyPromoCode);
        routes.put("receipt/removePromoCode", orders::removePromoCode);
        routes.put("receipt/applyDeliveryCharges", orders::applyDeliveryCharges);
        routes.put("receipt/closeReceipt", orders::closeReceipt);
        routes.put("print", printer::printServer);
        http.createContext("/", this::handle);
        http.start();
    }

    int port() {
        return http.getAddress().getPort();
    }

    /** Starts the server and the printer stand-in once per JVM and points the app at them; the properties are the flag. */
    public static synchronized void ensureStarted() {
        if (System.getProperty("waiter.server") != null) {
            return;
        }
        try {
            Path printerFile = Path.of(System.getProperty("waiter.printer.file", "target/printer.txt")).toAbsolutePath();
            RestaurantServer server = new RestaurantServer(Integer.getInteger("waiter.server.port", 0),
                    Integer.getInteger("waiter.printer.port", 0), printerFile,
                    Path.of(System.getProperty("waiter.seed", "stubs/server/seed.json")));
            String base = "http://127.0.0.1:" + server.port();
            System.setProperty("waiter.maps", base + MAPS_PATH);
            System.setProperty("waiter.geocode", base + MAPS_PATH);
            System.setProperty("waiter.printer.file", printerFile.toString());
            System.setProperty("waiter.printer.port", String.valueOf(server.printer.port()));
            System.setProperty("waiter.server", base + SERVICE_PATH);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public static void main(String[] args) throws InterruptedException {
        ensureStarted();
        System.out.println("Restaurant server: " + System.getProperty("waiter.server"));
        System.out.println("Maps look-ups:     " + System.getProperty("waiter.maps"));
        System.out.println("Printer stand-in:  127.0.0.1:" + System.getProperty("waiter.printer.port")
                + " -> " + System.getProperty("waiter.printer.file"));
        Thread.currentThread().join();
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        JsonObject reply;
        int code = 200;
        try {
            String route = path.startsWith(SERVICE_PATH) ? path.substring(SERVICE_PATH.length()) : path.equals("/print") ? "print" : "";
            if (path.startsWith(MAPS_PATH)) {
                reply = maps(path.substring(MAPS_PATH.length()), query(exchange.getRequestURI().getRawQuery()));
            } else if (routes.containsKey(route)) {
                JsonElement body = JsonParser.parseString(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
                reply = call(routes.get(route), body.isJsonObject() ? body.getAsJsonObject() : new JsonObject());
            } else {
                code = 404;
                reply = fail("ERROR_404", "No endpoint " + path);
            }
        } catch (JsonParseException e) {
            code = 400;
            reply = fail("ERROR_400", "The request is not JSON: " + e.getMessage());
        } catch (RuntimeException e) {
            code = 500;
            reply = fail("ERROR_500", String.valueOf(e));
            e.printStackTrace();
        }
        byte[] bytes = reply.toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(code, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private synchronized JsonObject call(Function<JsonObject, JsonObject> route, JsonObject body) {
        try {
            return route.apply(body);
        } catch (Refusal refusal) {
            return fail(refusal.code, refusal.getMessage());
        }
    }

    private static Map<String, String> query(String rawQuery) {
        Map<String, String> query = new HashMap<>();
        for (String pair : rawQuery == null ? new String[0] : rawQuery.split("&")) {
            String[] parts = pair.split("=", 2);
            query.put(URLDecoder.decode(parts[0], StandardCharsets.UTF_8),
                    parts.length > 1 ? URLDecoder.decode(parts[1], StandardCharsets.UTF_8) : "");
        }
        return query;
    }

    /** Place autocomplete, place details and reverse geocoding over the seeded places. */
    private synchronized JsonObject maps(String api, Map<String, String> query) {
        // Only the input, reference and latlng query parameters are read here, so any API key is
        // ignored; Google's web services answer REQUEST_DENIED to a request without a valid key.
        JsonArray found = new JsonArray();
        JsonObject nearest = null;
        double nearestDistance = Double.MAX_VALUE;
        String[] position = query.getOrDefault("latlng", "").split(",");
        for (JsonObject place : objects(array(store.seed, "places"))) {
            JsonObject result = object("description", text(place, "description"), "reference", text(place, "reference"),
                    "place_id", text(place, "reference"), "formatted_address", text(place, "description"),
                    "geometry", object("location", object("lat", number(place, "lat"), "lng", number(place, "lng"))));
            String input = query.getOrDefault("input", "").trim().toLowerCase();
            // Autocomplete here is a case-insensitive substring match against the seeded
            // descriptions, returned in seed order; Google's autocomplete ranks its predictions
            // from its own place data.
            if (api.startsWith("place/autocomplete") && !input.isEmpty() && text(place, "description").toLowerCase().contains(input)) {
                found.add(result);
            } else if (api.startsWith("place/details") && text(place, "reference").equals(query.get("reference"))) {
                return object("status", "OK", "result", result);
            } else if (api.startsWith("geocode") && position.length == 2) {
                // Reverse geocoding here returns only the seeded place nearest to latlng, by
                // straight distance in degrees and however far away it is; Google's geocoder
                // returns the addresses it knows at that point, often several.
                double distance = Math.hypot(number(position[0]) - number(place, "lat"), number(position[1]) - number(place, "lng"));
                if (distance < nearestDistance) {
                    nearestDistance = distance;
                    nearest = result;
                }
            }
        }
        if (nearest != null) {
            found.add(nearest);
            return object("status", "OK", "results", found);
        }
        String status = found.size() > 0 ? "OK" : "ZERO_RESULTS";
        return api.startsWith("place/autocomplete") ? object("status", status, "predictions", found)
                : object("status", api.startsWith("geocode") ? "ZERO_RESULTS" : "NOT_FOUND", "results", new JsonArray());
    }
}
