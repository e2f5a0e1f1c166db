// Stand-in for the prayer-times API: the day's times for every city in cities.csv by adhan, Umm al-Qura, Saudi time.
package stubserver;

import com.batoulapps.adhan.CalculationMethod;
import com.batoulapps.adhan.Coordinates;
import com.batoulapps.adhan.PrayerTimes;
import com.batoulapps.adhan.data.DateComponents;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.time.ZoneId;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.TreeMap;

public final class PrayerTimesHandler implements HttpHandler {

    static final ZoneId SAUDI = ZoneId.of("Asia/Riyadh");
    static final Map<String, Coordinates> CITIES = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);

    static {
        for (String[] f : StubServers.rows("cities.csv", ",")) {
            CITIES.put(f[0], new Coordinates(Double.parseDouble(f[1]), Double.parseDouble(f[2])));
        }
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        Map<String, String> q = StubServers.query(exchange);
        String city = URLDecoder.decode(q.get("h"), StandardCharsets.UTF_8);
        JsonObject answer = new JsonObject();
        answer.addProperty("success", CITIES.containsKey(city));
        if (!CITIES.containsKey(city)) {
            answer.addProperty("message", "No prayer times for \"" + city + "\": the city is not in the list.");
            StubServers.sendJson(exchange, answer.toString());
            return;
        }
        DateComponents date = new DateComponents(Integer.parseInt(q.get("year")),
                Integer.parseInt(q.get("month")), Integer.parseInt(q.get("day")));
        SimpleDateFormat hhmm = new SimpleDateFormat("HH:mm", Locale.US);
        hhmm.setTimeZone(TimeZone.getTimeZone(SAUDI));
        String day = String.format(Locale.US, "%02d-%02d-%04d", date.day, date.month, date.year);
        JsonArray cities = new JsonArray();
        CITIES.forEach((name, coordinates) -> {
            PrayerTimes times = new PrayerTimes(coordinates, date, CalculationMethod.UMM_AL_QURA.getParameters());
            JsonObject timings = new JsonObject();
            timings.addProperty("fajr", hhmm.format(times.fajr));
            timings.addProperty("shurooq", hhmm.format(times.sunrise));
            timings.addProperty("zuhr", hhmm.format(times.dhuhr));
            timings.addProperty("asr", hhmm.format(times.asr));
            timings.addProperty("maghrib", hhmm.format(times.maghrib));
            timings.addProperty("isha", hhmm.format(times.isha));
            timings.addProperty("date", day);
            JsonObject entry = new JsonObject();
            entry.addProperty("city", name);
            entry.add("timings", timings);
            cities.add(entry);
        });
        answer.add("cities", cities);
        StubServers.sendJson(exchange, answer.toString());
    }
}
