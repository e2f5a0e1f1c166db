/*
 * Shows a Gregorian date and its Hijri equivalent, starting at today, and lets the user pick
 * either one from a picker opened on touch. A Gregorian pick is formatted and passed to
 * updateDate, which shifts it by a day offset read from preferences before converting it to Hijri.
 * A Hijri pick is formatted and converted to Gregorian. The static arrays hold the dates each
 * picker opens at. Every pick counts towards showing an interstitial ad, and each resume resets
 * both texts to today.
 */
package com.priratec.hijri;

import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.android.gms.ads.InterstitialAd;
import com.priratec.ksa.saudiarabiaprayertimings.R;
import com.priratec.util.AppState;
import com.priratec.util.PrefsHelper;

import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.time.chrono.HijrahDate;
import java.time.temporal.ChronoField;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public final class HijriFragment extends Fragment  {
    TextView hijriTextView;
    TextView gregorianTextView;
    /**
     * Static, so the values are shared by every instance of the fragment. Index 0 is the day, 1
     * the month and 2 the year. Each new view starts it at today's Hijri date with the offset.
     */
    public static int[] selectedHijriDate = new int[3];
    /**
     * The month is zero-based, as Calendar.MONTH returns it. The stored date is the one after
     * updateDate applies the preference offset.
     */
    public static int[] gregorianDate = new int[3];
    SimpleDateFormat dateFormat;
    private InterstitialAd interstitialAd;
    /**
     * Starts at -1 so the first pick only raises it to 0 and shows no ad.
     */
    private int adCounter = -1;

    @Override
    public final View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.hijri_fragment, container, false);

        gregorianTextView = view.findViewById(R.id.gregdatetv);
        hijriTextView = view.findViewById(R.id.tv);
        final Calendar today = Calendar.getInstance();

        com.fourmob.datetimepicker.date.DatePickerDialog.OnDateSetListener gregDateSetListener =
                new com.fourmob.datetimepicker.date.DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(com.fourmob.datetimepicker.date.DatePickerDialog dialog, int year, int monthOfYear, int dayOfMonth) {

                        dateFormat = new SimpleDateFormat("EEE, dd MMM yyyy", Locale.getDefault());
                        // convert to date;
                        Calendar chosenDate = Calendar.getInstance();
                        chosenDate.set(Calendar.YEAR, year);
                        chosenDate.set(Calendar.MONTH, monthOfYear);
                        chosenDate.set(Calendar.DAY_OF_MONTH, dayOfMonth);

                        String chosenDateText = dateFormat.format(chosenDate.getTime());
                        // The Gregorian text shows the picked date itself. updateDate then shifts
                        // the calendar by the offset before converting it to Hijri.
                        gregorianTextView.setText(chosenDateText);

                        updateDate(chosenDate);

                        showInterstitial();
                    }
                };

        c.a.a.c_2.a_2 hijriDateSetListener =
                new c.a.a.c_2.a_2() {
                    @Override
                    public void a(int year, int monthOfYear, int dayOfMonth) {
                        // The Hijri formatter gets the month plus one, so a month value of 8
                        // reaches it as 9. selectedHijriDate below keeps the value as received.
                        hijriTextView.setText(HijriDateUtils.format(dayOfMonth,monthOfYear+1,year));

                        int offset = Integer.parseInt(PrefsHelper.getString("prefManu", "0"));

                        selectedHijriDate[0] = dayOfMonth;
                        selectedHijriDate[1] = monthOfYear;
                        selectedHijriDate[2] = year;

                        // This path leaves gregorianDate unchanged, so the Gregorian picker keeps
                        // opening at its previous date.
                        gregorianTextView.setText(GregorianDateUtils.format(year,monthOfYear,dayOfMonth));

                        showInterstitial();
                    }
                };

        gregorianDate[0] = today.get(Calendar.DAY_OF_MONTH);
        gregorianDate[1] = today.get(Calendar.MONTH);
        gregorianDate[2] = today.get(Calendar.YEAR);
        HijrahDate hijriToday = HijrahDate.from(LocalDate.now().plusDays(Integer.parseInt(PrefsHelper.getString("prefManu", "0"))));
        selectedHijriDate[0] = hijriToday.get(ChronoField.DAY_OF_MONTH);
        selectedHijriDate[1] = hijriToday.get(ChronoField.MONTH_OF_YEAR) - 1;
        selectedHijriDate[2] = hijriToday.get(ChronoField.YEAR);

        // setTextSize takes scaled pixels, so multiplying by density scales the size again. On a
        // density of 2.0 the text is 20sp.
        hijriTextView.setTextSize(getResources().getDisplayMetrics().density * 10);
        gregorianTextView.setTextSize(getResources().getDisplayMetrics().density * 10);

        Typeface bebas = Typeface.createFromAsset(getActivity().getAssets(), "fonts/bebas.ttf");
        hijriTextView.setTypeface(bebas);
        gregorianTextView.setTypeface(bebas);

        gregorianTextView.setTextColor(Color.parseColor("#2f1000"));
        hijriTextView.setTextColor(Color.parseColor("#2f1000"));

        // Returning true consumes every touch event. The picker opens only on ACTION_UP and is
        // given the stored date as year, month, day.
        gregorianTextView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_UP){
                    com.fourmob.datetimepicker.date.DatePickerDialog gregDatePickerDialog = com.fourmob.datetimepicker.date.DatePickerDialog.newInstance(
                            gregDateSetListener, gregorianDate[2], gregorianDate[1], gregorianDate[0]);

                    gregDatePickerDialog.setVibrate(false);

                    gregDatePickerDialog.show(getFragmentManager(), "datepicker");
                }
                return true;
            }

        });

        hijriTextView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_UP){
                    // Opened at the last Hijri date picked, passed in day, month, year order.
                    new c.a.a.b_2.a_2(getContext())
                            .a(hijriDateSetListener)
                            .a()
                            .b()
                            .a(c.a.a.b_2.b_3.English)
                            .a(c.a.a.b_2.c_2.Hijri)
                            .a(selectedHijriDate[0], selectedHijriDate[1], selectedHijriDate[2])
                            .c();
                }
                return true;
            }
        });

        // Must be set before showToday below, which formats with it.
        dateFormat = new SimpleDateFormat("EEE, dd MMM yyyy", Locale.getDefault());

        // load interstitial ad
        this.interstitialAd = new InterstitialAd(getActivity());
        this.interstitialAd.setAdUnitId(getString(R.string.interstitial_id));
        this.interstitialAd.loadAd(AppState.createAdRequest());

        showToday();

        // Any exception from this chain is swallowed, so the view is still returned.
        try {
            new b.a.a.f.a_2.a_3(getActivity())
                    .a(true)
                    .c(b.a.a.c.c_2.b)
                    .b(b.a.a.c.b_2.a)
                    .a(200)
                    .a()
                    .b(false)
                    .a(getString(R.string.intro_hijri))
                    .a(gregorianTextView)
                    .b(getString(R.string.intro_hijri_key))
                    .c();
        } catch (Exception e){
        }
        return view;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    public final void showInterstitial() {
        // Show a loaded interstitial once the pick counter reaches 1, then start counting again
        this.adCounter++;
        // Trace: the first pick raises the counter to 0 and the second raises it to 1. If the ad
        // is loaded then, or at a later pick, it is shown, a new one is requested and the counter
        // goes back to 0.
        if (this.interstitialAd.isLoaded() && this.adCounter >= 1) {
            this.interstitialAd.show();
            this.interstitialAd.loadAd(AppState.createAdRequest());
            adCounter = 0;
        }
    }

    public final void updateDate(Calendar calendar) {
        // Integer.parseInt throws NumberFormatException if the stored value is not a whole number.
        int offset = Integer.parseInt(PrefsHelper.getString("prefManu", "0"));
        // This changes the caller's calendar. An offset of -1 moves it back one day before
        // gregorianDate and the Hijri text are both taken from it.
        calendar.add(Calendar.DATE,offset);
        gregorianDate[0] = calendar.get(Calendar.DAY_OF_MONTH);
        gregorianDate[1] = calendar.get(Calendar.MONTH);
        gregorianDate[2] = calendar.get(Calendar.YEAR);
        // Date converter
        hijriTextView.setText(HijriDateUtils.format(calendar));
    }

    private void showToday() {
        gregorianTextView.setText(dateFormat.format(new Date()));
        updateDate(Calendar.getInstance());
    }

    @Override
    public final void onResume() {
        super.onResume();
        // Any date picked earlier is replaced by today whenever the fragment resumes.
        showToday();
    }

}
