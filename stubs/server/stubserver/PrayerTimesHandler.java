/*
 * Stand-in for the prayer-times API (GET /newprayertimes/ksa.php?h=<city>&day=&month=&year=):
 * computes the day's times for the city's coordinates (stubs/data/cities.csv) with the adhan
 * library, Umm al-Qura method, Saudi time; a city it does not know gets an unsuccessful answer.
 */
package stubserver;

import com.batoulapps.adhan.CalculationMethod;
import com.batoulapps.adhan.Coordinates;
import com.batoulapps.adhan.PrayerTimes;
import com.batoulapps.adhan.data.DateComponents;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UncheckedIOException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.time.ZoneId;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

public final class PrayerTimesHandler implements HttpHandler {

    static final ZoneId SAUDI = ZoneId.of("Asia/Riyadh");

    private static Map<String, double[]> cityCoordinates;

    /** {latitude, longitude} of the city (case ignored), or null for a city not in the file. */
    static synchronized double[] coordinates(String city) {
        if (cityCoordinates == null) {
            cityCoordinates = new HashMap<>();
            try (BufferedReader in = new BufferedReader(new InputStreamReader(StubServers.data("cities.csv"), StandardCharsets.UTF_8))) {
                for (String line; (line = in.readLine()) != null; ) {
                    String[] f = line.split(",");
                    if (!line.startsWith("#") && f.length == 3) {
                        cityCoordinates.put(f[0].trim().toLowerCase(Locale.ROOT),
                                new double[]{Double.parseDouble(f[1]), Double.parseDouble(f[2])});
                    }
                }
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
        }
        return city == null ? null : cityCoordinates.get(city.trim().toLowerCase(Locale.ROOT));
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        Map<String, String> q = StubServers.query(exchange);
        // The app URL-encodes the city before Retrofit encodes the query again.
        String city = q.get("h") == null ? null : URLDecoder.decode(q.get("h"), StandardCharsets.UTF_8);
        JsonObject answer = new JsonObject();
        double[] coordinates = coordinates(city);
        if (coordinates == null) {
            answer.addProperty("success", false);
            answer.addProperty("message", "No prayer times for \"" + city + "\": the city is not in the list.");
            StubServers.sendJson(exchange, answer.toString());
            return;
        }
        LocalDate today = LocalDate.now(SAUDI);
        DateComponents date = new DateComponents(number(q, "year", today.getYear()),
                number(q, "month", today.getMonthValue()), number(q, "day", today.getDayOfMonth()));
        PrayerTimes times = new PrayerTimes(new Coordinates(coordinates[0], coordinates[1]), date,
                CalculationMethod.UMM_AL_QURA.getParameters());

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
        answer.addProperty("success", true);
        answer.addProperty("message", "");
        answer.add("cities", cities);
        StubServers.sendJson(exchange, answer.toString());
    }

    private static int number(Map<String, String> q, String name, int fallback) {
        try {
            return Integer.parseInt(q.get(name));
        } catch (NumberFormatException e) {
            return fallback;
        }
    }
}
