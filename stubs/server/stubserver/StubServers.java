// Stand-in for the app's servers (prayer times, weather, places, apps list): one local HTTP server over stubs/data.
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

public final class StubServers {

    private StubServers() {
    }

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

    public static String baseUrl(HttpServer server) {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    public static void pointAppAt(String baseUrl) {
        for (String name : new String[]{"prayer.api.url", "weather.api.url", "maps.api.url", "apps.api.url"}) {
            System.setProperty(name, baseUrl);
        }
    }

    public static Map<String, String> query(HttpExchange exchange) {
        Map<String, String> params = new HashMap<>();
        for (String pair : exchange.getRequestURI().getRawQuery().split("&")) {
            String[] nameValue = pair.split("=", 2);
            params.put(nameValue[0], URLDecoder.decode(nameValue[1], StandardCharsets.UTF_8));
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

    public static void sendPng(HttpExchange exchange, String name) throws IOException {
        try (InputStream png = data(name)) {
            if (png == null) {
                send(exchange, 404, "text/plain", new byte[0]);
            } else {
                send(exchange, 200, "image/png", png.readAllBytes());
            }
        }
    }

    public static InputStream data(String name) {
        return StubServers.class.getResourceAsStream("/" + name);
    }

    public static List<String[]> rows(String name, String separator) {
        try (BufferedReader in = new BufferedReader(new InputStreamReader(data(name), StandardCharsets.UTF_8))) {
            return in.lines().map(line -> line.split(separator)).collect(Collectors.toList());
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }
}
