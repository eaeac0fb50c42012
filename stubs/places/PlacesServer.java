/*
 * Stand-in for the places web API (venues search) that PlacesApi calls: a small HTTP server on this machine.
 * GET .../search?ll=lat,lng answers the venues of a data file, nearest first; a request without the
 * client_id, client_secret and v the server was given is refused (400, invalid_auth).
 */
package places;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.FileReader;
import java.io.IOException;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PlacesServer {
    private final HttpServer server;
    private final JsonArray venues;
    private final String clientId, clientSecret;

    public PlacesServer(int port, String dataFile, String clientId, String clientSecret) throws IOException {
        try (Reader reader = new FileReader(dataFile)) {
            venues = new Gson().fromJson(reader, JsonArray.class);
        }
        this.clientId = clientId;
        this.clientSecret = clientSecret;
        server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
        server.createContext("/", this::handle);
    }

    public void start() {
        server.start();
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        Map<String, String> query = parseQuery(exchange.getRequestURI().getRawQuery());
        JsonObject reply = new JsonObject();
        JsonObject meta = new JsonObject();
        reply.add("meta", meta);
        int code;
        String[] ll = query.containsKey("ll") ? query.get("ll").split(",") : new String[0];
        if (!clientId.equals(query.get("client_id")) || !clientSecret.equals(query.get("client_secret"))
                || query.get("v") == null) {
            code = 400;
            meta.addProperty("errorType", "invalid_auth");
        } else if (!exchange.getRequestURI().getPath().matches(".*/search/?") || ll.length != 2) {
            code = 400;
            meta.addProperty("errorType", "param_error");
        } else {
            code = 200;
            JsonObject response = new JsonObject();
            response.add("venues", nearest(Double.parseDouble(ll[0]), Double.parseDouble(ll[1])));
            reply.add("response", response);
        }
        meta.addProperty("code", code);
        byte[] body = reply.toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(code, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    /**
     * Every venue in the data file comes back, nearest first, with its distance in whole metres.
     * The venue search being imitated also takes parameters such as query, radius and limit to
     * filter and cap its results, but this stub ignores all of them.
     */
    private JsonArray nearest(double lat, double lng) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonElement e : venues) {
            JsonObject venue = e.getAsJsonObject().deepCopy();
            JsonObject location = venue.getAsJsonObject("location");
            location.addProperty("distance", Math.round(distance(lat, lng,
                    location.get("lat").getAsDouble(), location.get("lng").getAsDouble())));
            list.add(venue);
        }
        list.sort((a, b) -> Long.compare(a.getAsJsonObject("location").get("distance").getAsLong(),
                b.getAsJsonObject("location").get("distance").getAsLong()));
        JsonArray out = new JsonArray();
        list.forEach(out::add);
        return out;
    }

    /** Great-circle distance in metres. */
    static double distance(double lat1, double lng1, double lat2, double lng2) {
        double dLat = Math.toRadians(lat2 - lat1), dLng = Math.toRadians(lng2 - lng1);
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2) + Math.cos(Math.toRadians(lat1))
                * Math.cos(Math.toRadians(lat2)) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
        return 6371000 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }

    private static Map<String, String> parseQuery(String raw) {
        Map<String, String> map = new HashMap<>();
        if (raw == null) return map;
        for (String pair : raw.split("&")) {
            int i = pair.indexOf('=');
            if (i > 0) {
                map.put(URLDecoder.decode(pair.substring(0, i), StandardCharsets.UTF_8),
                        URLDecoder.decode(pair.substring(i + 1), StandardCharsets.UTF_8));
            }
        }
        return map;
    }
}
