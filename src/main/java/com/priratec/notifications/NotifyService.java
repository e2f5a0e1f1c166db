/*
 * Handles alarm intents for a single prayer. It records whether that prayer's alarm stays enabled.
 * If the current HH:mm matches the scheduled time, it posts a notification with a share action,
 * wakes the screen and plays the alert the user chose. A separate intent flag stops adhan
 * playback. The player and ringtone are static, so stopAdhan can reach the current player without
 * a service instance, and each new adhan replaces the one before it. stopSelf is called only after
 * a matched alert.
 */
package com.priratec.notifications;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Binder;
import android.os.Build;
import android.os.IBinder;
import android.os.PowerManager;
import android.os.Vibrator;
import android.preference.PreferenceManager;

import com.priratec.util.AppState;
import com.priratec.util.PrayerTimeHelper;
import com.priratec.ksa.saudiarabiaprayertimings.R;
import com.priratec.salah.prayertimes.MainActivity;

import java.io.IOException;
import java.text.SimpleDateFormat;

public class NotifyService extends Service {

    /**
     * Obtained in onCreate and used to post every alert under id 1.
     */
    private NotificationManager notificationManager;
    private final IBinder binder = new LocalBinder();

    public static Ringtone ringtone;
    public static MediaPlayer mediaPlayer;

    /**
     * Loaded in onCreate and loaded again on each alarm intent before any setting is read.
     */
    SharedPreferences preferences = null;


    @Override
    public void onCreate() {

        notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        preferences = PreferenceManager.getDefaultSharedPreferences(this);

    }

