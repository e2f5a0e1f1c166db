// Stand-in for the more-apps server: apps.json, prayer.json (the apps about prayer) and icons/<rank>.png.
package stubserver;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.Iterator;
import java.util.Locale;

public final class AppsHandler implements HttpHandler {

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        if (path.startsWith("/icons/")) {
            StubServers.sendPng(exchange, path.substring(1));
            return;
        }
        JsonObject apps;
        try (InputStreamReader in = new InputStreamReader(StubServers.data("apps.json"), StandardCharsets.UTF_8)) {
            apps = new Gson().fromJson(in, JsonObject.class);
        }
        if (path.equals("/moreapps/prayer.json")) {
            Iterator<JsonElement> entries = apps.getAsJsonArray("entries").iterator();
            while (entries.hasNext()) {
                JsonObject entry = entries.next().getAsJsonObject();
                String text = entry.get("title").getAsString() + " " + entry.get("description").getAsString();
                if (!text.toLowerCase(Locale.ROOT).contains("prayer")) {
                    entries.remove();
                }
            }
        }
        StubServers.sendJson(exchange, apps.toString());
    }
}
