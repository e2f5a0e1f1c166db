/*
 * Shows the preferences screen from R.xml.preferences; PreferenceFragment saves changes to the
 * default shared preferences that PrayerService reads. The fragment is added only on first
 * creation, since recreation restores it.
 */
package com.priratec.salah.prayertimes;

import android.app.Activity;
import android.os.Bundle;
import android.preference.PreferenceFragment;

import com.priratec.ksa.saudiarabiaprayertimings.R;

public class SettingsActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState == null) {
            getFragmentManager().beginTransaction()
                    .replace(android.R.id.content, new SettingsFragment())
                    .commit();
        }
    }

    public static class SettingsFragment extends PreferenceFragment {

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            addPreferencesFromResource(R.xml.preferences);
        }
    }
}
