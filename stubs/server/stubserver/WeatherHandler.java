/*
 * Stand-in for the weather API (GET /weather?q=<city>&appid=&units=metric|imperial): a rough
 * climate model of the city (stubs/data/cities.csv) for today's date, warmer to the south and in
 * summer, in the requested units, with an icon it serves itself under /weather/icons/.
 */
package stubserver;

import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.io.InputStream;
import java.time.LocalDate;
import java.util.Map;

public final class WeatherHandler implements HttpHandler {

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        if (path.startsWith("/weather/icons/")) {
            String name = path.substring("/weather/icons/".length());
            InputStream icon = name.matches("\\w+\\.png") ? StubServers.data("weather_" + name) : null;
            if (icon == null) {
                StubServers.send(exchange, 404, "text/plain", "no such icon".getBytes());
            } else {
                try (InputStream in = icon) {
                    StubServers.send(exchange, 200, "image/png", in.readAllBytes());
                }
            }
            return;
        }
        Map<String, String> q = StubServers.query(exchange);
        double[] coordinates = PrayerTimesHandler.coordinates(q.get("q"));
        if (coordinates == null) {
            StubServers.send(exchange, 404, "application/json", "{\"message\":\"city not found\"}".getBytes());
            return;
        }
        int dayOfYear = LocalDate.now(PrayerTimesHandler.SAUDI).getDayOfYear();
        double celsius = 33 - 0.6 * (coordinates[0] - 20) + 9 * Math.sin(2 * Math.PI * (dayOfYear - 105) / 365.0);
        boolean imperial = "imperial".equals(q.get("units"));

        JsonObject temperature = new JsonObject();
        temperature.addProperty("value", imperial ? celsius * 9 / 5 + 32 : celsius);
        temperature.addProperty("unit", imperial ? "F" : "C");
        JsonObject icon = new JsonObject();
        icon.addProperty("url", "http://" + exchange.getRequestHeaders().getFirst("Host")
                + "/weather/icons/" + (celsius >= 30 ? "sun" : "cloud") + ".png");
        JsonObject answer = new JsonObject();
        answer.add("temperature", temperature);
        answer.add("icon", icon);
        StubServers.sendJson(exchange, answer.toString());
    }
}
