/*
 * Shows a single-choice list preference whose dialog previews each picked sound before it is
 * saved: a vibration pattern, the default notification, the default ringtone, or a bundled asset
 * played through a MediaPlayer. Tapping a row only records its index and starts a preview. The OK
 * button routes through the base onClick, so onDialogClosed later commits the value at that index.
 * Every path that ends a preview goes through stopPlayback, which releases the static player
 * shared by all instances and stops this instance's ringtone.
 */
package com.priratec.views;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Vibrator;
import android.preference.ListPreference;
import android.util.AttributeSet;

import com.priratec.util.AppState;
import com.priratec.ksa.saudiarabiaprayertimings.R;

import java.io.IOException;

public class AdhanListPreference extends ListPreference { 
	private int selectedIndex;
	/**
	 * Static, so one preview player is shared by every instance of this preference; stopPlayback
	 * releases and clears it.
	 */
	public static MediaPlayer player;
	Ringtone ringtone;
	
    public AdhanListPreference(Context context, AttributeSet attrs) {
			super(context, attrs);
    }
    

	@Override 
	protected void onPrepareDialogBuilder(AlertDialog.Builder builder) { 
		super.onPrepareDialogBuilder(builder); 
		if (getEntries() == null || getEntries() == null) { 
			throw new IllegalStateException(
				"ListPreference requires an entries array and an entryValues array." 
			); 
		} 
		// Starts from the stored value's position, or -1 if the value is not among the entry
		// values, in which case no row is checked and onDialogClosed saves nothing unless a row is
		// tapped.
		selectedIndex = findIndexOfValue(getValue()); 
		builder.setSingleChoiceItems(getEntries(), selectedIndex, new DialogInterface.OnClickListener() { 
			public final void onClick(DialogInterface dialog, int which) 
			{ 
				selectedIndex = which; 
				// preview the selected sound only when the ringer is in normal mode
				if (((AudioManager)AppState.appContext.getSystemService(Context.AUDIO_SERVICE)).
						getRingerMode() == AudioManager.RINGER_MODE_NORMAL) {
					// Ends any earlier preview first, so tapping one row after another never
					// leaves two sounds playing at once.
					stopPlayback();
					switch (which) {
					case 0:
						// custom vibration pattern in milliseconds
						((Vibrator)AppState.appContext.getSystemService(Context.VIBRATOR_SERVICE)).
						vibrate(new long [] { 100, 200, 100, 500, 100, 200, 100, 500, 100, 200, 100, 500}, -1); 
						break;
					case 1:
						// default notification										
							Uri defaultUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
							ringtone = RingtoneManager.getRingtone(AppState.appContext, defaultUri);
							ringtone.play();							
						break;
					case 2:
						// default ringtone										
							defaultUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_RINGTONE);
							ringtone = RingtoneManager.getRingtone(AppState.appContext, defaultUri);
							ringtone.play();							
						break;
					default:
						// all other entries play a bundled adhan asset
						String sound = AppState.appContext.getString(R.string.adhan) + (which - 2) + AppState.appContext.getString(R.string.ext);
						try {
							AssetFileDescriptor afd = AppState.appContext.getAssets().openFd(sound);
							player = new MediaPlayer();
					        player.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
					        afd.close();
					        player.prepare();
					        player.setVolume(1.0f, 1.0f);
					        player.start();
						}
						catch (IOException e) {
							// A failure to open or prepare the asset is only logged, leaving that
							// row without a preview while the selection still counts.
							e.printStackTrace();
						}
						break;
					}
				}
			} 
		}); 
		builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() { 
			public final void onClick(DialogInterface dialog, int which) { 
				// Passing BUTTON_POSITIVE makes the base class record a positive result, so
				// onDialogClosed receives true.
				AdhanListPreference.this.onClick(dialog, DialogInterface.BUTTON_POSITIVE); 
				dialog.dismiss(); 
				stopPlayback();
			} 
		}); 
	} 


	@Override 
	protected void onDialogClosed(boolean positiveResult) { 
		CharSequence[] entryValues = getEntryValues(); 
		// positive result is true when the user clicked OK. 
		if (positiveResult && selectedIndex >= 0 && entryValues != null) { 
		// the array with our custom values is called entryValues, mapping to entries & setValue this value to your preference object. 
			String newValue = entryValues[selectedIndex].toString(); 
			// The value is saved only if the change listener accepts it.
			if (callChangeListener(newValue)) 
			{ 
				setValue(newValue); 
			}
		}
		// Runs for OK and cancel alike, so a preview never outlives the dialog.
		stopPlayback();
	} 
	
	public final void stopPlayback() {
		// The player is released and the ringtone stopped only if playing, so this can run from
		// several places.
		if (player != null) {
			player.release();
			player = null;
		}
		if ((ringtone != null) && (ringtone.isPlaying())) {
			ringtone.stop();
		}
	}
}