    @SuppressWarnings("deprecation")
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        // Alarm intents carry this flag. The stop flag is checked separately at the end, so one
        // intent may both alert and stop playback.
        if (intent.getBooleanExtra("com.priratec.notifications.INTENT_NOTIFY", false)) {

            preferences = PreferenceManager.getDefaultSharedPreferences(this);
            SharedPreferences.Editor editor = preferences.edit();
            // Defaults to true when the setting was never saved.
            boolean recurringAlarms = preferences.getBoolean(getString(R.string.pref_recurring_alarm), true);

            // Must be non-null, because switching on a null String throws NullPointerException.
            // Any name other than the six cases leaves preferences unchanged.
            String whichPrayer = intent.getStringExtra(getString(R.string.pref_prayer_extra));

            // Each prayer's own key is set to the recurring setting. For example, with recurring
            // off and "asr", asr=false is stored once that alarm fires.
            if (recurringAlarms) {
                switch (whichPrayer) {
                    case "fajr":
                        editor.putBoolean("fajr", true);
                        break;
                    case "zuhr":
                        editor.putBoolean("zuhr", true);
                        break;
                    case "asr":
                        editor.putBoolean("asr", true);
                        break;
                    case "maghrib":
                        editor.putBoolean("maghrib", true);
                        break;
                    case "isha":
                        editor.putBoolean("isha", true);
                        break;
                    case "shurooq":
                        editor.putBoolean("shurooq", true);
                        break;
                }
            }
            else {
                switch (whichPrayer) {
                    case "fajr":
                        editor.putBoolean("fajr", false);
                        break;
                    case "zuhr":
                        editor.putBoolean("zuhr", false);
                        break;
                    case "asr":
                        editor.putBoolean("asr", false);
                        break;
                    case "maghrib":
                        editor.putBoolean("maghrib", false);
                        break;
                    case "isha":
                        editor.putBoolean("isha", false);
                        break;
                    case "shurooq":
                        editor.putBoolean("shurooq", false);
                        break;
                }
            }
            // apply writes asynchronously and runs before the time check, so the flag is stored
            // even when no alert follows.
            editor.apply();

            @SuppressLint("SimpleDateFormat")
            SimpleDateFormat df = new SimpleDateFormat("HH:mm");
            // Minute-precision local time such as 05:12. It is compared as text with the extra, so
            // the extra must use the same two-digit 24-hour form.
            String formattedDate = df.format(System.currentTimeMillis());

            String retrievedTime = intent.getStringExtra(getString(R.string.prayer_time_extra));

            // Alerts only if the intent is handled in the minute it was scheduled for. A late
            // delivery, e.g. 05:13 against 05:12, skips the notification, the sound and stopSelf.
            if (formattedDate.equals(retrievedTime)) {

                // intent data
                String prayerName = intent.getStringExtra(getString(R.string.prayer_name_extra));
                String prayerTime = intent.getStringExtra(getString(R.string.prayer_time_extra));
                String city = preferences.getString("selected_city", getString(R.string.default_city));

                AppState.isPremium();
                new StringBuilder("Prayer: ").append(prayerName);
                AppState.isPremium();

                // send notification
                long unique = System.currentTimeMillis();

                // tap result
                Intent notificationIntent = new Intent(this, MainActivity.class);
                notificationIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                notificationIntent.putExtra(getString(R.string.from_notification), true);
                // The current time cast to int normally gives each alarm's tap intent its own
                // request code, instead of matching an earlier PendingIntent.
                PendingIntent contentIntent = PendingIntent.getActivity(this, (int) unique, notificationIntent, 0);

                // notification sound
                Uri alarmSound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

                // share button
                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                String shareText = PrayerTimeHelper.buildShareText();
                shareIntent.putExtra(Intent.EXTRA_TEXT, shareText);
                // The subject is the prayer_times_for string followed directly by the stored city
                // name; the body text comes from PrayerTimeHelper.
                String subject = getString(R.string.prayer_times_for) + city;
                shareIntent.putExtra(Intent.EXTRA_SUBJECT, subject);
                shareIntent.setType("text/plain");

                // Request code 0 with FLAG_UPDATE_CURRENT reuses one share PendingIntent and
                // replaces its extras with this alarm's text.
                PendingIntent shareResultIntent = PendingIntent.getActivity(this, 0, Intent.createChooser(shareIntent, "Share via"), PendingIntent.FLAG_UPDATE_CURRENT);


                Notification notification = new Notification.Builder(getApplicationContext())
                        .setContentIntent(contentIntent)
                        .setSmallIcon(getNotificationIcon())
                        .setSound(alarmSound)
                        .setContentText(getString(R.string.alarm_content_text) + prayerName + " (" + prayerTime + ")." + getString(R.string.alarm_content_text_extra))
                        .setTicker(getString(R.string.alarm_ticker) + prayerName)
                        .setContentTitle(prayerName + getString(R.string.alarm_title) + city)
                        .addAction(android.R.drawable.ic_menu_share, "Share", shareResultIntent)
                        .build();

                // Auto-cancel removes the notification once it is tapped.
                notification.flags |= Notification.FLAG_AUTO_CANCEL;
                notification.flags |= Notification.FLAG_SHOW_LIGHTS;

                AudioManager am = (AudioManager) this.getSystemService(Context.AUDIO_SERVICE);
                if (am.getRingerMode() == AudioManager.RINGER_MODE_NORMAL) {
                    // A fixed id of 1 means each alert replaces the previous one rather than
                    // stacking.
                    notificationManager.notify(1, notification);
                } else {
                    // In silent or vibrate mode no sound is played below, so the notification
                    // itself vibrates. Values alternate off and on in ms, starting with a 100 ms
                    // delay, then 200 on, 100 off, 500 on, repeated three times for 2.7 s in
                    // total.
                    long[] pattern = {100, 200, 100, 500, 100, 200, 100, 500, 100, 200, 100, 500};
                    notification.vibrate = pattern;
                    notificationManager.notify(1, notification);
                }

                // Wake lock to turn screen on
                PowerManager pm = (PowerManager) this.getSystemService(Context.POWER_SERVICE);
                // A full wake lock with ACQUIRE_CAUSES_WAKEUP turns the screen on as the alert
                // arrives.
                PowerManager.WakeLock wakeLock = pm.newWakeLock(PowerManager.FULL_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP, "com.priratec.notifications.INTENT_NOTIFY");
                wakeLock.acquire();

                if (am.getRingerMode() == AudioManager.RINGER_MODE_NORMAL) {

                    // Stored as a string preference, so a non-numeric value makes Integer.valueOf
                    // throw NumberFormatException.
                    int whichAdhan = Integer.valueOf(preferences.getString(getString(R.string.pref_adhan), getString(R.string.pref_adhan_default)));


                    // 0 vibrates, 1 plays the default notification sound and 2 the default
                    // ringtone. Any other value, e.g. 3, loads the asset named by the adhan
                    // string, then 3 - 2 = 1, then the ext string.
                    switch (whichAdhan) {
                        case 0:
                            // Vibrate
                            Vibrator v = (Vibrator) AppState.appContext.getSystemService(Context.VIBRATOR_SERVICE);
                            // Repeat index -1 plays the pattern once without looping.
                            v.vibrate(new long[]{100, 200, 100, 500, 100, 200, 100, 500, 100, 200, 100, 500}, -1);
                            break;
                        case 1:
                            // Notification Sound
                            Uri notificationUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
                            // Kept in the static field; the ringtone plays asynchronously after
                            // play returns.
                            ringtone = RingtoneManager.getRingtone(this, notificationUri);
                            ringtone.play();
                            break;
                        case 2:
                            // Ringtone
                            Uri ringtoneUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_RINGTONE);
                            ringtone = RingtoneManager.getRingtone(this, ringtoneUri);
                            ringtone.play();
                            break;
                        default:
                            //Adhans from asset folder
                            String adhanString = getString(R.string.adhan) + (whichAdhan - 2) + getString(R.string.ext);

                            try {
                                // Stops and releases any earlier player before a new one replaces
                                // the static reference.
                                stopAdhan();
                                if (mediaPlayer != null) {
                                    mediaPlayer.release();
                                }
                                // openFd needs the asset stored uncompressed. A missing or
                                // compressed asset throws IOException, and then no sound plays.
                                AssetFileDescriptor afd = getAssets().openFd(adhanString);
                                mediaPlayer = new MediaPlayer();
                                mediaPlayer.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
                                // The descriptor may be closed once setDataSource has returned.
                                afd.close();
                                // prepare blocks until the file is ready. start then begins
                                // playback, which continues after this method returns.
                                mediaPlayer.prepare();
                                mediaPlayer.setVolume(1f, 1f);
                                mediaPlayer.start();
                            } catch (IOException ex) {
                                // Failures are only logged. The wake lock is still released and
                                // the service still stops.
                                ex.printStackTrace();
                            }
                            break;

                    }

                }
                // Released right after playback is started, not when it ends.
                wakeLock.release();

                // Ends the service after an alert. The static player stays referenced, so
                // stopAdhan can still stop it later.
                stopSelf();
            }

        }

        // Handled whether or not the alarm flag is present.
        if (intent.getBooleanExtra("com.priratec.notifications.INTENT_STOPADHAN", false)) {
            stopAdhan();
        }

        // Service will not be recreated by the system, if it gets killed.
        return Service.START_NOT_STICKY;
    }

    /**
     * Stops the player but does not release it, so it stays assigned until the next adhan replaces
     * it. Does nothing if no adhan has played, and does not touch the ringtone.
     */
    public static void stopAdhan() {
        if (mediaPlayer != null) {
            if (mediaPlayer.isPlaying()) {
                mediaPlayer.stop();
            }
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    /**
     * Carries no methods, so binding gives clients no access to the service's state.
     */
    public final class LocalBinder extends Binder {
    }

    private static int getNotificationIcon() {
        // Lollipop and later use notification_icon; earlier versions use the launcher icon.
        boolean useWhiteIcon = (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP);
        return useWhiteIcon ? R.drawable.notification_icon : R.mipmap.ic_launcher;
    }
}
