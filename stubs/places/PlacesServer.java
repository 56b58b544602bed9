// Stand-in for the Google Places web API (nearby search), which the map screen calls through
// PlacesAT with the URL built by GoogleMaps.getPlacesString (setting R.string.places_url).
// A small HTTP server on 127.0.0.1 answering
//   GET /maps/api/place/nearbysearch/json?location=LAT,LNG&radius=METRES&type=TYPE[&key=...]
// with {"status":"OK"|"ZERO_RESULTS","results":[{name, vicinity, geometry.location.lat/lng,
// reference, types}]}: the places of a JSON file (an array of {"name", "vicinity", "lat", "lng",
// "types": [...], optional "reference"}) that have that type and lie within that radius of that point.
// Run (Gson from the Maven repository):
//   java -cp ~/.m2/repository/com/google/code/gson/gson/2.10.1/gson-2.10.1.jar \
//        stubs/places/PlacesServer.java stubs/places/places.json [port]   (port 8765 by default)
// Tests start it in-process with places.PlacesServer.start(File, int).
package places;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;

/**
 * Nearby-search server over a JSON file of places.
 */
public class PlacesServer {

    public static final String PATH = "/maps/api/place/nearbysearch/json";

    public static void main(String[] args) throws IOException {
        int port = args.length > 1 ? Integer.parseInt(args[1]) : 8765;
        HttpServer server = start(new File(args[0]), port);
        System.out.println("Places server: http://127.0.0.1:" + server.getAddress().getPort() + PATH);
    }

    /**
     * Reads the places file and starts answering on 127.0.0.1 at the port (0: any free port, see
     * getAddress()). Stop it with stop(0).
     */
    public static HttpServer start(File placesJson, int port) throws IOException {
        JsonArray places = JsonParser.parseString(
                new String(Files.readAllBytes(placesJson.toPath()), StandardCharsets.UTF_8)).getAsJsonArray();
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext(PATH, exchange -> answer(exchange, places));
        server.start();
        return server;
    }

    private static void answer(HttpExchange exchange, JsonArray places) throws IOException {
        Map<String, String> query = new HashMap<>();
        String rawQuery = exchange.getRequestURI().getRawQuery();
        for (String pair : rawQuery == null ? new String[0] : rawQuery.split("&")) {
            String[] nameValue = pair.split("=", 2);
            query.put(nameValue[0], nameValue.length > 1 ? URLDecoder.decode(nameValue[1], StandardCharsets.UTF_8) : "");
        }
        JsonObject body = new JsonObject();
        JsonArray results = new JsonArray();
        try {
            String[] location = query.get("location").split(",");
            double lat = Double.parseDouble(location[0]), lng = Double.parseDouble(location[1]);
            double radius = Double.parseDouble(query.get("radius"));
            String type = query.get("type");
            for (int i = 0; i < places.size(); i++) {
                JsonObject place = places.get(i).getAsJsonObject();
                double placeLat = place.get("lat").getAsDouble(), placeLng = place.get("lng").getAsDouble();
                JsonArray types = place.has("types") ? place.getAsJsonArray("types") : new JsonArray();
                if ((type == null || types.contains(new JsonPrimitive(type)))
                        && distance(lat, lng, placeLat, placeLng) <= radius) {
                    results.add(result(place, i, placeLat, placeLng, types));
                }
            }
            body.addProperty("status", results.size() > 0 ? "OK" : "ZERO_RESULTS");
        } catch (RuntimeException e) {
            body.addProperty("status", "INVALID_REQUEST");
        }
        body.add("results", results);
        byte[] bytes = body.toString().getBytes(StandardCharsets.UTF_8);
        System.out.println("GET " + exchange.getRequestURI() + " -> " + results.size() + " places");
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
        exchange.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    /**
     * One place as the API gives it: position under geometry.location.
     */
    private static JsonObject result(JsonObject place, int index, double lat, double lng, JsonArray types) {
        JsonObject location = new JsonObject();
        location.addProperty("lat", lat);
        location.addProperty("lng", lng);
        JsonObject geometry = new JsonObject();
        geometry.add("location", location);
        JsonObject result = new JsonObject();
        result.add("name", place.get("name"));
        result.add("vicinity", place.get("vicinity"));
        result.add("geometry", geometry);
        JsonElement reference = place.get("reference");
        result.addProperty("reference", reference != null ? reference.getAsString() : "place-" + index);
        result.add("types", types);
        return result;
    }

    /**
     * Great-circle distance in metres (haversine).
     */
    static double distance(double lat1, double lng1, double lat2, double lng2) {
        double dLat = Math.toRadians(lat2 - lat1);
        double dLng = Math.toRadians(lng2 - lng1);
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2))
                * Math.sin(dLng / 2) * Math.sin(dLng / 2);
        return 2 * 6371000.0 * Math.asin(Math.min(1.0, Math.sqrt(a)));
    }
}
