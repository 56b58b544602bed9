// Stand-in for the Google Places web API (nearby search), which the map screen calls through
// PlacesAT with the URL built by GoogleMaps.getPlacesString (setting R.string.places_url).
// A small HTTP server on 127.0.0.1 answering
//   GET /maps/api/place/nearbysearch/json?location=LAT,LNG&radius=METRES&type=TYPE[&key=...]
// with {"status":"OK"|"ZERO_RESULTS","results":[{name, vicinity, geometry.location.lat/lng,
// reference, types}]}: the places of a JSON file (an array of {"name", "vicinity", "lat", "lng",
// "types": [...], optional "reference"}) that have that type and lie within that radius of that point.
// Run: java stubs/places/PlacesServer.java stubs/places/places.json [port]   (port 8765 by default)
// No package and nothing but the JDK, so that the line above runs it; start(File, int) starts it
// in-process.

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
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Nearby-search server over a JSON file of places.
 */
public class PlacesServer {

    public static final int DEFAULT_PORT = 8765;
    public static final String PATH = "/maps/api/place/nearbysearch/json";

    private static final double EARTH_RADIUS_M = 6371000.0;

    public static void main(String[] args) throws IOException {
        if (args.length < 1) {
            System.err.println("usage: java stubs/places/PlacesServer.java <places.json> [port]");
            System.exit(2);
        }
        int port = args.length > 1 ? Integer.parseInt(args[1]) : DEFAULT_PORT;
        HttpServer server = start(new File(args[0]), port);
        System.out.println("Places server: http://127.0.0.1:" + server.getAddress().getPort() + PATH);
    }

    /**
     * Reads the places file and starts answering on 127.0.0.1 at the port (0: any free port, see
     * getAddress()). Stop it with stop(0).
     */
    public static HttpServer start(File placesJson, int port) throws IOException {
        String text = new String(Files.readAllBytes(placesJson.toPath()), StandardCharsets.UTF_8);
        final List<Object> places = asList(new JsonReader(text).read());
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext(PATH, exchange -> answer(exchange, places));
        server.start();
        return server;
    }

    private static void answer(HttpExchange exchange, List<Object> places) throws IOException {
        Map<String, String> query = parseQuery(exchange.getRequestURI().getRawQuery());
        String body;
        double[] point = parsePoint(query.get("location"));
        Double radius = parseNumber(query.get("radius"));
        if (point == null || radius == null) {
            body = "{\"html_attributions\":[],\"results\":[],\"status\":\"INVALID_REQUEST\"}";
        } else {
            String type = query.get("type");
            StringBuilder results = new StringBuilder();
            int found = 0;
            for (int i = 0; i < places.size(); i++) {
                Map<String, Object> place = asMap(places.get(i));
                double lat = ((Number) place.get("lat")).doubleValue();
                double lng = ((Number) place.get("lng")).doubleValue();
                List<Object> types = place.containsKey("types") ? asList(place.get("types")) : new ArrayList<Object>();
                if ((type == null || types.contains(type)) && distance(point[0], point[1], lat, lng) <= radius) {
                    if (found > 0) {
                        results.append(',');
                    }
                    Object reference = place.containsKey("reference") ? place.get("reference") : "place-" + i;
                    results.append("{\"name\":").append(quote(String.valueOf(place.get("name"))))
                            .append(",\"vicinity\":").append(quote(String.valueOf(place.get("vicinity"))))
                            .append(",\"geometry\":{\"location\":{\"lat\":").append(lat)
                            .append(",\"lng\":").append(lng).append("}}")
                            .append(",\"reference\":").append(quote(String.valueOf(reference)))
                            .append(",\"types\":[");
                    for (int t = 0; t < types.size(); t++) {
                        results.append(t > 0 ? "," : "").append(quote(String.valueOf(types.get(t))));
                    }
                    results.append("]}");
                    found++;
                }
            }
            body = "{\"html_attributions\":[],\"results\":[" + results + "],\"status\":\""
                    + (found > 0 ? "OK" : "ZERO_RESULTS") + "\"}";
        }
        System.out.println("GET " + exchange.getRequestURI() + " -> " + body.length() + " bytes");
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
        exchange.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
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
        return 2 * EARTH_RADIUS_M * Math.asin(Math.min(1.0, Math.sqrt(a)));
    }

