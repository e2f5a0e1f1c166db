/*
 * Sends Google Analytics hits: screen views, UI events, exceptions and a display density report.
 * All state is static: getInstance stores the context, the GoogleAnalytics object and a new
 * tracker built from the analytics_id string, and every send method reads these. sendScreenView
 * and sendEvent call getInstance themselves when no tracker exists and swallow any failure.
 * sendDrawerPress, sendMoreAppsPress, sendLabeledEvent and setOptOut need getInstance to have run
 * first.
 */
package com.priratec.analytics;

import android.content.Context;
import android.util.DisplayMetrics;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.StandardExceptionParser;
import com.google.android.gms.analytics.Tracker;
import com.priratec.util.AppState;
import com.priratec.ksa.saudiarabiaprayertimings.R;

public final class AnalyticsTracker
{
    /**
     * Created on the first getInstance call and kept; later calls return the same object.
     */
    private static AnalyticsTracker instance;

    private static Context context;

    private static GoogleAnalytics analytics;

    private static Tracker tracker;

    private AnalyticsTracker(Tracker tracker)
    {
        AnalyticsTracker.tracker = tracker;
    }

    /**
     * Each call replaces the stored context, analytics object and tracker with ones built from the
     * given context, even when the instance already exists.
     */
    public static AnalyticsTracker getInstance(Context context)
    {
        AnalyticsTracker.context = context;

        analytics = GoogleAnalytics.getInstance(context);

        Tracker tracker = GoogleAnalytics.getInstance(context).newTracker(context.getResources().getString(R.string.analytics_id));

        if (instance == null)
        {
            instance = new AnalyticsTracker(tracker);
        }

        AnalyticsTracker.tracker = tracker;

        return instance;
    }

    public static void sendException(Throwable throwable)
    {
        // Does nothing before getInstance has set the tracker. The hit is marked fatal, and the
        // standard parser builds its description from the current thread's name and the throwable.
        if (tracker != null)
        {
            tracker.send(new HitBuilders.ExceptionBuilder().setDescription(new StandardExceptionParser(context, null) // Context and optional collection of package names to be used in reporting the exception.
                /**
                 * This method is used to generate an exception description to be sent to with the exception
                 * reporting hit.
                 */ .getDescription(Thread.currentThread().getName(), // The name of the thread on which the exception occurred.
                    throwable)) // The exception that occurred.
                .setFatal(true).build());
        }
    }

    /**
     * analytics is only set by getInstance, so that call must come first.
     */
    public static void setOptOut(boolean optout)
    {
        analytics.setAppOptOut(optout);
    }

    public static void sendDisplayMetrics()
    {
        // context is only set by getInstance, so nothing is sent before it has run.
        if (context != null)
        {
            DisplayMetrics metrics = context.getResources().getDisplayMetrics();

            String value = null;

            // Maps the density constant to a short bucket label; any other densityDpi reports
            // "Default".
            switch (metrics.densityDpi)
            {
                case DisplayMetrics.DENSITY_LOW:
                    value = "LDPI";
                    break;
                case DisplayMetrics.DENSITY_MEDIUM:
                    value = "MDPI";
                    break;
                case DisplayMetrics.DENSITY_TV:
                    value = "TVDPI";
                    break;
                case DisplayMetrics.DENSITY_HIGH:
                    value = "HDPI";
                    break;
                case DisplayMetrics.DENSITY_XHIGH:
                    value = "XHDPI";
                    break;
                case DisplayMetrics.DENSITY_XXHIGH:
                    value = "XXHDPI";
                    break;
                case DisplayMetrics.DENSITY_XXXHIGH:
                    value = "XXXHDPI";
                    break;
                default:
                    value = "Default";
                    break;
            }

            // The label joins the display_metrics string with the raw values. A device at density
            // 3.0 and 480 dpi yields "(Display Metrics : density = 3.0 dpi = 480{XXHDPI})" after
            // that string.
            tracker.send(new HitBuilders.EventBuilder().setCategory(AppState.appContext.getString(R.string.screen)).setAction(AppState.appContext.getString(R.string.load)).setLabel(AppState.appContext.getString(R.string.display_metrics) + "(Display Metrics : density = " + metrics.density + " dpi = " + metrics.densityDpi + "{" + value + "})").build());
        }
    }

    public static void sendScreenView(int resid)
    {
        if (tracker != null)
        {
            tracker.setScreenName(AppState.appContext.getString(resid));
            tracker.send(new HitBuilders.AppViewBuilder().build());
        }
        else
        {
            // No tracker yet: create one from the application context and retry. Any failure is
            // dropped so analytics never interrupts the caller.
            try
            {
                getInstance(AppState.appContext);

                tracker.setScreenName(AppState.appContext.getString(resid));
                tracker.send(new HitBuilders.AppViewBuilder().build());
            }
            catch (Exception e)
            {
            }
        }
    }

    public static void sendEvent(int rescat, int resact, int reslab)
    {
        if (tracker != null)
        {
            tracker.send(new HitBuilders.EventBuilder().setCategory(AppState.appContext.getString(rescat)).setAction(AppState.appContext.getString(resact)).setLabel(AppState.appContext.getString(reslab)).build());
        }
        else
        {
            try
            {
                getInstance(AppState.appContext);

                tracker.send(new HitBuilders.EventBuilder().setCategory(AppState.appContext.getString(rescat)).setAction(AppState.appContext.getString(resact)).setLabel(AppState.appContext.getString(reslab)).build());
            }
            catch (Exception e)
            {
            }
        }
    }

    /**
     * Sends an event with the ui_action category and the button_press action; the label comes from
     * the given string resource.
     */
    public static void sendButtonPress(int reslab)
    {
        sendEvent(R.string.ui_action, R.string.button_press, reslab);
    }

    /**
     * The label is sent as given, not looked up as a resource.
     */
    public static void sendDrawerPress(String label)
    {
        tracker.send(new HitBuilders.EventBuilder().setCategory(AppState.appContext.getString(R.string.ui_action)).setAction(AppState.appContext.getString(R.string.drawer_press)).setLabel(label).build());
    }

    public static void sendMoreAppsPress(String label)
    {
        tracker.send(new HitBuilders.EventBuilder().setCategory(AppState.appContext.getString(R.string.ui_action)).setAction(AppState.appContext.getString(R.string.moreapps_press)).setLabel(label).build());
    }

    /**
     * Category is always the screen string; action and label are passed as plain text.
     */
    public static void sendLabeledEvent(String action, String label)
    {
        tracker.send(new HitBuilders.EventBuilder().setCategory(AppState.appContext.getString(R.string.screen)).setAction(action).setLabel(label).build());
    }
}
