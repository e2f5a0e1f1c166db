/*
 * Tests the nearby-mosques list and its details screen against the stub servers, with a GPS fix
 * near Riyadh. It covers numbering, distance order and travel text for two travel modes and unit
 * systems, and the name filter. It also covers opening details with place link, address,
 * attribution and map marker, and one AppState log entry for every second opening. Further cases
 * are numbering when distance data is refused or short, loading dialogs when a better fix arrives,
 * and the no-connection toast on both screens.
 */
package com.priratec.maps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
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
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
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
        // Clears the static cached responses so one test's results cannot be shown by the next.
        MosqueRecyclerList.placesResponse = null;
        MosqueRecyclerList.distanceResponse = null;
        Location riyadh = new Location(LocationManager.GPS_PROVIDER);
        riyadh.setLatitude(24.7136);
        riyadh.setLongitude(46.6753);
        // The 20 m accuracy here is the one that the 5 m fix in the better-fix test improves on.
        riyadh.setAccuracy(20);
        riyadh.setTime(System.currentTimeMillis());
        LocationManager lm = app.getSystemService(LocationManager.class);
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(lm).setLastKnownLocation(LocationManager.GPS_PROVIDER, riyadh);
    }

    private ActivityController<MosqueRecyclerList> openList(String mode, String units) {
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putString(app.getString(R.string.pref_travelmode), mode)
                .putString(app.getString(R.string.pref_units), units).commit();
        // Grants the permission before setup, so the activity is created with location already
        // allowed.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        return Robolectric.buildActivity(MosqueRecyclerList.class).setup();
    }

    private static void awaitList(MosqueRecyclerList activity) {
        assertTrue(TestSupport.waitUntil(() -> activity.mosqueAdapter != null && activity.mosqueAdapter.getItemCount() > 0));
    }

    private static List<String[]> rows(MosqueRecyclerList activity) {
        RecyclerView list = activity.mosqueList;
        // Measuring and laying out the list at 1080 by 6000 px makes the RecyclerView bind rows as
        // child views, which are then read in display order.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(6000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 6000);
        List<String[]> rows = new ArrayList<>();
        // Each row yields number, name, address, distance and travel time, in that order.
        int[] ids = {R.id.number, R.id.name, R.id.address, R.id.distance, R.id.time};
        for (int i = 0; i < list.getChildCount(); i++) {
            String[] row = new String[5];
            for (int k = 0; k < 5; k++) {
                row[k] = ((TextView) list.getChildAt(i).findViewById(ids[k])).getText().toString();
            }
            rows.add(row);
        }
        return rows;
    }

    private static double number(String text) {
        // Takes the leading number of texts such as "2.4 km" or "7 mins".
        return Double.parseDouble(text.split(" ")[0]);
    }

    @Test
    public void nearbyMosquesWithTravelInfoForModeAndUnitsFilterAndOpenDetailsWithAnInterstitialEverySecondOpen() {
        MosqueRecyclerList list = openList("driving", "Metric").get();
        awaitList(list);
        assertEquals("Riyadh, Saudi Arabia", ((TextView) list.findViewById(R.id.origin)).getText().toString());
        List<String[]> driving = rows(list);
        assertTrue(driving.size() >= 3);
        // Rows must be numbered from 1 in display order and sorted by non-decreasing distance,
        // each with a km distance and a "min" or "mins" duration.
        for (int i = 0; i < driving.size(); i++) {
            String[] row = driving.get(i);
            assertEquals(String.valueOf(i + 1), row[0]);
            assertTrue(row[3], row[3].endsWith(" km"));
            assertTrue(row[4], row[4].matches(".*mins?"));
            assertTrue(i == 0 || number(row[3]) >= number(driving.get(i - 1)[3]));
        }
        assertEquals("Al Wurud Mosque", driving.get(0)[1]);

        // The filter ignores case, so "olAYa" leaves exactly the Olaya row. An empty filter brings
        // back every row.
        list.mosqueAdapter.getFilter().filter("olAYa");
        assertTrue(TestSupport.waitUntil(() -> list.mosqueAdapter.getItemCount() == 1));
        assertEquals("Olaya Mosque", rows(list).get(0)[1]);
        list.mosqueAdapter.getFilter().filter("");
        assertTrue(TestSupport.waitUntil(() -> list.mosqueAdapter.getItemCount() == driving.size()));

        // Lays the list out again so the restored rows exist as children before the second one is
        // clicked.
        rows(list);
        list.mosqueList.getChildAt(1).performClick();
        Intent toDetails = shadowOf(list).getNextStartedActivity();
        MapDetailsActivity details = Robolectric.buildActivity(MapDetailsActivity.class, toDetails).setup().get();
        TextView url = details.findViewById(R.id.url);
        assertTrue(TestSupport.waitUntil(() -> url.getText().length() > 0));
        assertEquals("https://maps.example/place/riy-004", url.getText().toString());
        assertEquals("Olaya St, Al Olaya, Riyadh 12214", ((TextView) details.findViewById(R.id.address)).getText().toString());
        TextView attribution = details.findViewById(R.id.attribution);
        assertEquals(View.VISIBLE, attribution.getVisibility());
        assertTrue(attribution.getText().toString().contains("Stand-in Places"));
        assertEquals("Olaya Mosque : Al Olaya", details.map.getMarkers().get(0).getTitle());
        url.performClick();
        Intent view = shadowOf(details).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("https://maps.example/place/riy-004", view.getDataString());
        // logged[0] counts AppState entries after the first opening, and logged[i] after opening
        // i+1. Openings 2 and 3, and openings 3 and 4, each add exactly one entry, so there is one
        // per two openings.
        int[] logged = {ShadowLog.getLogsForTag("AppState").size(), 0, 0, 0};
        for (int i = 1; i < 4; i++) {
            Robolectric.buildActivity(MapDetailsActivity.class, toDetails).setup();
            logged[i] = ShadowLog.getLogsForTag("AppState").size();
        }
        assertEquals(1, logged[2] - logged[0]);
        assertEquals(1, logged[3] - logged[1]);

        MosqueRecyclerList walkingList = openList("walking", "Imperial").get();
        awaitList(walkingList);
        String[] walking = rows(walkingList).get(0);
        assertEquals("Al Wurud Mosque", walking[1]);
        assertTrue(walking[3], walking[3].endsWith(" mi"));
        // Miles must equal the first driving distance in km divided by 1.609344 within 0.1; for
        // example, 3.2 km gives about 1.99 mi. Walking must also take longer than driving.
        assertEquals(number(driving.get(0)[3]) / 1.609344, number(walking[3]), 0.1);
        assertTrue(number(walking[4]) > number(driving.get(0)[4]));
    }

    @Test
    public void overQueryLimitOrFewerDistancesStillNumberEveryPlace() {
        // Points the app at the down address so only the hand-built responses below reach the
        // list.
        TestSupport.serversDown();
        MosqueRecyclerList list = openList("driving", "Metric").get();
        Gson gson = new Gson();
        // Two distance answers are tried: a refusal with no rows, and an OK answer with one
        // element for two places. Both must still number the second place 2 and leave its distance
        // empty.
        String[] distances = {"{\"status\":\"OVER_QUERY_LIMIT\"}", "{\"status\":\"OK\",\"origin_addresses\":[],"
                + "\"destination_addresses\":[\"x\"],\"rows\":[{\"elements\":[{\"distance\":{\"text\":\"1.0 km\"}}]}]}"};
        for (String distance : distances) {
            MosqueRecyclerList.placesResponse = gson.fromJson("{\"results\":[{\"name\":\"A\"},{\"name\":\"B\"}]}", PlacesResponse.class);
            MosqueRecyclerList.distanceResponse = gson.fromJson(distance, DistancesResponse.class);
            list.showPlaces();
            assertEquals("2", rows(list).get(1)[0]);
            assertEquals("", rows(list).get(1)[3]);
        }
        // After the OK answer, the first place keeps the single distance given. Filtering down to
        // "B" leaves that place without one.
        assertEquals("1.0 km", rows(list).get(0)[3]);
        list.mosqueAdapter.getFilter().filter("B");
        assertTrue(TestSupport.waitUntil(() -> list.mosqueAdapter.getItemCount() == 1));
        assertEquals("", rows(list).get(0)[3]);
    }

    @Test
    public void aBetterFixDropsTheLoadingDialogOfTheFirstSearchAndAReconnectSearchesNoMore() {
        ActivityController<MosqueRecyclerList> controller = openList("driving", "Metric");
        // This is the first search's loading dialog. A more accurate fix (5 m against 20 m) opens
        // a second one, and both must end up closed.
        Dialog first = ShadowDialog.getLatestDialog();
        Location better = new Location(LocationManager.GPS_PROVIDER);
        better.setLatitude(24.7136);
        better.setLongitude(46.6753);
        better.setAccuracy(5);
        controller.get().onLocationChanged(better);
        Dialog second = ShadowDialog.getLatestDialog();
        assertTrue(TestSupport.waitUntil(() -> !first.isShowing() && !second.isShowing()));

        // Pausing and resuming must not open another loading dialog, so the latest dialog is still
        // the second.
        controller.pause().resume();
        shadowOf(Looper.getMainLooper()).idle();
        assertSame(second, ShadowDialog.getLatestDialog());
    }

    @Test
    public void noServerShowsNoInternetToastOnTheListAndTheDetails() {
        TestSupport.serversDown();
        openList("driving", "Metric");
        assertTrue(TestSupport.waitUntil(() -> ShadowToast.getTextOfLatestToast() != null
                && ShadowToast.getTextOfLatestToast().startsWith("No Internet connection")));

        ShadowToast.reset();
        // A minimal place JSON is enough to start the details screen, which must show the same
        // no-connection toast.
        Robolectric.buildActivity(MapDetailsActivity.class, new Intent().putExtra("map_result",
                "{\"name\":\"A\",\"place_id\":\"a\",\"geometry\":{\"location\":{\"lat\":24.7,\"lng\":46.7}}}")).setup();
        assertTrue(TestSupport.waitUntil(() -> "No Internet connection. Please connect to the internet.".equals(ShadowToast.getTextOfLatestToast())));
    }
}