    private static Map<String, String> parseQuery(String rawQuery) {
        Map<String, String> query = new HashMap<String, String>();
        if (rawQuery == null) {
            return query;
        }
        for (String pair : rawQuery.split("&")) {
            int eq = pair.indexOf('=');
            String name = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            query.put(URLDecoder.decode(name, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
        }
        return query;
    }

    /**
     * "lat,lng" as two numbers, or null when it is not that.
     */
    private static double[] parsePoint(String location) {
        if (location == null) {
            return null;
        }
        String[] parts = location.split(",");
        if (parts.length != 2) {
            return null;
        }
        Double lat = parseNumber(parts[0]);
        Double lng = parseNumber(parts[1]);
        return lat == null || lng == null ? null : new double[]{lat, lng};
    }

    private static Double parseNumber(String text) {
        try {
            return text == null ? null : Double.valueOf(text.trim());
        } catch (NumberFormatException e) {
            return null;
        }
    }

    private static String quote(String s) {
        StringBuilder b = new StringBuilder("\"");
        for (char c : s.toCharArray()) {
            switch (c) {
                case '"': b.append("\\\""); break;
                case '\\': b.append("\\\\"); break;
                case '\n': b.append("\\n"); break;
                case '\r': b.append("\\r"); break;
                case '\t': b.append("\\t"); break;
                default:
                    if (c < 0x20) {
                        b.append(String.format("\\u%04x", (int) c));
                    } else {
                        b.append(c);
                    }
            }
        }
        return b.append('"').toString();
    }

    @SuppressWarnings("unchecked")
    private static List<Object> asList(Object value) {
        return (List<Object>) value;
    }

    @SuppressWarnings("unchecked")
    private static Map<String, Object> asMap(Object value) {
        return (Map<String, Object>) value;
    }

    /**
     * A small JSON reader: objects become Maps, arrays Lists, numbers Doubles.
     */
    static final class JsonReader {

        private final String s;
        private int pos;

        JsonReader(String s) {
            this.s = s;
        }

        Object read() {
            Object value = value();
            skipSpace();
            if (pos != s.length()) {
                throw error("text after the value");
            }
            return value;
        }

        private Object value() {
            skipSpace();
            if (pos >= s.length()) {
                throw error("unexpected end");
            }
            char c = s.charAt(pos);
            if (c == '{') {
                return object();
            } else if (c == '[') {
                return array();
            } else if (c == '"') {
                return string();
            } else if (s.startsWith("true", pos)) {
                pos += 4;
                return Boolean.TRUE;
            } else if (s.startsWith("false", pos)) {
                pos += 5;
                return Boolean.FALSE;
            } else if (s.startsWith("null", pos)) {
                pos += 4;
                return null;
            }
            return number();
        }

        private Map<String, Object> object() {
            Map<String, Object> map = new LinkedHashMap<String, Object>();
            pos++;
            skipSpace();
            if (peek() == '}') {
                pos++;
                return map;
            }
            while (true) {
                skipSpace();
                String key = string();
                skipSpace();
                expect(':');
                map.put(key, value());
                skipSpace();
                if (peek() == ',') {
                    pos++;
                } else {
                    expect('}');
                    return map;
                }
            }
        }

        private List<Object> array() {
            List<Object> list = new ArrayList<Object>();
            pos++;
            skipSpace();
            if (peek() == ']') {
                pos++;
                return list;
            }
            while (true) {
                list.add(value());
                skipSpace();
                if (peek() == ',') {
                    pos++;
                } else {
                    expect(']');
                    return list;
                }
            }
        }

        private String string() {
            expect('"');
            StringBuilder b = new StringBuilder();
            while (true) {
                if (pos >= s.length()) {
                    throw error("unterminated string");
                }
                char c = s.charAt(pos++);
                if (c == '"') {
                    return b.toString();
                } else if (c == '\\') {
                    char e = s.charAt(pos++);
                    switch (e) {
                        case 'b': b.append('\b'); break;
                        case 'f': b.append('\f'); break;
                        case 'n': b.append('\n'); break;
                        case 'r': b.append('\r'); break;
                        case 't': b.append('\t'); break;
                        case 'u':
                            b.append((char) Integer.parseInt(s.substring(pos, pos + 4), 16));
                            pos += 4;
                            break;
                        default: b.append(e);
                    }
                } else {
                    b.append(c);
                }
            }
        }

        private Double number() {
            int start = pos;
            while (pos < s.length() && "+-0123456789.eE".indexOf(s.charAt(pos)) >= 0) {
                pos++;
            }
            if (start == pos) {
                throw error("unexpected character '" + s.charAt(pos) + "'");
            }
            return Double.valueOf(s.substring(start, pos));
        }

        private char peek() {
            return pos < s.length() ? s.charAt(pos) : '\0';
        }

        private void expect(char c) {
            if (peek() != c) {
                throw error("expected '" + c + "'");
            }
            pos++;
        }

        private void skipSpace() {
            while (pos < s.length() && Character.isWhitespace(s.charAt(pos))) {
                pos++;
            }
        }

        private IllegalArgumentException error(String what) {
            return new IllegalArgumentException("places JSON: " + what + " at character " + pos);
        }
    }
}
