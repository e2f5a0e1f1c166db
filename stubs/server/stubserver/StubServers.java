/*
 * Stand-in for the servers the app talks to (prayer times, weather, places, the apps list): one
 * small HTTP server on this machine serving all of their paths from the data files in stubs/data.
 */
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

public final class StubServers {

    private StubServers() {
    }

    /** Starts the server on the port given (0 for any free one) on this machine. */
    public static HttpServer start(int port) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/newprayertimes/ksa.php", new PrayerTimesHandler());
        server.createContext("/weather", new WeatherHandler());
        server.createContext("/maps/api/", new PlacesHandler());
        server.createContext("/moreapps/", new AppsHandler());
        server.createContext("/icons/", new AppsHandler());
        server.start();
        return server;
    }

    /** The base address to give the app's address settings, ending in a slash. */
    public static String baseUrl(HttpServer server) {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    /** Points every server address setting the app reads (AppState) at this server. */
    public static void pointAppAt(String baseUrl) {
        for (String name : new String[]{"prayer.api.url", "weather.api.url", "maps.api.url", "apps.api.url"}) {
            System.setProperty(name, baseUrl);
        }
    }

    public static Map<String, String> query(HttpExchange exchange) {
        Map<String, String> params = new HashMap<>();
        String raw = exchange.getRequestURI().getRawQuery();
        if (raw != null) {
            for (String pair : raw.split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) {
                    params.put(pair.substring(0, eq),
                            URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
                }
            }
        }
        return params;
    }

    public static void send(HttpExchange exchange, int status, String contentType, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", contentType);
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    public static void sendJson(HttpExchange exchange, String json) throws IOException {
        send(exchange, 200, "application/json; charset=utf-8", json.getBytes(StandardCharsets.UTF_8));
    }

    /** A data file from stubs/data, which the build puts on the class path. */
    public static InputStream data(String name) {
        return StubServers.class.getResourceAsStream("/" + name);
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8099;
        HttpServer server = start(port);
        System.out.println("stand-in servers on " + baseUrl(server));
    }
}
