package com.priratec.maps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.preference.PreferenceManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.google.gson.Gson;
import com.priratec.TestSupport;
import com.priratec.ksa.saudiarabiaprayertimings.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MosquesTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        TestSupport.servers();
        MosqueRecyclerList.placesResponse = null;
        MosqueRecyclerList.distanceResponse = null;
        MosqueRecyclerList.mosqueAdapter = null;
        Location riyadh = new Location(LocationManager.GPS_PROVIDER);
        riyadh.setLatitude(24.7136);
        riyadh.setLongitude(46.6753);
        riyadh.setAccuracy(20);
        riyadh.setTime(System.currentTimeMillis());
        LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        for (String provider : new String[]{LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER}) {
            shadowOf(lm).setProviderEnabled(provider, true);
            shadowOf(lm).setLastKnownLocation(provider, riyadh);
        }
    }

    private MosqueRecyclerList openList(String mode, String units, boolean permitted) {
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putString(app.getString(R.string.pref_travelmode), mode)
                .putString(app.getString(R.string.pref_units), units).commit();
        if (permitted) {
            shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        } else {
            shadowOf(app).denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        }
        return Robolectric.buildActivity(MosqueRecyclerList.class).setup().get();
    }

    /** The list's rows, laid out: {number, name, address, distance, time} each. */
    private static List<String[]> rows() {
        RecyclerView list = MosqueRecyclerList.mosqueList;
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(6000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 6000);
        List<String[]> rows = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            String[] r = new String[5];
            int[] ids = {R.id.number, R.id.name, R.id.address, R.id.distance, R.id.time};
            for (int k = 0; k < 5; k++) {
                r[k] = ((TextView) row.findViewById(ids[k])).getText().toString();
            }
            rows.add(r);
        }
        return rows;
    }

    private static double number(String text) {
        return Double.parseDouble(text.split(" ")[0]);
    }

    private static void awaitList() {
        assertTrue(TestSupport.waitUntil(() -> MosqueRecyclerList.mosqueAdapter != null
                && MosqueRecyclerList.mosqueAdapter.getItemCount() > 0));
    }

    @Test
    public void nearbyMosquesRankedWithTravelInfoForModeAndUnits() {
        MosqueRecyclerList list = openList("driving", "Metric", true);
        awaitList();
        assertEquals("Riyadh, Saudi Arabia", ((TextView) list.findViewById(R.id.origin)).getText().toString());
        List<String[]> driving = rows();
        assertTrue(driving.size() >= 3);
        for (int i = 0; i < driving.size(); i++) {
            String[] r = driving.get(i);
            assertEquals(String.valueOf(i + 1), r[0]);
            assertTrue(r[3], r[3].endsWith(" km"));
            assertTrue(r[4], r[4].endsWith("min") || r[4].endsWith("mins"));
            if (i > 0) {
                assertTrue(number(r[3]) >= number(driving.get(i - 1)[3]));
            }
        }
        assertEquals("Al Wurud Mosque", driving.get(0)[1]);
        assertEquals("Olaya St, Al Olaya, Riyadh 12214", driving.get(1)[2]);

        MosqueRecyclerList.mosqueAdapter = null;
        openList("walking", "Imperial", true);
        awaitList();
        String[] walking = rows().get(0);
        assertEquals("Al Wurud Mosque", walking[1]);
        assertTrue(walking[3], walking[3].endsWith(" mi"));
        assertEquals(number(driving.get(0)[3]) / 1.609344, number(walking[3]), 0.1);
        assertTrue(number(walking[4]) > number(driving.get(0)[4]));
    }

    @Test
    public void noServerShowsNoInternetToast() {
        TestSupport.serversDown();
        openList("driving", "Metric", true);
        assertTrue(TestSupport.waitUntil(() -> ShadowToast.getTextOfLatestToast() != null
                && ShadowToast.getTextOfLatestToast().startsWith("No Internet connection")));
    }

    @Test
    public void rowTapOpensDetailsWithUrlAttributionAndMarker() {
        MosqueRecyclerList list = openList("driving", "Metric", true);
        awaitList();
        rows();
        MosqueRecyclerList.mosqueList.getChildAt(1).performClick();
        Intent intent = shadowOf(list).getNextStartedActivity();
        MapDetailsActivity details = Robolectric.buildActivity(MapDetailsActivity.class, intent).setup().get();
        TextView url = details.findViewById(R.id.url);
        assertTrue(TestSupport.waitUntil(() -> url.getText().length() > 0));
        assertEquals("https://maps.example/place/riy-004", url.getText().toString());
        assertEquals("Olaya St, Al Olaya, Riyadh 12214", ((TextView) details.findViewById(R.id.address)).getText().toString());
        assertEquals("Al Olaya", ((TextView) details.findViewById(R.id.vicinity)).getText().toString());
        TextView attribution = details.findViewById(R.id.attribution);
        assertEquals(View.VISIBLE, attribution.getVisibility());
        assertTrue(attribution.getText().toString().contains("Stand-in Places"));
        assertEquals("Olaya Mosque : Al Olaya", details.map.getMarkers().get(0).getTitle());

        url.performClick();
        Intent view = shadowOf(details).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("https://maps.example/place/riy-004", view.getDataString());
    }

    @Test
    public void filterByNameFragmentNarrowsList() {
        openList("driving", "Metric", true);
        awaitList();
        int all = MosqueRecyclerList.mosqueAdapter.getItemCount();
        MosqueRecyclerList.mosqueAdapter.getFilter().filter("olAYa");
        assertTrue(TestSupport.waitUntil(() -> MosqueRecyclerList.mosqueAdapter.getItemCount() == 1));
        assertEquals("Olaya Mosque", rows().get(0)[1]);
        MosqueRecyclerList.mosqueAdapter.getFilter().filter("");
        assertTrue(TestSupport.waitUntil(() -> MosqueRecyclerList.mosqueAdapter.getItemCount() == all));
    }

    @Test
    public void overQueryLimitOrShortDistanceListStillNumbersPlaces() {
        MosqueRecyclerList list = openList("driving", "Metric", false);
        Gson gson = new Gson();
        String places = "{\"results\":[{\"name\":\"A\",\"vicinity\":\"a\"},{\"name\":\"B\",\"vicinity\":\"b\"}]}";
        MosqueRecyclerList.placesResponse = gson.fromJson(places, PlacesResponse.class);
        MosqueRecyclerList.distanceResponse = gson.fromJson("{\"status\":\"OVER_QUERY_LIMIT\","
                + "\"origin_addresses\":[],\"destination_addresses\":[],\"rows\":[]}", DistancesResponse.class);
        list.showPlaces();
        List<String[]> rows = rows();
        assertEquals("2", rows.get(1)[0]);
        assertEquals("", rows.get(0)[3]);

        MosqueRecyclerList.placesResponse = gson.fromJson(places, PlacesResponse.class);
        MosqueRecyclerList.distanceResponse = gson.fromJson("{\"status\":\"OK\",\"origin_addresses\":[\"here\"],"
                + "\"destination_addresses\":[\"x\"],\"rows\":[{\"elements\":[{\"distance\":{\"text\":\"1.0 km\"},"
                + "\"duration\":{\"text\":\"2 mins\"}}]}]}", DistancesResponse.class);
        list.showPlaces();
        rows = rows();
        assertEquals("1.0 km", rows.get(0)[3]);
        assertEquals("2", rows.get(1)[0]);
        assertEquals("", rows.get(1)[3]);
    }

    @Test
    public void everySecondDetailsOpenFallsBackWhenNoInterstitial() {
        Intent intent = new Intent(app, MapDetailsActivity.class).putExtra("map_result",
                "{\"name\":\"Olaya Mosque\",\"vicinity\":\"Al Olaya\",\"place_id\":\"riy-004\","
                        + "\"geometry\":{\"location\":{\"lat\":24.7,\"lng\":46.685}}}");
        int[] logged = {ShadowLog.getLogsForTag("AppState").size(), 0, 0, 0};
        for (int i = 1; i < 4; i++) {
            Robolectric.buildActivity(MapDetailsActivity.class, intent).setup();
            logged[i] = ShadowLog.getLogsForTag("AppState").size();
        }
        assertEquals(1, logged[2] - logged[0]);
        assertEquals(1, logged[3] - logged[1]);
    }
}
