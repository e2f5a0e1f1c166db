/*
 * Tests the Hijri converter screen with the manual offset preference set to -1. It must show
 * today's Gregorian date beside yesterday's Hijri date, convert a Gregorian date picked in the
 * date dialog, and convert a Hijri date set on three number pickers back to Gregorian. Expected
 * Hijri text comes from java.time's HijrahDate in the default locale.
 */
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
import java.time.temporal.ChronoField;
import java.util.Date;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class HijriTest {

    private HijriConverterActivity activity;

    private static String hijri(HijrahDate date) {
        return DateTimeFormatter.ofPattern("d MMMM y", Locale.getDefault()).format(date);
    }

    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private void tap(int id) {
        // Sends a single ACTION_UP at the origin, then drains the looper so any dialog the tap
        // opens is shown before the test reads it.
        activity.findViewById(id).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void showsTodayWithTheOffsetAndConvertsBothWays() {
        // commit() stores the offset synchronously, so it is in place before the activity is
        // created.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication())
                .edit().putString("prefManu", "-1").commit();
        activity = Robolectric.setupActivity(HijriConverterActivity.class);
        assertEquals(new SimpleDateFormat("EEE, dd MMM yyyy", Locale.getDefault()).format(new Date()), text(R.id.gregdatetv));
        // With the -1 offset, the Hijri text is that of yesterday's Gregorian date.
        assertEquals(hijri(HijrahDate.from(LocalDate.now().minusDays(1))), text(R.id.tv));

        tap(R.id.gregdatetv);
        DatePickerDialog gregorian = (DatePickerDialog) activity.getSupportFragmentManager().findFragmentByTag("datepicker");
        // The month is zero-based here, so (2025, 2, 1) selects 1 March 2025, matching the
        // expected "Sat, 01 Mar 2025".
        gregorian.onDayOfMonthSelected(2025, 2, 1);
        gregorian.getView().findViewById(com.fourmob.datetimepicker.R.id.done).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Sat, 01 Mar 2025", text(R.id.gregdatetv));
        assertEquals(hijri(HijrahDate.of(1446, 8, 29)), text(R.id.tv));

        tap(R.id.tv);
        AlertDialog picker = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        ViewGroup pickers = (ViewGroup) shadowOf(picker).getView();
        HijrahDate shown = HijrahDate.from(LocalDate.now().minusDays(1));
        // The pickers are day, zero-based month and year. They must open on yesterday's Hijri date
        // rather than on the converted date now shown in the text view.
        assertEquals(shown.get(ChronoField.DAY_OF_MONTH) + "/" + (shown.get(ChronoField.MONTH_OF_YEAR) - 1) + "/" + shown.get(ChronoField.YEAR),
                ((NumberPicker) pickers.getChildAt(0)).getValue() + "/" + ((NumberPicker) pickers.getChildAt(1)).getValue() + "/" + ((NumberPicker) pickers.getChildAt(2)).getValue());
        ((NumberPicker) pickers.getChildAt(0)).setValue(30);
        ((NumberPicker) pickers.getChildAt(1)).setValue(8);
        ((NumberPicker) pickers.getChildAt(2)).setValue(1446);
        // Picker month 8 is Hijri month 9. The expected "1 Shawwal 1446" and 30 March 2025 mean
        // day 30 of that month is shown rolled over into the first day of the next month.
        picker.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("1 Shawwal 1446", text(R.id.tv));
        assertEquals("Sun, 30 Mar 2025", text(R.id.gregdatetv));
    }
}
