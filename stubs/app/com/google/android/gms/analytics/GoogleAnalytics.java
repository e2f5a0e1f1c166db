// Stand-in for Play services' GoogleAnalytics: keeps the hits its trackers send (read with getHits()), none while opted out.
package com.google.android.gms.analytics;

import android.content.Context;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

public final class GoogleAnalytics {

    private static GoogleAnalytics instance;

    private final Context appContext;
    private final List<Map<String, String>> hits = Collections.synchronizedList(new ArrayList<>());
    private volatile boolean appOptOut;

    private GoogleAnalytics(Context appContext) {
        this.appContext = appContext;
    }

    public static synchronized GoogleAnalytics getInstance(Context context) {
        Context appContext = context.getApplicationContext();
        if (instance == null || instance.appContext != appContext) {
            instance = new GoogleAnalytics(appContext);
        }
        return instance;
    }

    /**
     * The tracking id is ignored and every tracker adds to this one hit list, instead of sending
     * to that property.
     */
    public Tracker newTracker(String trackingId) {
        return new Tracker(this);
    }

    public void setAppOptOut(boolean optOut) {
        appOptOut = optOut;
    }

    public List<Map<String, String>> getHits() {
        synchronized (hits) {
            return new ArrayList<>(hits);
        }
    }

    void keep(Map<String, String> hit) {
        if (!appOptOut) {
            hits.add(hit);
        }
    }
}
