package com.priratec.hijri;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.NumberPicker;
import android.widget.TextView;


import com.fourmob.datetimepicker.date.DatePickerDialog;
import com.priratec.ksa.saudiarabiaprayertimings.R;
import com.priratec.salah.prayertimes.HijriConverterActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.time.chrono.HijrahDate;
import java.time.format.DateTimeFormatter;
import java.util.Date;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class HijriTest {

    private HijriConverterActivity activity;

    private static String hijri(int year, int month, int day) {
        return DateTimeFormatter.ofPattern("d MMMM y", Locale.getDefault()).format(HijrahDate.of(year, month, day));
    }

    private static String hijri(LocalDate date) {
        return DateTimeFormatter.ofPattern("d MMMM y", Locale.getDefault()).format(HijrahDate.from(date));
    }

    private void start(String offset) {
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication())
                .edit().putString("prefManu", offset).commit();
        activity = Robolectric.setupActivity(HijriConverterActivity.class);
    }

    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private void tap(int id) {
        activity.findViewById(id).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Picks a date in the Gregorian picker (month from 0) and presses its Done button. */
    private void pickGregorian(int year, int month, int day) {
        tap(R.id.gregdatetv);
        DatePickerDialog picker = (DatePickerDialog) activity.getSupportFragmentManager().findFragmentByTag("datepicker");
        picker.onDayOfMonthSelected(year, month, day);
        picker.getView().findViewById(com.fourmob.datetimepicker.R.id.done).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Picks a date in the Hijri picker (month from 0, as the picker's listener gets it). */
    private void pickHijri(int year, int month, int day) {
        tap(R.id.tv);
        AlertDialog picker = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        ViewGroup pickers = (ViewGroup) shadowOf(picker).getView();
        ((NumberPicker) pickers.getChildAt(0)).setValue(day);
        ((NumberPicker) pickers.getChildAt(1)).setValue(month);
        ((NumberPicker) pickers.getChildAt(2)).setValue(year);
        picker.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void showsTodayAndConvertsBothWays() {
        start("0");
        assertEquals(new SimpleDateFormat("EEE, dd MMM yyyy", Locale.getDefault()).format(new Date()), text(R.id.gregdatetv));
        assertEquals(hijri(LocalDate.now()), text(R.id.tv));

        pickGregorian(2024, 5, 16);
        assertEquals("Sun, 16 Jun 2024", text(R.id.gregdatetv));
        assertEquals(hijri(1445, 12, 10), text(R.id.tv));

        pickHijri(1446, 9, 1);
        assertEquals("1 Shawwal 1446", text(R.id.tv));
        assertEquals("Sun, 30 Mar 2025", text(R.id.gregdatetv));
    }

    @Test
    public void offsetShiftsTheHijriDayAcrossMonthEnds() {
        start("-1");
        assertEquals(hijri(LocalDate.now().minusDays(1)), text(R.id.tv));
        // 2025-03-01 is 1 Ramadan 1446, so a day earlier is the end of Sha'ban (29 days).
        pickGregorian(2025, 2, 1);
        assertEquals("Sat, 01 Mar 2025", text(R.id.gregdatetv));
        assertEquals(hijri(1446, 8, 29), text(R.id.tv));
        // Ramadan 1446 has 29 days: a pick of its 30th day runs on to 1 Shawwal in both texts.
        pickHijri(1446, 8, 30);
        assertEquals("1 Shawwal 1446", text(R.id.tv));
        assertEquals("Sun, 30 Mar 2025", text(R.id.gregdatetv));
    }
}
