/*
 * Inflates one page of a first-run setup pager, chosen by its position argument. On the last page,
 * it saves the user's choices to the default SharedPreferences and then opens MainActivity. The
 * pages for positions 1 and 2 keep their views in the static fields page2View and page3View, and
 * the start button on the position 3 page reads them to find the checked radio buttons and the
 * checkbox. Those two pages must therefore have been created before start is pressed, and the
 * views read are the ones created most recently.
 */
package com.priratec.salah.prayertimes;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.priratec.ksa.saudiarabiaprayertimings.R;

public final class SetupPageFragment extends Fragment {
    private RadioGroup cityGroup;
    private RadioButton cityButton;
    private Button startButton;
    int position;
    private static View page2View;
    private static View page3View;

    @Override
    public final void onCreate(Bundle savedInstance)
    {
        super.onCreate(savedInstance);
        // Without arguments the position defaults to 1, which selects page2.
        position = getArguments() != null ? getArguments().getInt("position") : 1;
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        int layout = R.layout.page1;

        // Position 1 maps to page2, 2 to page3 and 3 to page4; any other value, such as 0, keeps
        // page1.
        switch(position)
        {
            case 1:
                layout = R.layout.page2;
                break;
            case 2:
                layout = R.layout.page3;
                break;
            case 3:
                layout = R.layout.page4;
                break;

        }
        View v = inflater.inflate(layout, container, false);
        if(layout == R.layout.page2)
        {
            page2View = v;
        }

        if(layout == R.layout.page3)
        {
            page3View = v;
        }
        if(layout == R.layout.page4) {
            this.startButton = v.findViewById(R.id.start);
            this.startButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View view) {

                    // Each radio group needs a checked button: with none, getCheckedRadioButtonId
                    // returns -1 and no button is found for that id.
                    cityGroup = page2View.findViewById(R.id.radioCityGroup);
                    int selectedCityId = cityGroup.getCheckedRadioButtonId();
                    cityButton = page2View.findViewById(selectedCityId);
                    SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(SetupPageFragment.this.getActivity()).edit();
                    // Preferences store the labels shown on the buttons, not their ids, so
                    // renaming a label changes the stored value.
                    editor.putString("selected_city", cityButton.getText().toString());
                    CheckBox repeatAlarmCheckBox = page3View.findViewById(R.id.chkrepeatalarm);
                    editor.putBoolean(SetupPageFragment.this.getString(R.string.pref_recurring_alarm), repeatAlarmCheckBox.isChecked());
                    int selectedUnitsId = ((RadioGroup) page3View.findViewById(R.id.radioUnitsGroup)).getCheckedRadioButtonId();
                    RadioButton unitsButton = page3View.findViewById(selectedUnitsId);

                    editor.putString(SetupPageFragment.this.getString(R.string.pref_units), unitsButton.getText().toString());
                    int selectedTimeId = ((RadioGroup) page3View.findViewById(R.id.radioTimeGroup)).getCheckedRadioButtonId();

                    RadioButton timeButton = page3View.findViewById(selectedTimeId);
                    // The time choice is matched by its label: if it equals time_twentyfour_hour,
                    // the stored value is time_twentyfour; otherwise it is time_twelve.
                    boolean is24hour = timeButton.getText().toString().equals(getString(R.string.time_twentyfour_hour));
                    if(is24hour)
                    {
                        editor.putString(getString(R.string.pref_time_units), getString(R.string.time_twentyfour));
                    }
                    else
                    {
                        editor.putString(getString(R.string.pref_time_units), getString(R.string.time_twelve));
                    }

                    int selectedTravelModeId = ((RadioGroup) page3View.findViewById(R.id.radioTravelGroup)).getCheckedRadioButtonId();

                    RadioButton travelModeButton = page3View.findViewById(selectedTravelModeId);
                    // The travel-mode label is lowercased before it is stored.
                    editor.putString(getString(R.string.pref_travelmode), travelModeButton.getText().toString().toLowerCase());
                    // apply writes to disk asynchronously, but reads of these preferences in the
                    // same process see the new values at once.
                    editor.apply();
                    // finish only marks the activity to close, so the following startActivity
                    // still runs and MainActivity takes the setup screen's place.
                    SetupPageFragment.this.getActivity().finish();

                    startActivity(new Intent(SetupPageFragment.this.getActivity(), MainActivity.class));

                }
            });
        }
        return v;
    }
}
