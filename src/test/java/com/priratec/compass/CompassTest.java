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
import android.view.View;
import android.view.animation.Animation;


import com.priratec.ksa.saudiarabiaprayertimings.R;
import com.priratec.salah.prayertimes.CompassActivity;

import org.junit.Before;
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

    private static final double LAT = 24.7136, LNG = 46.6753;
    private SensorManager sensors;
    private Sensor accel, magnet;

    @Before
    public void setUp() {
        Context context = RuntimeEnvironment.getApplication();
        sensors = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        accel = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
        magnet = ShadowSensor.newInstance(Sensor.TYPE_MAGNETIC_FIELD);
        shadowOf(sensors).addSensor(accel);
        shadowOf(sensors).addSensor(magnet);
        LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        Location riyadh = new Location(LocationManager.GPS_PROVIDER);
        riyadh.setLatitude(LAT);
        riyadh.setLongitude(LNG);
        riyadh.setTime(System.currentTimeMillis());
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(lm).simulateLocation(riyadh);
    }

    /** Lying flat (z up), top to magnetic north; upright turns the phone's top to the sky. */
    private void feed(int times, boolean flat) {
        float[] a = flat ? new float[]{0, 0, 9.81f} : new float[]{0, 9.81f, 0};
        float[] m = flat ? new float[]{0, 30f, -25f} : new float[]{0, 25f, 30f};
        for (int i = 0; i < times; i++) {
            shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder(accel, a).build());
            shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder(magnet, m).build());
        }
    }

    /** The pointer's end angle must be the bearing to the Kaaba less the local declination. */
    private void assertPointsToKaaba(CompassActivity activity) {
        feed(200, true);
        Animation turn = activity.findViewById(R.id.pointer).getAnimation();
        float toDegrees = ReflectionHelpers.getField(turn, "mToDegrees");
        double p1 = Math.toRadians(LAT), p2 = Math.toRadians(21.422510), dl = Math.toRadians(39.826168 - LNG);
        double bearing = Math.toDegrees(Math.atan2(Math.sin(dl) * Math.cos(p2),
                Math.cos(p1) * Math.sin(p2) - Math.sin(p1) * Math.cos(p2) * Math.cos(dl)));
        double declination = new GeomagneticField((float) LAT, (float) LNG, 0, System.currentTimeMillis())
                .getDeclination();
        double expected = bearing - declination;
        assertEquals(0, Math.IEEEremainder(toDegrees - expected, 360), 1.0);
    }

    @Test
    public void pointsToKaabaAndGuidesWhileTilted() {
        shadowOf(RuntimeEnvironment.getApplication())
                .grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        CompassActivity activity = Robolectric.setupActivity(CompassActivity.class);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertPointsToKaaba(activity);
        View guide = activity.findViewById(R.id.guideTV);
        assertEquals(View.GONE, guide.getVisibility());
        feed(1, false);
        assertEquals(View.VISIBLE, guide.getVisibility());
        feed(1, true);
        assertEquals(View.GONE, guide.getVisibility());
    }

    @Test
    public void asksForPermissionAndFindsTheFixOnceGranted() {
        CompassActivity activity = Robolectric.setupActivity(CompassActivity.class);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertEquals(2, request.requestCode);
        assertEquals(Manifest.permission.ACCESS_FINE_LOCATION, request.requestedPermissions[0]);
        feed(50, true);
        assertNull(activity.findViewById(R.id.pointer).getAnimation());

        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        activity.onRequestPermissionsResult(2, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_GRANTED});
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertPointsToKaaba(activity);
    }
}
