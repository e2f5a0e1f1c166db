/*
 * Turns a pointer image towards the bearing from the device's position to kaabaLocation. The
 * heading comes from the accelerometer and magnetometer, and the position from Google Play
 * services. onCreate looks up the sensors, builds the API client and checks location settings, and
 * onResume and onPause attach and release both. When the client connects, onConnected requests a
 * location, asking for permission first if needed. Every sensor event then recomputes the pointer
 * angle once a location is known. A guide text appears only while the device is tilted well away
 * from lying flat.
 */
package com.priratec.compass;

import android.content.Context;
import android.content.IntentSender;
import android.content.pm.PackageManager;
import android.hardware.GeomagneticField;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.location.LocationSettingsResult;
import com.google.android.gms.location.LocationSettingsStatusCodes;
import com.google.android.gms.maps.model.LatLng;
import com.priratec.ksa.saudiarabiaprayertimings.R;
import com.priratec.ui.AboutDialog;
import com.priratec.util.AppState;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public final class CompassFragment extends Fragment implements SensorEventListener,
        ActivityCompat.OnRequestPermissionsResultCallback, GoogleApiClient.ConnectionCallbacks,
        GoogleApiClient.OnConnectionFailedListener, LocationListener {

    // device sensor manager
    private SensorManager sensorManager;
    /**
     * These handles are what onSensorChanged compares event.sensor against to tell the two streams
     * apart.
     */
    private Sensor accelerometer;
    private Sensor magnetometer;

    // smoothing factor for the low-pass filter (0-1, higher = more lag but less jitter)
    private final float ALPHA = 0.97f;

    // read from sensors and store the current state
    private float[] smoothedAccel = new float[3];
    private float[] smoothedMagnetic = new float[3];

    double currentLat = 0.0;
    double currentLng = 0.0;

    LatLng currentLatLng;
    TextView guideTextView;
    private ImageView pointerImage;

    private boolean accelReady = false;
    private boolean magReady = false;

    // the results of a call to SensorManager.getRotationMatrix(...)
    private float[] rotationMatrix = new float[9];
    /**
     * getOrientation writes the azimuth into index 0, in radians.
     */
    private float[] orientationAngles = new float[3];

    private float lastRotation = 0f;

    LocationManager locationManager;
    Location currentLocation;
    Location kaabaLocation = new Location("");

    // google api client for google play services
    private GoogleApiClient apiClient;
    private boolean isActive = true;

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container,
                                   Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_new_compass, container, false);
        guideTextView = v.findViewById(R.id.guideTV);
        pointerImage = v.findViewById(R.id.pointer);
        return v;
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The target for bearingTo. Only its coordinates are used, so the provider name is left
        // empty.
        kaabaLocation.setLatitude(21.422510);
        kaabaLocation.setLongitude(39.826168);

        sensorManager = (SensorManager) getActivity().getSystemService(Context.SENSOR_SERVICE);

        this.accelerometer = this.sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        this.magnetometer = this.sensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD);

        // The client must exist before the settings check below and before onResume calls
        // isConnected on it.
        buildApiClient();

        // Asks whether the current settings satisfy both a balanced-power request and a
        // high-accuracy request.
        LocationSettingsRequest.Builder builder = new LocationSettingsRequest.Builder()
                .addLocationRequest(LocationRequest.create().setPriority(LocationRequest.PRIORITY_BALANCED_POWER_ACCURACY))
                .addLocationRequest(LocationRequest.create().setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY));

        PendingResult<LocationSettingsResult> result =
                LocationServices.SettingsApi.checkLocationSettings(this.apiClient, builder.build());

        result.setResultCallback(new ResultCallback<LocationSettingsResult>() {
            @Override
            public final void onResult(LocationSettingsResult result) {
                final Status status = result.getStatus();
                // Only RESOLUTION_REQUIRED is acted on, and other codes do nothing. The resolution
                // dialog's outcome goes back to the activity under request code 10.
                switch (status.getStatusCode()) {
                    case LocationSettingsStatusCodes.RESOLUTION_REQUIRED:
                        // Location settings are not satisfied. Show the user a dialog to
                        // upgrade location settings
                        try {
                            // Show the dialog by calling startResolutionForResult(), and check the result
                            status.startResolutionForResult(getActivity(), 10);
                        } catch (IntentSender.SendIntentException ignored) {
                            // PendingIntent unable to execute request
                        }
                        break;
                }
            }
        });
    }

    private synchronized void buildApiClient() {
        this.apiClient = new GoogleApiClient.Builder(getActivity())
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .addApi(LocationServices.API)
                .build();
    }

    @Override
    public final void onResume() {
        super.onResume();
        // Registering here and unregistering in onPause keeps the sensors and location client
        // active only while the fragment is resumed.
        sensorManager.registerListener(this, this.accelerometer, SensorManager.SENSOR_DELAY_GAME);
        sensorManager.registerListener(this, this.magnetometer, SensorManager.SENSOR_DELAY_GAME);
        if (!apiClient.isConnected())
            apiClient.connect();
    }

    @Override
    public final void onPause() {
        super.onPause();
        sensorManager.unregisterListener(this, this.accelerometer);
        sensorManager.unregisterListener(this, this.magnetometer);
        if (apiClient.isConnected())
            apiClient.disconnect();
    }

    @Override
    public final void onAccuracyChanged(Sensor sensor, int accuracy) {
    }

    @Override
    public final void onSensorChanged(SensorEvent event) {
        // for the accelerometer
        if (event.sensor == this.accelerometer) {
            // A low-pass filter per axis that keeps 97 percent of the old value and adds 3 percent
            // of the new sample. From 0 with a sample of 9.81, the first update gives about 0.29,
            // and about 23 samples close half the gap.
            this.smoothedAccel[0] = this.smoothedAccel[0] * ALPHA + event.values[0] * (1 - ALPHA);
            this.smoothedAccel[1] = this.smoothedAccel[1] * ALPHA + event.values[1] * (1 - ALPHA);
            this.smoothedAccel[2] = this.smoothedAccel[2] * ALPHA + event.values[2] * (1 - ALPHA);
            // normalize the new values
            float[] gravityValues = event.values.clone();
            double gravityNorm = Math.sqrt(gravityValues[0] * gravityValues[0]
                    + gravityValues[1] * gravityValues[1]
                    + gravityValues[2] * gravityValues[2]);
            gravityValues[0] /= gravityNorm;
            gravityValues[1] /= gravityNorm;
            gravityValues[2] /= gravityNorm;
            // The acos of the normalized z component is the angle between the device's z axis and
            // the measured gravity. For z/norm 0.9 it is about 25.8 degrees, which rounds to 26,
            // so the guide is shown.
            int inclination = (int) Math.round(Math.toDegrees(Math.acos(gravityValues[2])));
            // Below 25 or above 155 degrees the device lies close to flat, face up or face down,
            // so the guide is hidden.
            if (inclination < 25 || inclination > 155) {
                guideTextView.setVisibility(View.GONE);
            } else {
                guideTextView.setVisibility(View.VISIBLE);
            }

        } else if (event.sensor == this.magnetometer) {
            this.smoothedMagnetic[0] = this.smoothedMagnetic[0] * ALPHA + event.values[0] * (1 - ALPHA);
            this.smoothedMagnetic[1] = this.smoothedMagnetic[1] * ALPHA + event.values[1] * (1 - ALPHA);
            this.smoothedMagnetic[2] = this.smoothedMagnetic[2] * ALPHA + event.values[2] * (1 - ALPHA);
        }
        // Runs after an update from either sensor and uses both smoothed vectors.
        // getRotationMatrix returns false when it can't build a matrix, and then the pointer
        // doesn't move.
        if (SensorManager.getRotationMatrix(this.rotationMatrix, null, this.smoothedAccel, this.smoothedMagnetic)) {
            SensorManager.getOrientation(this.rotationMatrix, this.orientationAngles);
            // Without a location there is no bearing, so the pointer stays as it is until
            // onLocationChanged has run.
            if (currentLocation != null) {
                float azimuth = (float) Math.toDegrees(orientationAngles[0]);
                GeomagneticField geomagneticField = new GeomagneticField((float) currentLocation.getLatitude(),
                        (float) currentLocation.getLongitude(), (float) currentLocation.getAltitude(),
                        System.currentTimeMillis());
                // Adding the local declination turns the magnetic azimuth into one measured from
                // true north, which is the reference bearingTo uses.
                azimuth += geomagneticField.getDeclination();
                float toRotation = azimuth - currentLocation.bearingTo(kaabaLocation);

                // finalRotation equals bearing minus heading. Facing 100 degrees with the target
                // at 290 gives 190, turning the pointer 190 degrees clockwise from the top of the
                // screen.
                float finalRotation = -toRotation;
                // create a rotation animation (reverse turn degree degrees)
                RotateAnimation rotateAnimation = new RotateAnimation(lastRotation, finalRotation,
                        RotateAnimation.RELATIVE_TO_SELF,
                        0.5f,
                        RotateAnimation.RELATIVE_TO_SELF,
                        0.5f);
                // how long the animation will take place
                rotateAnimation.setDuration(250);
                // fillAfter holds the pointer at the end angle after the 250 ms animation. Storing
                // that angle in lastRotation makes the next animation start from it.
                rotateAnimation.setFillAfter(true);
                // start the animation
                pointerImage.startAnimation(rotateAnimation);
                this.lastRotation = finalRotation;
            }
        }
    }

    @Override
    public final void onLocationChanged(Location location) {
        this.currentLat = location.getLatitude();
        this.currentLng = location.getLongitude();
        this.currentLatLng = new LatLng(currentLat, currentLng);
        // Only currentLocation feeds the heading calculation in onSensorChanged.
        this.currentLocation = location;
    }

    @Override
    public final void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Only request code 2 is handled, and only a granted first result leads to a location
        // request.
        if (requestCode == 2) {
            if (grantResults != null && grantResults.length > 0
                    && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                requestLocation();
            }
        }
    }

    @Override
    public final void onConnected(Bundle bundle) {
        locationManager = (LocationManager) getActivity().getSystemService(
                Context.LOCATION_SERVICE);

        Criteria criteria = new Criteria();
        locationManager.getBestProvider(criteria, true);
        // Without permission, a request is sent and the answer comes back through
        // onRequestPermissionsResult.
        if (AppState.hasLocationPermission(getActivity())) {
            requestLocation();
        } else {
            AppState.requestLocationPermission(getActivity());
        }
    }

    /**
     * Gets current location
     */
    private void requestLocation() {
        // Does nothing while the client is disconnected.
        if (apiClient.isConnected()) {
            // get the last available location of the device
            Location location = LocationServices.FusedLocationApi.getLastLocation(apiClient);
            // A cached last location is used at once, and fresh updates are requested only when
            // there is none.
            if (location != null) {
                onLocationChanged(location);
            } else {
                // request fresh location updates
                LocationRequest locationRequest = new LocationRequest();
                // Updates come every 30 seconds, or as often as every 5 seconds when available.
                // They are delivered to onLocationChanged through this listener.
                locationRequest.setInterval(30000);
                locationRequest.setFastestInterval(5000);
                locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
                LocationServices.FusedLocationApi.requestLocationUpdates(apiClient, locationRequest, this);

                // stop using the gps in 1 minute
                ScheduledExecutorService service = Executors.newScheduledThreadPool(1);
                Runnable runnable = new Runnable() {
                    @Override
                    public final void run() {
                        LocationServices.FusedLocationApi.removeLocationUpdates(apiClient, CompassFragment.this);
                    }
                };
                // After 60 seconds a new single-thread scheduler removes the updates, ending the
                // high-accuracy request; after that run its thread ends.
                service.schedule(runnable, 60000, TimeUnit.MILLISECONDS);
                service.shutdown();
            }
        }
    }

    @Override
    public final void onConnectionSuspended(int cause) {

    }

    @Override
    public final void onConnectionFailed(ConnectionResult connectionResult) {
        // Shown for every connection failure, whatever the ConnectionResult holds.
        AboutDialog.showToast("Failed, Google Play Services Not Installed.");
    }
}
