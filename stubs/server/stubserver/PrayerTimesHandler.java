// Stand-in for the prayer-times API: the day's times for the city (cities.csv) by adhan, Umm al-Qura, Saudi time.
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
import java.text.SimpleDateFormat;
import java.time.ZoneId;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

public final class PrayerTimesHandler implements HttpHandler {

    static final ZoneId SAUDI = ZoneId.of("Asia/Riyadh");
    private static final Map<String, Coordinates> CITIES = new HashMap<>();

    static {
        for (String[] f : StubServers.rows("cities.csv", ",")) {
            CITIES.put(f[0].toLowerCase(Locale.ROOT), new Coordinates(Double.parseDouble(f[1]), Double.parseDouble(f[2])));
        }
    }

    static Coordinates coordinates(String city) {
        return CITIES.get(city.toLowerCase(Locale.ROOT));
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        Map<String, String> q = StubServers.query(exchange);
        String city = q.get("h");
        JsonObject answer = new JsonObject();
        Coordinates coordinates = coordinates(city);
        answer.addProperty("success", coordinates != null);
        if (coordinates == null) {
            answer.addProperty("message", "No prayer times for \"" + city + "\": the city is not in the list.");
            StubServers.sendJson(exchange, answer.toString());
            return;
        }
        DateComponents date = new DateComponents(Integer.parseInt(q.get("year")),
                Integer.parseInt(q.get("month")), Integer.parseInt(q.get("day")));
        PrayerTimes times = new PrayerTimes(coordinates, date, CalculationMethod.UMM_AL_QURA.getParameters());
        SimpleDateFormat hhmm = new SimpleDateFormat("HH:mm", Locale.US);
        hhmm.setTimeZone(TimeZone.getTimeZone(SAUDI));
        JsonObject timings = new JsonObject();
        timings.addProperty("fajr", hhmm.format(times.fajr));
        timings.addProperty("shurooq", hhmm.format(times.sunrise));
        timings.addProperty("zuhr", hhmm.format(times.dhuhr));
        timings.addProperty("asr", hhmm.format(times.asr));
        timings.addProperty("maghrib", hhmm.format(times.maghrib));
        timings.addProperty("isha", hhmm.format(times.isha));
        timings.addProperty("date", String.format(Locale.US, "%02d-%02d-%04d", date.day, date.month, date.year));
        JsonObject entry = new JsonObject();
        entry.addProperty("city", city);
        entry.add("timings", timings);
        JsonArray cities = new JsonArray();
        cities.add(entry);
        answer.add("cities", cities);
        StubServers.sendJson(exchange, answer.toString());
    }
}
