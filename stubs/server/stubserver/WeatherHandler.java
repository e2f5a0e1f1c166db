// Stand-in for the weather API: a rough climate model of the city for today, with icons under /weather/icons/.
package stubserver;

import com.batoulapps.adhan.Coordinates;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.time.LocalDate;
import java.util.Map;

public final class WeatherHandler implements HttpHandler {

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        if (path.startsWith("/weather/icons/")) {
            StubServers.sendPng(exchange, "weather_" + path.substring("/weather/icons/".length()));
            return;
        }
        Map<String, String> q = StubServers.query(exchange);
        Coordinates coordinates = PrayerTimesHandler.CITIES.get(q.get("q"));
        if (coordinates == null) {
            StubServers.send(exchange, 404, "application/json", "{\"message\":\"city not found\"}".getBytes());
            return;
        }
        int dayOfYear = LocalDate.now(PrayerTimesHandler.SAUDI).getDayOfYear();
        // Unlike a weather service, this models temperature from latitude and day of year alone:
        // latitude 20 on day 105 gives 33 °C, each degree further north 0.6 less, yearly swing ±9.
        double celsius = 33 - 0.6 * (coordinates.latitude - 20) + 9 * Math.sin(2 * Math.PI * (dayOfYear - 105) / 365.0);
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
