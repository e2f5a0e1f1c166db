// Stands in for com.google.android.gms.analytics.GoogleAnalytics: one per application, it makes
// trackers and keeps, in order, the hits they send (nothing leaves the device), so a run can read
// what the app reported with getHits(). While the app is opted out no hit is kept.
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

    public Tracker newTracker(String trackingId) {
        return new Tracker(this);
    }

    public void setAppOptOut(boolean optOut) {
        appOptOut = optOut;
    }

    public boolean getAppOptOut() {
        return appOptOut;
    }

    /** The hits sent by this application's trackers, oldest first (stand-in only). */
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
