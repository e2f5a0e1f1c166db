package com.priratec.salah.prayertimes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.res.AssetFileDescriptor;
import android.media.MediaPlayer;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.priratec.TestSupport;
import com.priratec.adapters.NameAdapter;
import com.priratec.ksa.saudiarabiaprayertimings.R;
import com.priratec.maps.MosqueRecyclerList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h800dp")
public class NamesAndDrawerTest {

    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    private static View row(RecyclerView list, int position) {
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private static void tap(RecyclerView list, View item) {
        float x = item.getX() + item.getWidth() / 2f;
        float y = item.getY() + item.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
    }

    @Test
    public void listsNumberedNamesPlaysATappedOneAndFilters() throws Exception {
        AllahNamesActivity activity = Robolectric.buildActivity(AllahNamesActivity.class).setup().get();
        RecyclerView list = activity.findViewById(R.id.recycler);
        assertEquals(99, list.getAdapter().getItemCount());
        View first = row(list, 0);
        assertEquals("1", text(first, R.id.number));
        assertEquals("الرحمن", text(first, R.id.name));
        assertEquals("Ar-Rahman", text(first, R.id.transliteration));
        assertEquals("The Most Gracious", text(first, R.id.meaning));

        // The player knows a source only by its offset in the package: only names/5.ogg plays.
        AssetFileDescriptor fifth = activity.getAssets().openFd("names/5.ogg");
        DataSource.setFileDescriptorTransform((fd, offset) -> "asset@" + offset);
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("asset@" + fifth.getStartOffset()),
                new ShadowMediaPlayer.MediaInfo(200, 0));
        List<MediaPlayer> players = new ArrayList<>();
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
        row(list, 4).performClick();
        assertEquals(1, players.size());
        assertEquals(ShadowMediaPlayer.State.STARTED, shadowOf(players.get(0)).getState());

        NameAdapter adapter = (NameAdapter) list.getAdapter();
        adapter.getFilter().filter("RAH");
        TestSupport.waitUntil(() -> adapter.getItemCount() == 2);
        assertEquals("Ar-Rahim", text(row(list, 1), R.id.transliteration));
        adapter.getFilter().filter("");
        TestSupport.waitUntil(() -> adapter.getItemCount() == 99);
        assertEquals(99, adapter.getItemCount());
    }

    @Test
    public void drawerShowsHeaderAndEachRowOpensItsScreen() {
        AllahNamesActivity activity = Robolectric.buildActivity(AllahNamesActivity.class).setup().get();
        DrawerLayout drawer = activity.findViewById(R.id.DrawerLayout);
        RecyclerView menu = activity.findViewById(R.id.RecyclerView);
        View header = row(menu, 0);
        assertEquals(activity.getString(R.string.app_name), text(header, R.id.name));
        assertEquals(activity.getString(R.string.website), text(header, R.id.website));
        ImageView logo = header.findViewById(R.id.logo);
        assertEquals(MainActivity.drawerHeaderImage, shadowOf(logo.getDrawable()).getCreatedFromResId());
        tap(menu, header);
        assertNull(shadowOf(activity).getNextStartedActivity());

        Class<?>[] screens = {MainActivity.class, CompassActivity.class, MosqueRecyclerList.class,
                HijriConverterActivity.class, AllahNamesActivity.class, SettingsActivity.class, CrossPromote_Activity.class};
        String[] titles = {"Prayer Times", "Qibla", "Mosques Nearby", "Hijri Converter", "Names", "Settings", "More Apps"};
        for (int i = 0; i < screens.length; i++) {
            drawer.openDrawer(GravityCompat.START, false);
            TestSupport.waitUntil(() -> drawer.isDrawerOpen(GravityCompat.START));
            View item = row(menu, i + 1);
            assertEquals(titles[i], text(item, R.id.rowText));
            tap(menu, item);
            assertEquals(screens[i].getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
            List<Map<String, String>> hits = GoogleAnalytics.getInstance(activity).getHits();
            assertEquals(titles[i], hits.get(hits.size() - 1).get("label"));
            // Robolectric draws no frames: the test runs the drawer's settling step once a frame.
            for (int frame = 0; frame < 60 && drawer.isDrawerOpen(GravityCompat.START); frame++) {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
                drawer.computeScroll();
            }
            assertFalse(drawer.isDrawerOpen(GravityCompat.START));
        }
    }
}
