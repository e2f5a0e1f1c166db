/*
 * Robolectric tests for the cross-promotion list screen. open() builds CrossPromote_Activity,
 * waits until the static CrossPromoFragment.appList has an adapter, and returns the toolbar title.
 * rows() then renders every adapter row into one comparable string. The first test checks the
 * default list, a row description, the icon loader's cache, and the intent and analytics hit that
 * a download click produces. The second test passes URL and title extras, then reopens after
 * TestSupport.serversDown() and expects an empty list.
 */
package com.priratec.promo;

import static com.priratec.TestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.priratec.TestSupport;
import com.priratec.ksa.saudiarabiaprayertimings.R;
import com.priratec.salah.prayertimes.CrossPromoFragment;
import com.priratec.salah.prayertimes.CrossPromote_Activity;
import com.priratec.util.AppState;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class MoreAppsTest {

    private CrossPromote_Activity activity;

    private String open(Intent intent) {
        // appLines is static, so it is replaced with a new list before each build; otherwise a
        // second open() in the same test would start from what the previous one left.
        CrossPromoFragment.appLines = new ArrayList<>();
        activity = Robolectric.buildActivity(CrossPromote_Activity.class, intent).setup().get();
        // The adapter is set after setup() returns. Asserting waitUntil's result makes a list that
        // never gets an adapter fail here, not later as a null adapter in rows().
        assertTrue(waitUntil(() -> CrossPromoFragment.appList.getAdapter() != null));
        return ((Toolbar) activity.findViewById(R.id.tool_bar)).getTitle().toString();
    }

    private static String rows() {
        ListView list = CrossPromoFragment.appList;
        StringBuilder rows = new StringBuilder();
        // Each row is built fresh with a null convertView, giving one "title|price label" line per
        // item, e.g. "Qibla Pointer|Paid\n"; an adapter with zero items gives "".
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            rows.append(text(row, R.id.txtTitle)).append('|').append(text(row, R.id.btnIsfree)).append('\n');
        }
        return rows.toString();
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    private static Bitmap icon(View row) {
        return ((BitmapDrawable) ((ImageView) row.findViewById(R.id.img)).getDrawable()).getBitmap();
    }

    @Test
    public void listsActivePrayerAppsWithServerIconsAndOpensTheStorePage() throws Exception {
        TestSupport.servers();
        assertEquals("More Apps", open(null));
        assertEquals("Qibla Pointer|Paid\nPrayer Alarm|Free\n", rows());

        ListView list = CrossPromoFragment.appList;
        AppListAdapter adapter = (AppListAdapter) list.getAdapter();
        // This row is built before the icon is cached. The later assertSame therefore shows that a
        // view already handed out receives the bitmap, and the fresh getView after it shows that a
        // new row reads the same cached instance.
        View row = adapter.getView(0, null, list);
        assertEquals("Adhan alerts for every prayer, every day", text(adapter.getView(1, null, list), R.id.txtDes));
        String url = ((AppInfo) adapter.getItem(0)).getImageUrl();
        // The memory cache is keyed by the item's image URL, so this waits until the loader has
        // stored the bitmap for the first app.
        assertTrue(waitUntil(() -> adapter.imageLoader.memoryCache.get(url) != null));
        Bitmap fromServer = adapter.imageLoader.memoryCache.get(url);
        // The top-left pixel colour ties the cached bitmap to the expected icon image.
        assertEquals(Color.rgb(220, 180, 0), fromServer.getPixel(0, 0));
        assertSame(fromServer, icon(row));
        assertSame(fromServer, icon(adapter.getView(0, null, list)));

        // Clicking download on the first row, Qibla Pointer, must open its Play Store details page
        // and log an event as the most recent analytics hit.
        row.findViewById(R.id.btnDownload).performClick();
        Intent store = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("https://play.google.com/store/apps/details?id=org.example.qibla", store.getDataString());
        List<Map<String, String>> hits = GoogleAnalytics.getInstance(activity).getHits();
        Map<String, String> press = hits.get(hits.size() - 1);
        assertEquals("More Apps Press|Qibla Pointer", press.get("action") + "|" + press.get("label"));
    }

    @Test
    public void givenListKeepsOnlyActiveAppsInNumericRankOrderAndNoServerLeavesItEmpty() throws Exception {
        TestSupport.servers();
        // The "title" extra replaces the default "More Apps" toolbar title, and the "URL" extra
        // selects the list that is loaded.
        assertEquals("All apps", open(new Intent().putExtra("URL", AppState.getAppsUrl()).putExtra("title", "All apps")));
        assertEquals("Qibla Pointer|Paid\nPrayer Alarm|Free\nTasbeeh Counter|Paid\nQuran Reader|Free\n", rows());

        // With the servers down, the adapter is still set, so open() passes, but it has no rows.
        TestSupport.serversDown();
        open(null);
        assertEquals("", rows());
    }
}
