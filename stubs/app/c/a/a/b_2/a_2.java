// Stand-in for the Hijri date picker's builder (shrunk name c.a.a.b_2.a_2): day, month and year pickers over java.time's Umm al-Qura calendar.
package c.a.a.b_2;

import android.app.AlertDialog;
import android.content.Context;
import android.widget.LinearLayout;
import android.widget.NumberPicker;

import java.time.chrono.HijrahChronology;
import java.time.chrono.HijrahDate;
import java.time.format.DateTimeFormatter;
import java.time.temporal.ChronoField;
import java.time.temporal.ValueRange;
import java.util.Locale;

public class a_2 {

    private final Context context;
    private c.a.a.c_2.a_2 listener;
    private int day;
    private int month;
    private int year;

    public a_2(Context context) {
        this.context = context;
    }

    public a_2 a(c.a.a.c_2.a_2 listener) {
        this.listener = listener;
        return this;
    }

    public a_2 a() {
        return this;
    }

    public a_2 b() {
        return this;
    }

    public a_2 a(b_3 language) {
        return this;
    }

    public a_2 a(c_2 mode) {
        return this;
    }

    public a_2 a(int day, int month, int year) {
        this.day = day;
        this.month = month;
        this.year = year;
        return this;
    }

    public void c() {
        ValueRange years = HijrahChronology.INSTANCE.range(ChronoField.YEAR);
        NumberPicker yearPicker = picker((int) years.getMinimum(), (int) years.getMaximum(), year);
        NumberPicker monthPicker = picker(0, 11, month);
        String[] monthNames = new String[12];
        DateTimeFormatter monthName = DateTimeFormatter.ofPattern("MMMM", Locale.ENGLISH);
        for (int i = 0; i < 12; i++) {
            monthNames[i] = HijrahDate.of(yearPicker.getValue(), i + 1, 1).format(monthName);
        }
        monthPicker.setDisplayedValues(monthNames);
        NumberPicker dayPicker = picker(1, 30, day);

        LinearLayout pickers = new LinearLayout(context);
        pickers.addView(dayPicker);
        pickers.addView(monthPicker);
        pickers.addView(yearPicker);
        new AlertDialog.Builder(context)
                .setView(pickers)
                .setPositiveButton(android.R.string.ok, (dialog, which) -> {
                    if (listener != null) {
                        listener.a(yearPicker.getValue(), monthPicker.getValue(), dayPicker.getValue());
                    }
                })
                .setNegativeButton(android.R.string.cancel, null)
                .show();
    }

    private NumberPicker picker(int min, int max, int value) {
        NumberPicker picker = new NumberPicker(context);
        picker.setMinValue(min);
        picker.setMaxValue(max);
        picker.setValue(Math.max(min, Math.min(max, value)));
        return picker;
    }
}
