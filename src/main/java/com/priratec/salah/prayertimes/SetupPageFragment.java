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

/**
 * One page of the setup pager. Pages 2 and 3 collect choices, and page 4's start button saves them
 * and opens MainActivity.
 */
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
        // Without arguments the position defaults to 1, which shows page2.
        position = getArguments() != null ? getArguments().getInt("position") : 1;
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle b)
    {
        int layout = R.layout.page1;

        // Positions 1, 2 and 3 map to page2, page3 and page4; any other position keeps page1.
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
        // The page views are kept in static fields so the start button on page4 can read choices
        // from the other pages.
        if(layout == R.layout.page2)
        {
            page2View = v;
        }

        if(layout == R.layout.page3)
        {
            page3View = v;
        }
        if(layout == R.layout.page4) {
            this.startButton = ((Button) v.findViewById(R.id.start));
            this.startButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View paramAnonymousView) {

                    // Needs page2 and page3 to have been created already, and a choice checked in
                    // each group; otherwise the lookups fail.
                    cityGroup = (RadioGroup) page2View.findViewById(R.id.radioCityGroup);
                    int selcity = cityGroup.getCheckedRadioButtonId();
                    cityButton = ((RadioButton) page2View.findViewById(selcity));
                    SharedPreferences.Editor localEditor = PreferenceManager.getDefaultSharedPreferences(SetupPageFragment.this.getActivity()).edit();
                    localEditor.putString("selected_city", cityButton.getText().toString());
                    CheckBox localCheckBox = (CheckBox) page3View.findViewById(R.id.chkrepeatalarm);
                    localEditor.putBoolean(SetupPageFragment.this.getString(R.string.pref_recurring_alarm), localCheckBox.isChecked());
                    int selUnits = ((RadioGroup) page3View.findViewById(R.id.radioUnitsGroup)).getCheckedRadioButtonId();
                    RadioButton tempButton = (RadioButton) page3View.findViewById(selUnits);

                    localEditor.putString(SetupPageFragment.this.getString(R.string.pref_units), tempButton.getText().toString());
                    int timeGrpId = ((RadioGroup) page3View.findViewById(R.id.radioTimeGroup)).getCheckedRadioButtonId();

                    RadioButton timeTemp = (RadioButton) page3View.findViewById(timeGrpId);
                    // The button's label is compared with the 24-hour label text, and the stored
                    // value is the matching time-unit string.
                    boolean is24hour = timeTemp.getText().toString().equals(getString(R.string.time_twentyfour_hour));
                    if(is24hour)
                    {
                        localEditor.putString(getString(R.string.pref_time_units), getString(R.string.time_twentyfour));
                    }
                    else
                    {
                        localEditor.putString(getString(R.string.pref_time_units), getString(R.string.time_twelve));
                    }

                    int travelModID = ((RadioGroup) page3View.findViewById(R.id.radioTravelGroup)).getCheckedRadioButtonId();

                    RadioButton radioSelectShaf = (RadioButton) page3View.findViewById(travelModID);
                    // Travel mode is stored as the lower-cased button label.
                    localEditor.putString(getString(R.string.pref_travelmode), radioSelectShaf.getText().toString().toLowerCase());
                    localEditor.apply();
                    // The setup screen is closed before MainActivity starts, so Back does not
                    // return to it.
                    SetupPageFragment.this.getActivity().finish();

                    Intent intent = new Intent(SetupPageFragment.this.getActivity(), MainActivity.class);

                    startActivity(intent);

                }
            });
        }
        return v;
    }
}
