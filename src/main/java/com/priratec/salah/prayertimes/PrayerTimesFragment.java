/*
 * Drives the home screen, which shows the selected city with a matching background, the day's
 * prayer times, a countdown to the next prayer, the weather and a toggle for each prayer's alarm.
 * Prayer data lives in the static prayerTimesModel. onCreateView restores it from preferences, and
 * it is replaced whenever onResume starts a PrayerTimesFetchTask whose PrayerTimesCallback stores
 * the reply and calls applyPrayerData. applyPrayerData turns each city's time strings into
 * PrayerTime objects, which refreshPrayerViews then reads, and tickRunnable repeats
 * refreshPrayerViews once a second between onStart and onStop. Alarm flags live in preferences,
 * and each toggle repaints the buttons and restarts PrayerService.
 */
package com.priratec.salah.prayertimes;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.GridLayout;
import android.text.method.LinkMovementMethod;
import android.text.util.Linkify;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.InterstitialAd;
import com.priratec.analytics.AnalyticsTracker;
import com.priratec.ui.AboutDialog;
import com.priratec.ui.SlidingBlurListener;
import com.priratec.util.AppState;
import com.priratec.util.DateFormatter;
import com.priratec.util.PrayerTimeHelper;
import com.priratec.util.PrefsHelper;
import com.priratec.ksa.saudiarabiaprayertimings.R;
import com.priratec.modelclasses.CityPrayers;
import com.priratec.modelclasses.PrayerSchedule;
import com.priratec.modelclasses.PrayerTime;
import com.priratec.modelclasses.PrayerTimes_Api;
import com.priratec.modelclasses.WeatherApiClient;
import com.priratec.modelclasses.WeatherResponse;
import com.priratec.notifications.NotifyService;
import com.priratec.services.PrayerService;
import com.sothree.slidinguppanel.SlidingUpPanelLayout;

import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

import org.ocpsoft.prettytime.PrettyTime;

import retrofit.Callback;
import retrofit.RestAdapter;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * Home fragment showing the prayer times and weather for the selected city.
 * The full list of prayer times sits in a SlidingUpPanelLayout.
 */
public final class PrayerTimesFragment extends Fragment {

    /**
     * Static so the callback and this fragment share it; it holds the localized city name read
     * from preferences and is the key for both the background lookup and the city entry picked
     * from prayerTimesModel.
     */
    public static String selectedCity = "";
    /**
     * Created when the fragment is constructed, so it posts to that thread's looper; tickRunnable
     * is posted to it and removed from it.
     */
    private final Handler handler = new Handler();
    /**
     * Static so PrayerTimesCallback can replace it; it stays null until a cached or fetched
     * schedule is loaded, and each method of this class that reads it checks for null first.
     */
    public static PrayerSchedule prayerTimesModel;
    /**
     * Kept from onCreateView so onResume can give the same root view to a new SlidingBlurListener.
     */
    View rootView;
    /**
     * Maps a localized city name, as returned by getString, to its background drawable; a stored
     * city matches only if its text equals the current translation.
     */
    Map<String, Integer> cityDrawables = new HashMap<>();

    // Views
    private TextView cityTextView, temperatureTextView, dateTextView,
            lastUpdatedTextView, maghribTimeTextView,
            fajrTimeTextView, ishaTimeTextView, asrTimeTextView,
            zuhrTimeTextView, shurooqTimeTextView, nextPrayerTextView,
            nextPrayerTimeTextView, timeRemainingTextView;
    private ImageView weatherIconView;

    ImageView bgImage, bgImageOriginal;
    ImageButton fajrAlarmButton, shurooqAlarmButton, zuhrAlarmButton,
            asrAlarmButton, maghribAlarmButton, ishaAlarmButton;
    private GridLayout allPrayersGrid;
    private ProgressDialog progressDialog;

    // Sliding panel
    private SlidingUpPanelLayout slidingLayout;

    // Ticker
    boolean refreshStopped = false;

