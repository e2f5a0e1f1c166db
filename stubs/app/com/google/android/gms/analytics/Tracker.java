// Stand-in for Play services' Tracker: hands each hit, with its screen, to GoogleAnalytics.
package com.google.android.gms.analytics;

import java.util.HashMap;
import java.util.Map;

public final class Tracker {

    private final GoogleAnalytics analytics;
    private volatile String screenName;

    Tracker(GoogleAnalytics analytics) {
        this.analytics = analytics;
    }

    public void setScreenName(String screenName) {
        this.screenName = screenName;
    }

    public void send(Map<String, String> params) {
        Map<String, String> hit = new HashMap<>(params);
        if (screenName != null) {
            hit.put("screen", screenName);
        }
        analytics.keep(hit);
    }
}
