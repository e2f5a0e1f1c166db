package com.priratec.promo;

import static com.priratec.TestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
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

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class MoreAppsTest {

    @Before
    public void forgetEarlierList() {
        // the fragment keeps the last list it read in a static field
        CrossPromoFragment.appLines = new ArrayList<>();
    }

    private static CrossPromote_Activity open(Intent intent) {
        CrossPromote_Activity activity = Robolectric.buildActivity(CrossPromote_Activity.class, intent).setup().get();
        ListView list = CrossPromoFragment.appList;
        assertTrue(waitUntil(() -> list.getAdapter() != null));
        return activity;
    }

    private static List<String> rows() {
        ListView list = CrossPromoFragment.appList;
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            rows.add(text(row, R.id.txtTitle) + "|" + text(row, R.id.txtDes) + "|" + text(row, R.id.btnIsfree));
        }
        return rows;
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
        CrossPromote_Activity activity = open(null);

        assertEquals(Arrays.asList("Qibla Pointer|Face the Kaaba for prayer|Paid",
                "Prayer Alarm|Adhan alerts for every prayer|Free"), rows());
        assertEquals("More Apps", ((Toolbar) activity.findViewById(R.id.tool_bar)).getTitle().toString());

        ListView list = CrossPromoFragment.appList;
        AppListAdapter adapter = (AppListAdapter) list.getAdapter();
        View row = adapter.getView(0, null, list);
        String url = ((AppInfo) adapter.getItem(0)).getImageUrl();
        assertTrue(waitUntil(() -> adapter.imageLoader.memoryCache.get(url) != null));
        Bitmap fromServer = adapter.imageLoader.memoryCache.get(url);
        // icons/1.png is solid (220, 180, 0); the launcher placeholder is another colour
        assertEquals(Color.rgb(220, 180, 0), fromServer.getPixel(0, 0));
        assertSame(fromServer, icon(row));
        // a second bind shows it at once, from the memory cache
        assertSame(fromServer, icon(adapter.getView(0, null, list)));

        row.findViewById(R.id.btnDownload).performClick();
        Intent store = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("https://play.google.com/store/apps/details?id=org.example.qibla", store.getDataString());
        List<Map<String, String>> hits = GoogleAnalytics.getInstance(activity).getHits();
        Map<String, String> press = hits.get(hits.size() - 1);
        assertEquals("More Apps Press|Qibla Pointer", press.get("action") + "|" + press.get("label"));
    }

    @Test
    public void givenListKeepsOnlyActiveAppsInNumericRankOrder() throws Exception {
        TestSupport.servers();
        Intent intent = new Intent().putExtra("URL", AppState.getAppsUrl()).putExtra("title", "All apps");
        CrossPromote_Activity activity = open(intent);

        // ranks 1, 3, 4, 10; the inactive ranks 2 and 6 are left out; only price "free" is Free
        assertEquals(Arrays.asList("Qibla Pointer|Face the Kaaba for prayer|Paid",
                "Prayer Alarm|Adhan alerts for every prayer|Free",
                "Tasbeeh Counter|Count your dhikr|Paid",
                "Quran Reader|Read and listen to the Quran|Free"), rows());
        assertEquals("All apps", ((Toolbar) activity.findViewById(R.id.tool_bar)).getTitle().toString());
    }

    @Test
    public void serverDownLeavesTheListEmpty() {
        TestSupport.serversDown();
        CrossPromote_Activity activity = open(null);

        assertEquals(0, CrossPromoFragment.appList.getAdapter().getCount());
        assertFalse(activity.isFinishing());
    }
}
