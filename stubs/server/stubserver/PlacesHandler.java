/*
 * Stand-in for the places web service (nearby search, distance matrix, place details) that the
 * mosque screens call: answers in the service's JSON shape, computed from stubs/data/mosques.csv.
 * Distances are great-circle distances; durations come from a fixed speed per travel mode.
 */
package stubserver;

import com.google.gson.Gson;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public final class PlacesHandler implements HttpHandler {

    /** Nearby search answers with places up to this far, at most MAX_RESULTS of them. */
    private static final double SEARCH_RADIUS_M = 50000;
    private static final int MAX_RESULTS = 20;
    /** A destination or origin this close to a known place takes its address or city. */
    private static final double MATCH_M = 50;
    private static final double CITY_M = 50000;
    private static final double METRES_PER_MILE = 1609.344;
    private static final Map<String, Double> SPEED_KMH = Map.of("driving", 40.0, "walking", 5.0);

    private static final class Mosque {
        String placeId, name, vicinity, address, url, city;
        double lat, lng;
    }

    private final List<Mosque> mosques = load();

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        Map<String, String> q = StubServers.query(exchange);
        String path = exchange.getRequestURI().getPath();
        Map<String, Object> answer;
        if (q.getOrDefault("key", "").isEmpty()) {
            answer = status("REQUEST_DENIED");
        } else if (path.endsWith("/place/nearbysearch/json")) {
            answer = nearby(q);
        } else if (path.endsWith("/distancematrix/json")) {
            answer = matrix(q);
        } else if (path.endsWith("/place/details/json")) {
            answer = details(q.get("placeid"));
        } else {
            StubServers.send(exchange, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
            return;
        }
        StubServers.sendJson(exchange, new Gson().toJson(answer));
    }

    private Map<String, Object> nearby(Map<String, String> q) {
        double[] at = latLng(q.get("location"));
        if (at == null) {
            return status("INVALID_REQUEST");
        }
        List<Mosque> near = new ArrayList<>();
        for (Mosque m : mosques) {
            if (metres(at[0], at[1], m.lat, m.lng) <= SEARCH_RADIUS_M) {
                near.add(m);
            }
        }
        near.sort(Comparator.comparingDouble(m -> metres(at[0], at[1], m.lat, m.lng)));
        List<Object> results = new ArrayList<>();
        for (Mosque m : near.subList(0, Math.min(MAX_RESULTS, near.size()))) {
            Map<String, Object> r = new LinkedHashMap<>();
            r.put("place_id", m.placeId);
            r.put("name", m.name);
            r.put("vicinity", m.vicinity);
            r.put("geometry", Map.of("location", Map.of("lat", m.lat, "lng", m.lng)));
            r.put("types", List.of("mosque", "place_of_worship"));
            results.add(r);
        }
        Map<String, Object> answer = status(results.isEmpty() ? "ZERO_RESULTS" : "OK");
        answer.put("html_attributions", List.of());
        answer.put("results", results);
        return answer;
    }

    private Map<String, Object> matrix(Map<String, String> q) {
        List<double[]> origins = points(q.get("origins"));
        List<double[]> destinations = points(q.get("destinations"));
        Double speed = SPEED_KMH.get(q.getOrDefault("mode", "driving"));
        if (origins == null || destinations == null || origins.isEmpty() || destinations.isEmpty() || speed == null) {
            return status("INVALID_REQUEST");
        }
        boolean imperial = "imperial".equals(q.get("units"));
        List<String> originAddresses = new ArrayList<>();
        List<String> destinationAddresses = new ArrayList<>();
        List<Object> rows = new ArrayList<>();
        for (double[] o : origins) {
            Mosque near = nearest(o);
            originAddresses.add(near != null && metres(o[0], o[1], near.lat, near.lng) <= CITY_M ? near.city : text(o));
            List<Object> elements = new ArrayList<>();
            for (double[] d : destinations) {
                double m = metres(o[0], o[1], d[0], d[1]);
                long seconds = Math.round(m / (speed * 1000 / 3600));
                String distance = imperial
                        ? String.format(Locale.US, "%.1f mi", m / METRES_PER_MILE)
                        : String.format(Locale.US, "%.1f km", m / 1000);
                Map<String, Object> e = new LinkedHashMap<>();
                e.put("distance", Map.of("text", distance, "value", Math.round(m)));
                e.put("duration", Map.of("text", duration(seconds), "value", seconds));
                e.put("status", "OK");
                elements.add(e);
            }
            rows.add(Map.of("elements", elements));
        }
        for (double[] d : destinations) {
            Mosque near = nearest(d);
            destinationAddresses.add(near != null && metres(d[0], d[1], near.lat, near.lng) <= MATCH_M ? near.address : text(d));
        }
        Map<String, Object> answer = status("OK");
        answer.put("origin_addresses", originAddresses);
        answer.put("destination_addresses", destinationAddresses);
        answer.put("rows", rows);
        return answer;
    }

    private Map<String, Object> details(String placeId) {
        for (Mosque m : mosques) {
            if (m.placeId.equals(placeId)) {
                Map<String, Object> r = new LinkedHashMap<>();
                r.put("place_id", m.placeId);
                r.put("name", m.name);
                r.put("formatted_address", m.address);
                r.put("vicinity", m.vicinity);
                r.put("url", m.url);
                r.put("geometry", Map.of("location", Map.of("lat", m.lat, "lng", m.lng)));
                Map<String, Object> answer = status("OK");
                answer.put("html_attributions", List.of("Listings by <a href=\"https://maps.example/\">Stand-in Places</a>"));
                answer.put("result", r);
                return answer;
            }
        }
        Map<String, Object> answer = status("NOT_FOUND");
        answer.put("html_attributions", List.of());
        return answer;
    }

    private static Map<String, Object> status(String status) {
        Map<String, Object> answer = new LinkedHashMap<>();
        answer.put("status", status);
        return answer;
    }

    /** "1 min", "25 mins", "1 hour 5 mins", "3 hours 1 min". */
    private static String duration(long seconds) {
        long minutes = Math.max(1, Math.round(seconds / 60.0));
        String mins = minutes % 60 + (minutes % 60 == 1 ? " min" : " mins");
        if (minutes < 60) {
            return mins;
        }
        long hours = minutes / 60;
        return hours + (hours == 1 ? " hour" : " hours") + (minutes % 60 == 0 ? "" : " " + mins);
    }

    private Mosque nearest(double[] p) {
        Mosque best = null;
        for (Mosque m : mosques) {
            if (best == null || metres(p[0], p[1], m.lat, m.lng) < metres(p[0], p[1], best.lat, best.lng)) {
                best = m;
            }
        }
        return best;
    }

    /** '|'-joined "lat,lng" points; empty parts (a trailing '|') are skipped; null if one is bad. */
    private static List<double[]> points(String joined) {
        if (joined == null) {
            return null;
        }
        List<double[]> points = new ArrayList<>();
        for (String part : joined.split("\\|")) {
            if (!part.trim().isEmpty()) {
                double[] p = latLng(part);
                if (p == null) {
                    return null;
                }
                points.add(p);
            }
        }
        return points;
    }

    private static double[] latLng(String text) {
        try {
            String[] parts = text.split(",");
            return new double[]{Double.parseDouble(parts[0].trim()), Double.parseDouble(parts[1].trim())};
        } catch (RuntimeException e) {
            return null;
        }
    }

    private static String text(double[] p) {
        return p[0] + "," + p[1];
    }

    /** Great-circle (haversine) distance in metres. */
    static double metres(double lat1, double lng1, double lat2, double lng2) {
        double dLat = Math.toRadians(lat2 - lat1);
        double dLng = Math.toRadians(lng2 - lng1);
        double a = Math.pow(Math.sin(dLat / 2), 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.pow(Math.sin(dLng / 2), 2);
        return 2 * 6371008.8 * Math.asin(Math.sqrt(a));
    }

    private static List<Mosque> load() {
        List<Mosque> list = new ArrayList<>();
        try (BufferedReader in = new BufferedReader(new InputStreamReader(StubServers.data("mosques.csv"), StandardCharsets.UTF_8))) {
            in.readLine();
            for (String line; (line = in.readLine()) != null; ) {
                if (line.isBlank()) {
                    continue;
                }
                List<String> f = csv(line);
                Mosque m = new Mosque();
                m.placeId = f.get(0);
                m.name = f.get(1);
                m.vicinity = f.get(2);
                m.address = f.get(3);
                m.url = f.get(4);
                m.lat = Double.parseDouble(f.get(5));
                m.lng = Double.parseDouble(f.get(6));
                m.city = f.get(7);
                list.add(m);
            }
        } catch (IOException e) {
            throw new IllegalStateException("mosques.csv unreadable", e);
        }
        return list;
    }

    /** One CSV line; fields in double quotes may hold commas. */
    private static List<String> csv(String line) {
        List<String> fields = new ArrayList<>();
        StringBuilder field = new StringBuilder();
        boolean quoted = false;
        for (char c : line.toCharArray()) {
            if (c == '"') {
                quoted = !quoted;
            } else if (c == ',' && !quoted) {
                fields.add(field.toString());
                field.setLength(0);
            } else {
                field.append(c);
            }
        }
        fields.add(field.toString());
        return fields;
    }
}