    /**
     * Default shared preferences, assigned in onCreateView; PrayerTimesCallback writes and reads
     * the cached schedule under the key "Prayer" through this field.
     */
    SharedPreferences prefs;
    private InterstitialAd interstitialAd;
    private int selectedIndex = -1;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_main, container, false);

        // City & weather
        cityTextView = view.findViewById(R.id.city_texview);
        temperatureTextView = view.findViewById(R.id.temperature_textview);
        weatherIconView = view.findViewById(R.id.weahter_icon);
        dateTextView = view.findViewById(R.id.date_texview);

        // Prayer times
        nextPrayerTextView = view.findViewById(R.id.next_prayer);
        nextPrayerTimeTextView = view.findViewById(R.id.next_prayer_time);
        timeRemainingTextView = view.findViewById(R.id.time_remaining);
        fajrTimeTextView = view.findViewById(R.id.fajr_time);
        shurooqTimeTextView = view.findViewById(R.id.shurooq_time);
        zuhrTimeTextView = view.findViewById(R.id.zuhr_time);
        asrTimeTextView = view.findViewById(R.id.asr_time);
        maghribTimeTextView = view.findViewById(R.id.maghrib_time);
        lastUpdatedTextView = view.findViewById(R.id.lastUpdated_texview);
        ishaTimeTextView = view.findViewById(R.id.isha_time);

        prefs = PreferenceManager.getDefaultSharedPreferences(getActivity());

        // Alarm buttons
        fajrAlarmButton = view.findViewById(R.id.fajr_alarm_btn);
        shurooqAlarmButton = view.findViewById(R.id.shurooq_alarm_btn);
        zuhrAlarmButton = view.findViewById(R.id.zuhr_alarm_btn);
        asrAlarmButton = view.findViewById(R.id.asr_alarm_btn);
        maghribAlarmButton = view.findViewById(R.id.maghrib_alarm_btn);
        ishaAlarmButton = view.findViewById(R.id.isha_alarm_btn);

        // All prayers grid
        allPrayersGrid = view.findViewById(R.id.all_prayers);

        // --- Alarm click listeners ---
        fajrAlarmButton.setOnClickListener(v -> {
            // The default here matches the one in updateAlarmIcons, so an unset flag reads as on
            // in both places and the first tap stores false.
            if (PrefsHelper.getBoolean("fajr", true)) {
                PrefsHelper.putBoolean("fajr", false);
                AnalyticsTracker.sendEvent(R.string.prayer_times, R.string.alarm_disabled, R.string.fajr);
            } else {
                PrefsHelper.putBoolean("fajr", true);
                AnalyticsTracker.sendEvent(R.string.prayer_times, R.string.alarm_enabled, R.string.fajr);
            }
            // Repaints all six buttons and restarts PrayerService after every toggle.
            updateAlarmIcons();
        });

        shurooqAlarmButton.setOnClickListener(v -> {
            // Unlike the other prayers, shurooq reads as off when never set, so its first tap
            // stores true.
            if (PrefsHelper.getBoolean("shurooq", false)) {
                PrefsHelper.putBoolean("shurooq", false);
                AnalyticsTracker.sendEvent(R.string.prayer_times, R.string.alarm_disabled, R.string.shurooq);
            } else {
                PrefsHelper.putBoolean("shurooq", true);
                AnalyticsTracker.sendEvent(R.string.prayer_times, R.string.alarm_enabled, R.string.shurooq);
            }
            updateAlarmIcons();
        });

        zuhrAlarmButton.setOnClickListener(v -> {
            if (PrefsHelper.getBoolean("zuhr", true)) {
                PrefsHelper.putBoolean("zuhr", false);
                AnalyticsTracker.sendEvent(R.string.prayer_times, R.string.alarm_disabled, R.string.zuhr);
            } else {
                PrefsHelper.putBoolean("zuhr", true);
                AnalyticsTracker.sendEvent(R.string.prayer_times, R.string.alarm_enabled, R.string.zuhr);
            }
            updateAlarmIcons();
        });

        asrAlarmButton.setOnClickListener(v -> {
            if (PrefsHelper.getBoolean("asr", true)) {
                PrefsHelper.putBoolean("asr", false);
                AnalyticsTracker.sendEvent(R.string.prayer_times, R.string.alarm_disabled, R.string.asr);
            } else {
                PrefsHelper.putBoolean("asr", true);
                AnalyticsTracker.sendEvent(R.string.prayer_times, R.string.alarm_enabled, R.string.asr);
            }
            updateAlarmIcons();
        });

        maghribAlarmButton.setOnClickListener(v -> {
            if (PrefsHelper.getBoolean("maghrib", true)) {
                PrefsHelper.putBoolean("maghrib", false);
                AnalyticsTracker.sendEvent(R.string.prayer_times, R.string.alarm_disabled, R.string.maghrib);
            } else {
                PrefsHelper.putBoolean("maghrib", true);
                AnalyticsTracker.sendEvent(R.string.prayer_times, R.string.alarm_enabled, R.string.maghrib);
            }
            updateAlarmIcons();
        });

        ishaAlarmButton.setOnClickListener(v -> {
            if (PrefsHelper.getBoolean("isha", true)) {
                PrefsHelper.putBoolean("isha", false);
                AnalyticsTracker.sendEvent(R.string.prayer_times, R.string.alarm_disabled, R.string.isha);
            } else {
                PrefsHelper.putBoolean("isha", true);
                AnalyticsTracker.sendEvent(R.string.prayer_times, R.string.alarm_enabled, R.string.isha);
            }
            updateAlarmIcons();
        });

        // --- City & background ---
        selectedCity = prefs.getString("selected_city", getString(R.string.default_city));
        cityTextView.setText(selectedCity);

        // A stored city with no entry, for example after a city name string changes in a
        // translation, gets the default city's background.
        int drawable = cityDrawables.getOrDefault(selectedCity, cityDrawables.get(getString(R.string.default_city)));
        bgImage = view.findViewById(R.id.bg_img);
        bgImageOriginal = view.findViewById(R.id.bg_img_original);
        bgImage.setImageResource(drawable);
        bgImageOriginal.setImageResource(drawable);

        // Tap background to open panel
        bgImage.setOnTouchListener((v, event) -> {
            // Runs for every touch event the background receives, not only a completed tap, and
            // the listener returns true to consume it; slidingLayout is assigned further down,
            // before any touch can arrive.
            slidingLayout.setPanelState(SlidingUpPanelLayout.PanelState.EXPANDED);
            AnalyticsTracker.sendEvent(R.string.prayer_times, R.string.ui_action, R.string.panel_opened);
            return true;
        });

        // Tap on expanded panel to close
        allPrayersGrid.setOnClickListener(v -> {
            slidingLayout.setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);
            AnalyticsTracker.sendEvent(R.string.prayer_times, R.string.ui_action, R.string.panel_closed);
        });

        // Shows the device's current date once; the ticker does not refresh it.
        dateTextView.setText(DateFormatter.format(Calendar.getInstance()));

        // --- SlidingUpPanelLayout ---
        slidingLayout = view.findViewById(R.id.sliding_layout);
        slidingLayout.addPanelSlideListener(new SlidingBlurListener(view, getActivity()));

        // Restore saved prayer data
        String previousData = PrefsHelper.getString("Prayer", null);
        // Loads the schedule cached in an earlier session so times can appear before the network
        // answers; applyPrayerData skips all work when the model is null.
        prayerTimesModel = PrayerSchedule.fromString(previousData);
        applyPrayerData();

        // Called here for the first draw and again by PrayerTimesCallback after each successful
        // fetch.
        loadWeather();
        rootView = view;

        // Intro tour
        try {
            // Any exception thrown while building or showing this tour is swallowed, so it never
            // keeps the view from being returned.
            new b.a.a.f.a_2.a_3(getActivity())
                    .a(true)
                    .b()
                    .c(b.a.a.c.c_2.b)
                    .b(b.a.a.c.b_2.a)
                    .a(500)
                    .a().b(true)
                    .a(getString(R.string.intro_home))
                    .a(bgImage)
                    .b(getString(R.string.intro_home_key))
                    .c();
        } catch (Exception ignored) {
        }

        return view;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // onCreate runs before onCreateView in the fragment lifecycle, so the map filled below is
        // complete when onCreateView looks up the background; its keys are translated names from
        // string resources, matching the names shown in the current locale.
        super.onCreate(savedInstanceState);

        // Initialize city-to-drawable mapping
        cityDrawables.put(getString(R.string.alartaweeiyah), R.drawable.alartaweeiyah);
        cityDrawables.put(getString(R.string.albahah), R.drawable.albahah);
        cityDrawables.put(getString(R.string.algweiiyyah), R.drawable.algweiiyyah);
        cityDrawables.put(getString(R.string.aljafer), R.drawable.aljafer);
        cityDrawables.put(getString(R.string.aljawf), R.drawable.aljawf);
        cityDrawables.put(getString(R.string.alkharj), R.drawable.alkharj);
        cityDrawables.put(getString(R.string.allith), R.drawable.allith);
        cityDrawables.put(getString(R.string.almajmaah), R.drawable.almajmaah);
        cityDrawables.put(getString(R.string.almikhwah), R.drawable.almikhwah);
        cityDrawables.put(getString(R.string.alqunfudhah), R.drawable.alqunfudhah);
        cityDrawables.put(getString(R.string.alwajh), R.drawable.alwajh);
        cityDrawables.put(getString(R.string.alula), R.drawable.alula);
        cityDrawables.put(getString(R.string.alabwa), R.drawable.alabwa);
        cityDrawables.put(getString(R.string.alhareeq), R.drawable.alhareeq);
        cityDrawables.put(getString(R.string.alnamas), R.drawable.alnamas);
        cityDrawables.put(getString(R.string.almubarraz), R.drawable.almubarraz);
        cityDrawables.put(getString(R.string.arrass), R.drawable.arrass);
        cityDrawables.put(getString(R.string.assulayyil), R.drawable.assulayyil);
        cityDrawables.put(getString(R.string.badr), R.drawable.badr);
        cityDrawables.put(getString(R.string.baljurashi), R.drawable.baljurashi);
        cityDrawables.put(getString(R.string.bareg), R.drawable.bareg);
        cityDrawables.put(getString(R.string.bisha), R.drawable.bisha);
        cityDrawables.put(getString(R.string.buraydah), R.drawable.buraydah);
        cityDrawables.put(getString(R.string.dahaban), R.drawable.dahaban);
        cityDrawables.put(getString(R.string.dammam), R.drawable.dammam);
        cityDrawables.put(getString(R.string.dawadmi), R.drawable.dawadmi);
        cityDrawables.put(getString(R.string.dhahran), R.drawable.dhahran);
        cityDrawables.put(getString(R.string.dhurma), R.drawable.dhurma);
        cityDrawables.put(getString(R.string.diriyah), R.drawable.diriyah);
        cityDrawables.put(getString(R.string.duba), R.drawable.duba);
        cityDrawables.put(getString(R.string.dumataljandal), R.drawable.dumataljandal);
        cityDrawables.put(getString(R.string.farasancity), R.drawable.farasancity);
        cityDrawables.put(getString(R.string.gurayat), R.drawable.gurayat);
        cityDrawables.put(getString(R.string.hail), R.drawable.hail);
        cityDrawables.put(getString(R.string.habala), R.drawable.habala);
        cityDrawables.put(getString(R.string.hafralbatin), R.drawable.hafralbatin);
        cityDrawables.put(getString(R.string.hajrah), R.drawable.hajrah);
        cityDrawables.put(getString(R.string.haql), R.drawable.haql);
        cityDrawables.put(getString(R.string.harmah), R.drawable.harmah);
        cityDrawables.put(getString(R.string.hautatsudair), R.drawable.hautatsudair);
        cityDrawables.put(getString(R.string.hofuf), R.drawable.hofuf);
        cityDrawables.put(getString(R.string.hotatbanitamim), R.drawable.hotatbanitamim);
        cityDrawables.put(getString(R.string.huraymila), R.drawable.huraymila);
        cityDrawables.put(getString(R.string.jabalummalruus), R.drawable.jabalummalruus);
        cityDrawables.put(getString(R.string.jalajil), R.drawable.jalajil);
        cityDrawables.put(getString(R.string.jeddah), R.drawable.jeddah);
        cityDrawables.put(getString(R.string.jizan), R.drawable.jizan);
        cityDrawables.put(getString(R.string.jizaneconomiccity), R.drawable.jizaneconomiccity);
        cityDrawables.put(getString(R.string.jubail), R.drawable.jubail);
        cityDrawables.put(getString(R.string.khafji), R.drawable.khafji);
        cityDrawables.put(getString(R.string.khamismushayt), R.drawable.khamismushayt);
        cityDrawables.put(getString(R.string.khaybar), R.drawable.khaybar);
        cityDrawables.put(getString(R.string.khobar), R.drawable.khobar);
        cityDrawables.put(getString(R.string.kingabdullaheconomiccity), R.drawable.kingabdullaheconomiccity);
        cityDrawables.put(getString(R.string.knowledgeeconomiccitymedina), R.drawable.knowledgeeconomiccitymedina);
        cityDrawables.put(getString(R.string.layla), R.drawable.layla);
        cityDrawables.put(getString(R.string.mastoorah), R.drawable.mastoorah);
        cityDrawables.put(getString(R.string.mecca), R.drawable.mecca);
        cityDrawables.put(getString(R.string.medina), R.drawable.medina);
        cityDrawables.put(getString(R.string.muzahmiyya), R.drawable.muzahmiyya);
        cityDrawables.put(getString(R.string.najran), R.drawable.najran);
        cityDrawables.put(getString(R.string.qadeimah), R.drawable.qadeimah);
        cityDrawables.put(getString(R.string.qaisumah), R.drawable.qaisumah);
        cityDrawables.put(getString(R.string.qatif), R.drawable.qatif);
        cityDrawables.put(getString(R.string.rabigh), R.drawable.rabigh);
        cityDrawables.put(getString(R.string.rafha), R.drawable.rafha);
        cityDrawables.put(getString(R.string.rastanura), R.drawable.rastanura);
        cityDrawables.put(getString(R.string.riyadh), R.drawable.riyadh);
        cityDrawables.put(getString(R.string.riyadhalkhabra), R.drawable.riyadhalkhabra);
        cityDrawables.put(getString(R.string.rumailah), R.drawable.rumailah);
        cityDrawables.put(getString(R.string.sabtalalaya), R.drawable.sabtalalaya);
        cityDrawables.put(getString(R.string.safwacity), R.drawable.safwacity);
        cityDrawables.put(getString(R.string.saihat), R.drawable.saihat);
        cityDrawables.put(getString(R.string.sakakah), R.drawable.sakakah);
        cityDrawables.put(getString(R.string.shaqraa), R.drawable.shaqraa);
        cityDrawables.put(getString(R.string.sharurah), R.drawable.sharurah);
        cityDrawables.put(getString(R.string.shaybah), R.drawable.shaybah);
        cityDrawables.put(getString(R.string.tabarjal), R.drawable.tabarjal);
        cityDrawables.put(getString(R.string.tabuk), R.drawable.tabuk);
        cityDrawables.put(getString(R.string.taif), R.drawable.taif);
        cityDrawables.put(getString(R.string.tanomah), R.drawable.tanomah);
        cityDrawables.put(getString(R.string.tarout), R.drawable.tarout);
        cityDrawables.put(getString(R.string.tayma), R.drawable.tayma);
        cityDrawables.put(getString(R.string.thadiq), R.drawable.thadiq);
        cityDrawables.put(getString(R.string.thuqbah), R.drawable.thuqbah);
        cityDrawables.put(getString(R.string.thuwal), R.drawable.thuwal);
        cityDrawables.put(getString(R.string.turaif), R.drawable.turaif);
        cityDrawables.put(getString(R.string.udhailiyah), R.drawable.udhailiyah);
        cityDrawables.put(getString(R.string.umalsahek), R.drawable.umalsahek);
        cityDrawables.put(getString(R.string.unaizah), R.drawable.unaizah);
        cityDrawables.put(getString(R.string.uqair), R.drawable.uqair);
        cityDrawables.put(getString(R.string.uyayna), R.drawable.uyayna);
        cityDrawables.put(getString(R.string.uyunaljiwa), R.drawable.uyunaljiwa);
        cityDrawables.put(getString(R.string.wadialdawasir), R.drawable.wadialdawasir);
        cityDrawables.put(getString(R.string.yanbu), R.drawable.yanbu);
        cityDrawables.put(getString(R.string.zulfi), R.drawable.zulfi);

        // Interstitial ad for notification intent
        if (getActivity().getIntent().getExtras() != null
                && getActivity().getIntent().getBooleanExtra(getString(R.string.from_notification), false)) {

            // Reached only when the launching intent has extras and its from_notification flag is
            // true; the extras check short-circuits before getBooleanExtra is called.
            NotifyService.stopAdhan();

            interstitialAd = new InterstitialAd(getActivity());
            interstitialAd.setAdUnitId(getString(R.string.interstitial_id));

            // The user cannot dismiss this dialog, so it stays until one of the ad listener
            // callbacks below dismisses it.
            progressDialog = new ProgressDialog(getActivity());
            progressDialog.setMessage("Please wait...");
            progressDialog.setCancelable(false);
            progressDialog.setCanceledOnTouchOutside(false);
            progressDialog.show();

            interstitialAd.setAdListener(new AdListener() {
                @Override
                public void onAdLoaded() {
                    super.onAdLoaded();
                    // The ad is shown only while the dialog is still up and the fragment is attached
                    // to an activity that is not finishing, so it never appears over a closed screen.
                    if (progressDialog != null && progressDialog.isShowing() && isAdded() && !getActivity().isFinishing()) {
                        // The dialog is dismissed only after show() has been called, and an
                        // exception while dismissing is ignored.
                        interstitialAd.show();
                        try {
                            progressDialog.dismiss();
                        } catch (Exception ignored) {
                        }
                    }
                }

                @Override
                public void onAdFailedToLoad(int errorCode) {
                    super.onAdFailedToLoad(errorCode);
                    // Uses the same guards as onAdLoaded, but only dismisses the dialog and shows
                    // no ad.
                    if (progressDialog != null && progressDialog.isShowing() && isAdded() && !getActivity().isFinishing()) {
                        try {
                            progressDialog.dismiss();
                        } catch (Exception ignored) {
                        }
                    }
                }
            });

            // Loading is asynchronous; one of the two callbacks above ends the wait.
            interstitialAd.loadAd(AppState.createAdRequest());
        }
    }

    /**
     * Downloads a bitmap from a URL in the background and shows it in an ImageView.
     */
    private final class BitmapLoaderTask extends AsyncTask<String, Void, Bitmap> {

        /**
         * The view that receives the bitmap in onPostExecute, which AsyncTask runs on the UI
         * thread.
         */
        ImageView imageView;

        @Override
        protected Bitmap doInBackground(String... params) {
            return downloadBitmap(params);
        }

        @Override
        protected void onPostExecute(Bitmap bitmap) {
            // A failed download yields null here, which clears the image.
            imageView.setImageBitmap(bitmap);
        }

        public BitmapLoaderTask(ImageView imageView) {
            this.imageView = imageView;
        }

        private Bitmap downloadBitmap(String... params) {
            // Only the first URL is used; any further arguments are ignored.
            final String url = params[0];
            Bitmap bitmap = null;
            // try-with-resources closes the stream; any exception, such as a malformed URL or a
            // network error, leaves bitmap null.
            try (InputStream stream = new URL(url).openStream()) {
                bitmap = BitmapFactory.decodeStream(stream);
            } catch (Exception ignored) {
            }
            return bitmap;
        }
    }

    /**
     * Handler for fetching prayer times from the API.
     */
    private final class PrayerTimesFetchTask extends AsyncTask<String, Void, Object> {

        @Override
        protected void onPreExecute() {
            // No special action needed
        }

        @Override
        protected Object doInBackground(String... params) {
            // Skips the request if the fragment has been detached by the time the task runs on its
            // background thread.
            if (isAdded()) {
                String city = params[0];

                // A new RestAdapter is built for each fetch and pointed at the endpoint from
                // AppState.
                PrayerTimes_Api api = new RestAdapter.Builder()
                        .setEndpoint(AppState.getPrayerApiUrl()).build()
                        .create(PrayerTimes_Api.class);

                Calendar calendar = Calendar.getInstance();
                final int day = calendar.get(Calendar.DAY_OF_MONTH);
                // Calendar.MONTH is zero-based, so on 5 March this gives 2 and the request below
                // sends 3.
                final int month = calendar.get(Calendar.MONTH);
                final int year = calendar.get(Calendar.YEAR);

                Log.d("Date: ", "Day: " + day + " Month: " + (month + 1) + " Year: " + year);

                // The Callback form of this Retrofit 1 method runs the request asynchronously and
                // hands the reply to PrayerTimesCallback, so doInBackground returns at once and
                // its "Executed" result is not used.
                api.GetPrayerTimes(city, day, month + 1, year, new PrayerTimesCallback(PrayerTimesFragment.this));
            }

            return "Executed";
        }

        @Override
        protected void onPostExecute(Object result) {
            // no-op
        }

        @Override
        protected void onProgressUpdate(Void[] values) {
            // no-op
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (isAdded()) {
            // Re-read on each resume so that a city stored while the fragment was paused takes
            // effect; the background uses the same default-city fallback as onCreateView.
            selectedCity = PrefsHelper.getString("selected_city", getString(R.string.default_city));
            cityTextView.setText(selectedCity);

            int drawable = cityDrawables.getOrDefault(selectedCity, cityDrawables.get(getString(R.string.default_city)));
            bgImage.setImageResource(drawable);
            bgImageOriginal.setImageResource(drawable);
            bgImage.invalidate();
            bgImageOriginal.invalidate();

            // Re-attach the panel listener
            slidingLayout.addPanelSlideListener(new SlidingBlurListener(rootView, getActivity()));

            // Each resume starts a new network fetch, whose reply arrives later in
            // PrayerTimesCallback.
            fetchPrayerTimes();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Runs the ticker at once; it then reposts itself every second until onStop removes it.
        handler.post(tickRunnable);
    }

    @Override
    public void onStop() {
        super.onStop();
        // Removes any pending tick so no view updates run while the fragment is stopped.
        handler.removeCallbacks(tickRunnable);
    }

    private void updateLastUpdated() {
        if (prayerTimesModel != null && lastUpdatedTextView != null) {
            // PrettyTime formats the stored time relative to now, so a fetch stamped three minutes
            // ago reads like "3 minutes ago"; the ticker calls this every second through
            // refreshPrayerViews, so the text advances without a new fetch.
            String ago = new PrettyTime().format(prayerTimesModel.getLastUpdated());
            prayerTimesModel.setLastUpdatedText(ago);

            // isAdded guards getString, which needs the fragment to be attached to a context.
            if (lastUpdatedTextView != null && isAdded()) {
                lastUpdatedTextView.setText(getString(R.string.lastupdated) + " " + prayerTimesModel.getLastUpdatedText());
            }
        }
    }

    public void loadWeather() {
        if (isAdded()) {
            // The units preference, which defaults to the metric string, is lowercased before it
            // is sent; the request is asynchronous, and its callbacks update the views later.
            WeatherApiClient.getService().getWeatherCity(selectedCity, getString(R.string.weather_api_key),
                    PrefsHelper.getString(getString(R.string.pref_units), getString(R.string.metric)).toLowerCase(), new Callback<WeatherResponse>() {
                        @Override
                        public void success(WeatherResponse weatherResponse, Response response) {
                            try {
                                // Any exception while reading the response, such as a missing
                                // temperature or icon object, is reported to analytics and stops
                                // the update at that point.
                                final String degree = weatherResponse.getTemperature().getDisplayValue();
                                temperatureTextView.setText(degree);

                                final String iconUrl = weatherResponse.getIcon().getUrl();
                                // The icon is downloaded in a background AsyncTask and set on
                                // weatherIconView when the download finishes.
                                new BitmapLoaderTask(weatherIconView).execute(iconUrl);
                            } catch (Exception e) {
                                AnalyticsTracker.sendException(e);
                            }
                        }

                        @Override
                        public void failure(RetrofitError error) {
                            // Weather failures are ignored
                        }
                    });
        }
    }

    private void refreshPrayerViews() {
        if (isAdded()) {
            // Only a successful schedule is drawn; otherwise only the last-updated text below is
            // refreshed.
            if (prayerTimesModel != null && prayerTimesModel.isSuccessful()) {
                // Picks the entry for selectedCity; its PrayerTime fields are filled by
                // applyPrayerData, which must run before this method.
                CityPrayers cityPrayers = PrayerTimeHelper.findCityPrayers(prayerTimesModel, selectedCity);

                PrayerTime fajr = cityPrayers.timings.getFajr();
                PrayerTime shurooq = cityPrayers.timings.getShurooq();
                PrayerTime asr = cityPrayers.timings.getAsr();
                PrayerTime zuhr = cityPrayers.timings.getZuhr();
                PrayerTime maghrib = cityPrayers.timings.getMaghrib();
                PrayerTime isha = cityPrayers.timings.getIsha();
                // PrayerTimeHelper works out the next prayer from the city's times, and the result
                // drives the name, time and countdown lines.
                PrayerTime nextPrayer = PrayerTimeHelper.getNextPrayer(cityPrayers);

                nextPrayerTextView.setText(nextPrayer.getName());

                String displayTime = PrefsHelper.getString(getString(R.string.pref_time_units), getString(R.string.pref_time_default));
                // The 24-hour format is used only when the stored preference equals the
                // time_twentyfour string; any other value gives 12-hour text.
                if (displayTime.equals(getString(R.string.time_twentyfour))) {
                    fajrTimeTextView.setText(fajr.toString());
                    shurooqTimeTextView.setText(shurooq.toString());
                    zuhrTimeTextView.setText(zuhr.toString());
                    asrTimeTextView.setText(asr.toString());
                    maghribTimeTextView.setText(maghrib.toString());
                    ishaTimeTextView.setText(isha.toString());
                    nextPrayerTimeTextView.setText(nextPrayer.toString());
                } else {
                    fajrTimeTextView.setText(fajr.to12HourString());
                    shurooqTimeTextView.setText(shurooq.to12HourString());
                    zuhrTimeTextView.setText(zuhr.to12HourString());
                    asrTimeTextView.setText(asr.to12HourString());
                    maghribTimeTextView.setText(maghrib.to12HourString());
                    ishaTimeTextView.setText(isha.to12HourString());
                    nextPrayerTimeTextView.setText(nextPrayer.to12HourString());
                }

                // The ticker calls this method every second, so the countdown moves once a second.
                PrayerTime timeRemaining = PrayerTimeHelper.getTimeRemaining(nextPrayer);
                timeRemainingTextView.setText("- " + timeRemaining.toRemainingString());
            }

            updateLastUpdated();
        }
    }

    /**
     * Ticker runnable — posted to handler, reposts itself every second.
     */
    final Runnable tickRunnable = new Runnable() {
        @Override
        public void run() {
            refreshPrayerViews();
            // refreshStopped is checked on every tick; once it is true, the runnable finishes the
            // current run and does not post itself again.
            if (!refreshStopped) {
                handler.postDelayed(this, 1000);
            }
        }
    };

    /**
     * Parses the loaded prayer data and updates the views and alarm buttons.
     */
    void applyPrayerData() {
        // Nothing happens while no schedule has been loaded.
        if (prayerTimesModel != null) {
            if (prayerTimesModel.isSuccessful()) {
                // Every city in the schedule is parsed, not only the selected one, so
                // refreshPrayerViews finds parsed times whichever city selectedCity names later.
                for (CityPrayers cityPrayers : prayerTimesModel.getCityPrayers()) {
                    String fajr = cityPrayers.timings.getFajrText();
                    String shurooq = cityPrayers.timings.getShurooqText();
                    String asr = cityPrayers.timings.getAsrText();
                    String zuhr = cityPrayers.timings.getZuhrText();
                    String maghrib = cityPrayers.timings.getMaghribText();
                    String isha = cityPrayers.timings.getIshaText();
                    String queryDate = cityPrayers.timings.getDateText();

                    // Each text field is parsed into a PrayerTime and stored back on the same
                    // timings object, where refreshPrayerViews reads it; the date string also goes
                    // through PrayerTime.parse.
                    cityPrayers.timings.setFajr(PrayerTime.parse(fajr));
                    cityPrayers.timings.setShurooq(PrayerTime.parse(shurooq));
                    cityPrayers.timings.setZuhr(PrayerTime.parse(zuhr));
                    cityPrayers.timings.setAsr(PrayerTime.parse(asr));
                    cityPrayers.timings.setIsha(PrayerTime.parse(isha));
                    cityPrayers.timings.setMaghrib(PrayerTime.parse(maghrib));
                    cityPrayers.timings.setDate(PrayerTime.parse(queryDate));
                }
                // Redraws at once rather than waiting for the next tick.
                refreshPrayerViews();
            } else {
                // An unsuccessful schedule shows its message in an error dialog instead of times.
                showAlertMessage(getActivity(), prayerTimesModel.getMessage());
            }

            // Runs for both outcomes, so updateAlarmIcons also restarts PrayerService each time
            // data is applied.
            updateLastUpdated();
            updateAlarmIcons();
        }
    }

    /**
     * Show an error/message alert dialog.
     */
    static void showAlertMessage(final FragmentActivity activity, String message) {
        // The message is placed in a TextView so Linkify can turn web addresses, emails, phone
        // numbers and map addresses in it into links; LinkMovementMethod makes those links respond
        // to taps.
        TextView tv = new TextView(activity);
        tv.setText(message);
        tv.setTextSize(15);
        tv.setLinkTextColor(Color.BLUE);
        Linkify.addLinks(tv, Linkify.ALL);
        tv.setMovementMethod(LinkMovementMethod.getInstance());

        // The OK button has no listener and only closes the dialog, which can also be cancelled
        // with the back button.
        new AlertDialog.Builder(activity)
                .setTitle(R.string.dialog_error)
                .setCancelable(true)
                .setIcon(R.drawable.error_icon)
                .setPositiveButton(R.string.dialog_okay, null)
                .setView(tv)
                .create()
                .show();
    }

    /**
     * Update alarm button drawables and restart the prayer service.
     */
    private void updateAlarmIcons() {
        // These defaults must match the click listeners: an unset flag means on for every prayer
        // except shurooq, which means off.
        if (PrefsHelper.getBoolean("fajr", true)) {
            fajrAlarmButton.setBackgroundResource(R.drawable.clock_on);
        } else {
            fajrAlarmButton.setBackgroundResource(R.drawable.clock_off);
        }

        if (PrefsHelper.getBoolean("zuhr", true)) {
            zuhrAlarmButton.setBackgroundResource(R.drawable.clock_on);
        } else {
            zuhrAlarmButton.setBackgroundResource(R.drawable.clock_off);
        }

        if (PrefsHelper.getBoolean("asr", true)) {
            asrAlarmButton.setBackgroundResource(R.drawable.clock_on);
        } else {
            asrAlarmButton.setBackgroundResource(R.drawable.clock_off);
        }

        if (PrefsHelper.getBoolean("maghrib", true)) {
            maghribAlarmButton.setBackgroundResource(R.drawable.clock_on);
        } else {
            maghribAlarmButton.setBackgroundResource(R.drawable.clock_off);
        }

        if (PrefsHelper.getBoolean("isha", true)) {
            ishaAlarmButton.setBackgroundResource(R.drawable.clock_on);
        } else {
            ishaAlarmButton.setBackgroundResource(R.drawable.clock_off);
        }

        if (PrefsHelper.getBoolean("shurooq", false)) {
            shurooqAlarmButton.setBackgroundResource(R.drawable.clock_on);
        } else {
            shurooqAlarmButton.setBackgroundResource(R.drawable.clock_off);
        }

        // Stopping before starting gives PrayerService a fresh start after each flag change or
        // data load; using the application context keeps these calls independent of the fragment's
        // activity.
        AppState.appContext.stopService(new Intent(AppState.appContext, PrayerService.class));
        AppState.appContext.startService(new Intent(AppState.appContext, PrayerService.class));
    }

    /**
     * Check if the sliding panel is expanded.
     */
    public boolean isPanelExpanded() {
        // Returns false before onCreateView has assigned slidingLayout, so callers can ask at any
        // time.
        return slidingLayout != null && slidingLayout.getPanelState().equals(SlidingUpPanelLayout.PanelState.EXPANDED);
    }

    /**
     * Collapse the sliding panel.
     */
    public void collapsePanel() {
        // Unlike isPanelExpanded, this has no null check, so it must only be called after
        // onCreateView.
        slidingLayout.setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);
    }

    public void fetchPrayerTimes() {
        // The query comes from MainActivity.cityQuery, not selectedCity; URL encoding turns spaces
        // into '+', so "Al Bahah" is sent as "Al+Bahah".
        try {
            // The city is URL-encoded for the API request
            new PrayerTimesFetchTask().execute(URLEncoder.encode(MainActivity.cityQuery, "utf-8"));
        } catch (UnsupportedEncodingException e) {
            // Every Java platform must support UTF-8, so this branch is not expected to run.
            AboutDialog.showToast("Fatal Error Occured!");
        }

        // The event is sent whether or not the task was started.
        AnalyticsTracker.sendEvent(R.string.prayer_times, R.string.ui_event, R.string.refresh_prayers);
    }
}
