/*
 * Stand-in for the apps server behind the more-apps screen: moreapps/apps.json lists every app in
 * stubs/data/apps.json, moreapps/prayer.json only those whose title or description mentions
 * prayer, and icons/<rank>.png serves each app's icon from stubs/data/icons.
 */
package stubserver;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.Locale;

public final class AppsHandler implements HttpHandler {

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        if (path.equals("/moreapps/apps.json")) {
            StubServers.sendJson(exchange, new Gson().toJson(apps(false)));
        } else if (path.equals("/moreapps/prayer.json")) {
            StubServers.sendJson(exchange, new Gson().toJson(apps(true)));
        } else if (path.matches("/icons/[0-9]+\\.png")) {
            try (InputStream icon = StubServers.data(path.substring(1))) {
                if (icon == null) {
                    notFound(exchange);
                } else {
                    StubServers.send(exchange, 200, "image/png", icon.readAllBytes());
                }
            }
        } else {
            notFound(exchange);
        }
    }

    /** The apps list, or only the entries about prayer. */
    private static JsonObject apps(boolean prayerOnly) throws IOException {
        JsonObject all;
        try (InputStream in = StubServers.data("apps.json")) {
            all = new Gson().fromJson(new InputStreamReader(in, StandardCharsets.UTF_8), JsonObject.class);
        }
        if (!prayerOnly) {
            return all;
        }
        JsonArray entries = new JsonArray();
        for (JsonElement e : all.getAsJsonArray("entries")) {
            JsonObject entry = e.getAsJsonObject();
            String text = (entry.get("title").getAsString() + " " + entry.get("description").getAsString())
                    .toLowerCase(Locale.ROOT);
            if (text.contains("prayer")) {
                entries.add(entry);
            }
        }
        JsonObject answer = new JsonObject();
        answer.add("entries", entries);
        return answer;
    }

    private static void notFound(HttpExchange exchange) throws IOException {
        StubServers.send(exchange, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
    }
}
