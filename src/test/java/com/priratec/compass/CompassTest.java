/*
 * Tests the compass screen under Robolectric with simulated sensors and a fixed GPS fix. The
 * screen must request fine location and leave the pointer unanimated until permission is granted.
 * It must then rotate the pointer by the great-circle bearing to a fixed target, adjusted for
 * magnetic declination, and show a guide only while the readings say the device is upright.
 */
package com.priratec.compass;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.hardware.GeomagneticField;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;

import com.priratec.ksa.saudiarabiaprayertimings.R;
import com.priratec.salah.prayertimes.CompassActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class CompassTest {

    private static final double LAT = 24.7136;
    private static final double LNG = 46.6753;
    private final Context context = RuntimeEnvironment.getApplication();
    private final SensorManager sensors = context.getSystemService(SensorManager.class);
    private final Sensor accel = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
    private final Sensor magnet = ShadowSensor.newInstance(Sensor.TYPE_MAGNETIC_FIELD);

    /**
     * When flat, gravity lies along z with the field in the y-z plane, as for a phone face up.
     * Otherwise gravity lies along y, as for a phone held upright. Each round sends one
     * accelerometer event, then one magnetometer event.
     */
    private void feed(int times, boolean flat) {
        float[] a = flat ? new float[]{0, 0, 9.81f} : new float[]{0, 9.81f, 0};
        float[] m = flat ? new float[]{0, 30f, -25f} : new float[]{0, 25f, 30f};
        for (int i = 0; i < times; i++) {
            shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder(accel, a).build());
            shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder(magnet, m).build());
        }
    }

    @Test
    public void asksForLocationThenPointsToKaabaAndGuidesWhileTilted() {
        // The sensors are registered and the location simulated before the activity is created, so
        // both are in place when it starts.
        shadowOf(sensors).addSensor(accel);
        shadowOf(sensors).addSensor(magnet);
        Location riyadh = new Location(LocationManager.GPS_PROVIDER);
        riyadh.setLatitude(LAT);
        riyadh.setLongitude(LNG);
        riyadh.setTime(System.currentTimeMillis());
        LocationManager lm = context.getSystemService(LocationManager.class);
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(lm).simulateLocation(riyadh);

        CompassActivity activity = Robolectric.setupActivity(CompassActivity.class);
        shadowOf(Looper.getMainLooper()).idle();
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        // The activity must answer request code 2, which is replayed below with a granted result.
        assertEquals(2, request.requestCode);
        assertEquals(Manifest.permission.ACCESS_FINE_LOCATION, request.requestedPermissions[0]);
        feed(50, true);
        // Without the permission, even 50 rounds of readings leave the pointer with no animation.
        assertNull(activity.findViewById(R.id.pointer).getAnimation());

        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        activity.onRequestPermissionsResult(2, request.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED});
        shadowOf(Looper.getMainLooper()).idle();
        feed(200, true);
        // Reads, by reflection, the target angle of the pointer's current rotation animation.
        float toDegrees = ReflectionHelpers.getField(activity.findViewById(R.id.pointer).getAnimation(), "mToDegrees");
        double p1 = Math.toRadians(LAT);
        double p2 = Math.toRadians(21.422510);
        double dl = Math.toRadians(39.826168 - LNG);
        // Initial great-circle bearing atan2(sin Δλ·cos φ2, cos φ1·sin φ2 − sin φ1·cos φ2·cos Δλ),
        // in degrees clockwise from true north.
        double bearing = Math.toDegrees(Math.atan2(Math.sin(dl) * Math.cos(p2), Math.cos(p1) * Math.sin(p2) - Math.sin(p1) * Math.cos(p2) * Math.cos(dl)));
        double declination = new GeomagneticField((float) LAT, (float) LNG, 0, System.currentTimeMillis()).getDeclination();
        // The pointer angle must equal the bearing minus the declination, within one degree.
        // IEEEremainder folds the difference into [-180, 180], so values such as 359.5 and -0.5
        // both pass.
        assertEquals(0, Math.IEEEremainder(toDegrees - bearing + declination, 360), 1.0);

        View guide = activity.findViewById(R.id.guideTV);
        assertEquals(View.GONE, guide.getVisibility());
        // One upright reading shows the guide and one flat reading hides it again, so visibility
        // follows the latest reading.
        feed(1, false);
        assertEquals(View.VISIBLE, guide.getVisibility());
        feed(1, true);
        assertEquals(View.GONE, guide.getVisibility());
    }
}
