/*
 * Application subclass holding app-wide statics: the application context set in onCreate, the
 * current activity, endpoint URLs, location permission helpers and ad helpers. Each URL comes from
 * a system property of the given name and falls back to a fixed default when the property is
 * unset.
 */
package com.priratec.util;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.util.Log;

import com.google.android.gms.ads.AdRequest;
import com.priratec.analytics.AnalyticsTracker;

public class AppState extends Application {

    public static Context appContext;
    /**
     * Set by MainActivity in onCreate, and null before that.
     */
    public static Activity currentActivity;

    @Override
    public void onCreate() {
        super.onCreate();
        // This must run before anything uses appContext, such as PrayerTime.getName or
        // AboutDialog.
        appContext = getApplicationContext();
        AnalyticsTracker.getInstance(this);
    }

    private static String setting(String name, String productionDefault) {
        return System.getProperty(name, productionDefault);
    }

    public static String getPrayerApiUrl() {
        return setting("prayer.api.url", "https://prayer-api.example/");
    }

    public static String getWeatherApiUrl() {
        return setting("weather.api.url", "https://weather-api.example/");
    }

    public static String getMapsApiUrl() {
        return setting("maps.api.url", "https://maps.googleapis.com/");
    }

    public static String getAppsServerUrl() {
        return setting("apps.api.url", "https://apps.example/");
    }

    /**
     * The appended paths rely on the server URL ending with a slash, as the default does.
     */
    public static String getAppsUrl() {
        return getAppsServerUrl() + "moreapps/apps.json";
    }

    public static String getPrayerUrl() {
        return getAppsServerUrl() + "moreapps/prayer.json";
    }

    public static boolean hasLocationPermission(Activity activity) {
        return ContextCompat.checkSelfPermission(activity, Manifest.permission.ACCESS_FINE_LOCATION)
                == PackageManager.PERMISSION_GRANTED;
    }

    public static void requestLocationPermission(Activity activity) {
        // Request code 2 comes back in the activity's onRequestPermissionsResult; CompassActivity
        // forwards it to its fragment.
        ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, 2);
    }

    public static AdRequest createAdRequest() {
        return new AdRequest.Builder().build();
    }

    public static void onInterstitialUnavailable() {
        Log.d("AppState", "interstitial not loaded");
    }

    public static boolean isPremium() {
        return false;
    }
}
