// Stand-in for the places web service (nearby search, distance matrix, place details) over mosques.csv.
package stubserver;

import com.google.gson.Gson;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public final class PlacesHandler implements HttpHandler {

    private static final double SEARCH_RADIUS_M = 50000;
    private static final int MAX_RESULTS = 20;
    private static final double MATCH_M = 50;
    private static final Map<String, Double> SPEED_KMH = Map.of("driving", 40.0, "walking", 5.0);

    private record Mosque(String placeId, String name, String vicinity, String address, double[] location, String city) {
    }

    private final List<Mosque> mosques = new ArrayList<>();

    public PlacesHandler() {
        for (String[] f : StubServers.rows("mosques.csv", "\\|")) {
            mosques.add(new Mosque(f[0], f[1], f[2], f[3], point(f[4]), f[5]));
        }
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        Map<String, String> q = StubServers.query(exchange);
        String path = exchange.getRequestURI().getPath();
        Object answer;
        if (path.endsWith("/place/nearbysearch/json")) {
            answer = Map.of("results", nearby(point(q.get("location"))));
        } else if (path.endsWith("/distancematrix/json")) {
            answer = matrix(q);
        } else if (path.endsWith("/place/details/json")) {
            answer = details(q.get("placeid"));
        } else {
            StubServers.send(exchange, 404, "text/plain", new byte[0]);
            return;
        }
        StubServers.sendJson(exchange, new Gson().toJson(answer));
    }

    /**
     * Only location is read, so any radius sent is ignored; results go nearest first, capped at 20
     * with no next page and no status field, where the places web service ranks by prominence
     * unless asked to rank by distance.
     */
    private List<Object> nearby(double[] at) {
        List<Object> results = new ArrayList<>();
        mosques.stream()
                .filter(m -> metres(at, m.location) <= SEARCH_RADIUS_M)
                .sorted(Comparator.comparingDouble(m -> metres(at, m.location)))
                .limit(MAX_RESULTS)
                .forEach(m -> results.add(Map.of("place_id", m.placeId, "name", m.name, "vicinity", m.vicinity,
                        "geometry", Map.of("location", Map.of("lat", m.location[0], "lng", m.location[1])))));
        return results;
    }

    private Object matrix(Map<String, String> q) {
        double[] origin = point(q.get("origins"));
        // Distances here are great-circle lines from metres, and durations are that distance at a
        // fixed 40 km/h driving or 5 km/h walking, where the service measures along roads: 10 km
        // driving is 10000 / (40 / 3.6) = 900 s, shown as 15 mins.
        double metresPerSecond = SPEED_KMH.get(q.get("mode")) / 3.6;
        boolean imperial = "imperial".equals(q.get("units"));
        List<Object> elements = new ArrayList<>();
        List<String> destinationAddresses = new ArrayList<>();
        for (String destination : q.get("destinations").split("\\|")) {
            if (destination.isEmpty()) {
                continue;
            }
            double[] d = point(destination);
            double m = metres(origin, d);
            String distance = imperial
                    ? String.format(Locale.US, "%.1f mi", m / 1609.344)
                    : String.format(Locale.US, "%.1f km", m / 1000);
            elements.add(Map.of("distance", Map.of("text", distance), "duration", Map.of("text", duration(m / metresPerSecond))));
            Mosque near = nearest(d);
            // A destination more than 50 m from every listed mosque gets its own coordinates as
            // its address, where the service gives a street address.
            destinationAddresses.add(metres(d, near.location) <= MATCH_M ? near.address : destination);
        }
        Mosque near = nearest(origin);
        String originAddress = metres(origin, near.location) <= SEARCH_RADIUS_M ? near.city + ", Saudi Arabia" : q.get("origins");
        return Map.of("status", "OK", "origin_addresses", List.of(originAddress),
                "destination_addresses", destinationAddresses, "rows", List.of(Map.of("elements", elements)));
    }

    private Object details(String placeId) {
        for (Mosque m : mosques) {
            if (m.placeId.equals(placeId)) {
                return Map.of("html_attributions", List.of("Listings by <a href=\"https://maps.example/\">Stand-in Places</a>"),
                        "result", Map.of("formatted_address", m.address, "vicinity", m.vicinity, "url", "https://maps.example/place/" + placeId));
            }
        }
        return Map.of("status", "NOT_FOUND");
    }

    private static String duration(double seconds) {
        long minutes = Math.max(1, Math.round(seconds / 60));
        String mins = minutes % 60 + (minutes % 60 == 1 ? " min" : " mins");
        if (minutes < 60) {
            return mins;
        }
        long hours = minutes / 60;
        return hours + (hours == 1 ? " hour" : " hours") + (minutes % 60 == 0 ? "" : " " + mins);
    }

    private Mosque nearest(double[] p) {
        return mosques.stream().min(Comparator.comparingDouble(m -> metres(p, m.location))).get();
    }

    private static double[] point(String latLng) {
        String[] parts = latLng.split(",");
        return new double[]{Double.parseDouble(parts[0]), Double.parseDouble(parts[1])};
    }

    private static double metres(double[] a, double[] b) {
        double dLat = Math.toRadians(b[0] - a[0]);
        double dLng = Math.toRadians(b[1] - a[1]);
        double h = Math.pow(Math.sin(dLat / 2), 2)
                + Math.cos(Math.toRadians(a[0])) * Math.cos(Math.toRadians(b[0])) * Math.pow(Math.sin(dLng / 2), 2);
        return 2 * 6371008.8 * Math.asin(Math.sqrt(h));
    }
}
