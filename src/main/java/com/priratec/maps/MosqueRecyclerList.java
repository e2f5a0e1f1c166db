/*
 * Lists nearby mosques ordered by distance from the device, each with its travel distance, and
 * hosts the app's navigation drawer. The chain runs as follows. The Play Services client connects
 * in onStart/onResume, and onConnected obtains a location or asks for updates or permission.
 * LoadPlacesTask then calls fetchPlaces, whose success stores the static placesResponse and calls
 * buildDestinationList, which starts LoadDistancesTask. fetchDistances' success stores
 * distanceResponse and calls showPlaces, which merges both responses into the list adapter. The
 * locationHandled flag and the shared progressDialog link these steps, and the client is
 * disconnected in onPause and onStop.
 */
package com.priratec.maps;

import android.app.ProgressDialog;
import android.content.IntentSender;
import android.content.pm.PackageManager;
import android.location.Location;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.ActivityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdView;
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
import com.priratec.adapters.DrawerAdapter;
import com.priratec.adapters.PlaceAdapter;
import com.priratec.analytics.AnalyticsTracker;
import com.priratec.ksa.saudiarabiaprayertimings.R;
import com.priratec.salah.prayertimes.MainActivity;
import com.priratec.util.AppState;
import com.priratec.util.DrawerMenu;
import com.priratec.util.PrefsHelper;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import retrofit.RestAdapter;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class MosqueRecyclerList extends android.support.v7.app.AppCompatActivity implements ActivityCompat.OnRequestPermissionsResultCallback,
        GoogleApiClient.ConnectionCallbacks,
        GoogleApiClient.OnConnectionFailedListener, LocationListener {

    public RecyclerView mosqueList;
    RecyclerView infoList;
    DrawerLayout drawer;
    private GoogleApiClient apiClient;
    private Location lastLocation;
    private AdView adView;
    private RecyclerView.LayoutManager listLayoutManager;
    RecyclerView.Adapter infoAdapter;
    RecyclerView.LayoutManager infoLayoutManager;
    private TextView originView;
    /**
     * Pipe-separated list of "lat,lng" pairs, built by buildDestinationList and sent as the
     * destinations of the distance request.
     */
    private String destinations;
    /**
     * The static results of the two lookups, both read by showPlaces. Each lookup overwrites only
     * its own field, and the values persist across instances.
     */
    public static PlacesResponse placesResponse;
    public static DistancesResponse distanceResponse;
    public PlaceAdapter mosqueAdapter;
    ProgressDialog progressDialog;
    ActionBarDrawerToggle drawerToggle;
    ImageView imageView;
    private Toolbar toolbar;
    /**
     * Set when a places search starts, in LoadPlacesTask.onPreExecute, and checked in onConnected.
     * It is reset only in onCreate.
     */
    public boolean locationHandled = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.map_list_activity);

        toolbar = findViewById(R.id.tool_bar);
        setSupportActionBar(toolbar);

        AnalyticsTracker.sendScreenView(R.string.screen_mosquelist);

        imageView = findViewById(R.id.googleplacesimg);

        adView = findViewById(R.id.adView);
        adView.setAdListener(new AdListener() {
            // When no ad loads, the attribution image is moved from above the ad to the bottom of
            // the parent so no gap is left. onAdLoaded reverses this.
            @Override
            public void onAdFailedToLoad(int errorCode) {
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) imageView.getLayoutParams();
                params.removeRule(RelativeLayout.ABOVE);
                params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                adView.setVisibility(View.GONE);
                super.onAdFailedToLoad(errorCode);
            }

            @Override
            public void onAdLoaded() {
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) imageView.getLayoutParams();
                params.removeRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                params.addRule(RelativeLayout.ABOVE, R.id.adView);
                adView.setVisibility(View.VISIBLE);
                super.onAdLoaded();
            }
        });
        adView.loadAd(AppState.createAdRequest());

        mosqueList = findViewById(R.id.recycler);
        originView = findViewById(R.id.origin);
        mosqueList.setHasFixedSize(true);
        listLayoutManager = new LinearLayoutManager(this);
        mosqueList.setLayoutManager(listLayoutManager);

        locationHandled = false;
        // Publishes this activity through AppState for code that needs the running activity.
        AppState.currentActivity = this;

        // The client must exist before the settings check below, because that check is issued on
        // it.
        buildApiClient();

        // Checks the settings against both a balanced request and a high-accuracy request. Only
        // RESOLUTION_REQUIRED is acted on, by showing the system dialog with request code 10.
        // Every other status, including success, passes silently.
        LocationSettingsRequest.Builder builder = new LocationSettingsRequest.Builder()
                .addLocationRequest(LocationRequest.create().setPriority(LocationRequest.PRIORITY_BALANCED_POWER_ACCURACY))
                .addLocationRequest(LocationRequest.create().setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY));

        PendingResult<LocationSettingsResult> result =
                LocationServices.SettingsApi.checkLocationSettings(apiClient, builder.build());
        result.setResultCallback(new ResultCallback<LocationSettingsResult>() {
            @Override
            public void onResult(LocationSettingsResult result) {
                final Status status = result.getStatus();
                switch (status.getStatusCode()) {
                    case LocationSettingsStatusCodes.RESOLUTION_REQUIRED:
                        // Location settings are not satisfied, but this can be fixed
                        // by showing the user a dialog.
                        try {
                            // Show the dialog by calling startResolutionForResult().
                            status.startResolutionForResult(
                                    MosqueRecyclerList.this,
                                    10);
                        } catch (IntentSender.SendIntentException e) {
                            // Ignore the error.
                        }
                        break;
                }
            }
        });

        infoList = findViewById(R.id.RecyclerView); // Assigning the RecyclerView Object to the xml View
        infoList.setHasFixedSize(true); // Letting the system know that the list objects are of fixed size

        // The drawer list is built from DrawerMenu's titles and icons, with the app name, website
        // and MainActivity's header image.
        infoAdapter = new DrawerAdapter(DrawerMenu.menuTitles, DrawerMenu.menuIcons, getString(R.string.app_name),getString(R.string.website), MainActivity.drawerHeaderImage);

        infoList.setAdapter(infoAdapter); // Setting the adapter to RecyclerView

        // Reports single taps as handled. It is passed, together with the drawer, to the touch
        // listener that DrawerMenu creates for the drawer items.
        final GestureDetector gestureDetector = new GestureDetector(this, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                return true;
            }

        });
        drawer = findViewById(R.id.DrawerLayout); // Drawer object Assigned to the view
        infoList.addOnItemTouchListener(DrawerMenu.createMenuTouchListener(this, gestureDetector, drawer));

        infoLayoutManager = new LinearLayoutManager(this);
        infoList.setLayoutManager(infoLayoutManager);

        // Links the drawer to the toolbar's navigation button. Calling syncState after registering
        // the listener sets the icon to match the drawer's current state.
        drawerToggle = new ActionBarDrawerToggle(this, drawer, toolbar, R.string.open, R.string.close) {

            @Override
            public void onDrawerOpened(View drawerView) {
                super.onDrawerOpened(drawerView);
            }

            @Override
            public void onDrawerClosed(View drawerView) {

                super.onDrawerClosed(drawerView);
            }
        };

        drawer.addDrawerListener(drawerToggle);
        drawerToggle.syncState();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Connects only when not already connected. onStart makes the same check, so resuming
        // straight after onStart does not connect twice.
        if (!apiClient.isConnected()) {
            apiClient.connect();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();

        if (apiClient.isConnected()) {
            apiClient.disconnect();
        }
    }

    /**
     * Registers this activity as both the connection callback and the failure listener, and adds
     * the location API. The actual connection happens later, in onStart/onResume.
     */
    private synchronized void buildApiClient() {
        apiClient = new GoogleApiClient.Builder(this)
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .addApi(LocationServices.API)
                .build();
    }

    /**
     * Starts the places lookup. doInBackground only issues the request, and the result arrives
     * later through the Retrofit callback. onPostExecute therefore has nothing to do, and the
     * dialog is closed by showPlaces or by a failure callback.
     */
    private final class LoadPlacesTask extends AsyncTask {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            // A search already loading gives up its dialog, so only the newest one stays up.
            if (progressDialog != null) {
                progressDialog.dismiss();
            }
            // Marks the location as handled, so a later onConnected does not start another search.
            locationHandled = true;
            progressDialog = new ProgressDialog(MosqueRecyclerList.this);
            progressDialog.setMessage(getString(R.string.loading));
            // The dialog cannot be cancelled, so it stays up until one of the dismiss paths in
            // showPlaces or the failure callbacks closes it.
            progressDialog.setCancelable(false);
            progressDialog.setCanceledOnTouchOutside(false);
            progressDialog.show();
        }

        @Override
        public void onProgressUpdate(Object... values) {

        }

        @Override
        public void onPostExecute(Object json) {

        }

        @Override
        protected Object doInBackground(Object[] params) {
            fetchPlaces();
            return "Executed";
        }
    }

    /**
     * Second step of the chain, started by buildDestinationList. Like LoadPlacesTask, it only
     * issues the request and leaves the result to its callback.
     */
    private final class LoadDistancesTask extends AsyncTask {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();

        }

        @Override
        public void onProgressUpdate(Object... values) {

        }

        @Override
        public void onPostExecute(Object json) {

        }

        @Override
        protected Object doInBackground(Object[] params) {
            fetchDistances();
            return "Executed";
        }
    }

    /**
     * Asks the places service for mosques around lastLocation, ranked by distance and in English.
     * lastLocation must be set before this runs; for example, a fix at 24.5, 46.6 is sent as
     * "24.5,46.6".
     */
    public void fetchPlaces() {
        RestAdapter retrofit = new RestAdapter.Builder()
                .setEndpoint(AppState.getMapsApiUrl())
                .build();

        PlacesApiService service = retrofit.create(PlacesApiService.class);
        service.GetPlacesbyDistance(getString(R.string.maps_api), "mosque",
                lastLocation.getLatitude() + "," + lastLocation.getLongitude(), "distance", "en", new retrofit.Callback<PlacesResponse>() {
                    @Override
                    public void success(PlacesResponse places, Response response) {

                        // The response is stored before buildDestinationList runs, because that
                        // method reads the static field rather than the callback argument.
                        MosqueRecyclerList.placesResponse = places;
                        buildDestinationList();
                    }

                    @Override
                    public void failure(RetrofitError error) {
                        Toast.makeText(MosqueRecyclerList.this, "No Internet connection. Please connect to the internet.", Toast.LENGTH_SHORT).show();
                        // On failure the dialog is closed here, because no later step in the chain
                        // will run to close it.
                        if (progressDialog != null && progressDialog.isShowing() && !isFinishing()) {
                            try {
                                progressDialog.dismiss();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                        error.printStackTrace();
                    }
                });
    }

    /**
     * Does its work only when both responses are present. Result i of the places response is
     * paired with destination i of the distance response, which works because buildDestinationList
     * listed the destinations in result order.
     */
    public void showPlaces() {
        if (distanceResponse != null && placesResponse != null) {
            // On OVER_QUERY_LIMIT the distance data is not used, so the results are only numbered.
            if (!distanceResponse.getStatus().equals("OVER_QUERY_LIMIT")) {
                for (int i = 0; i < placesResponse.getResults().size(); i++) {
                    // Numbering is 1-based: the third result gets 3.
                    placesResponse.getResults().get(i).setNumber(i + 1);
                    // If an address or element is missing for an index, the exception is
                    // swallowed. That place is left without distance data, and the places after it
                    // are still filled.
                    try {
                        placesResponse.getResults().get(i).setDestinationAddress(distanceResponse.getDestinationAddresses().get(i));
                        // Elements are taken from row 0 only, since the request has a single
                        // origin.
                        placesResponse.getResults().get(i).setElement(distanceResponse.getRows().get(0).getElements().get(i));
                    } catch (Exception e) {

                    }
                }
            } else {
                for (int i = 0; i < placesResponse.getResults().size(); i++) {
                    placesResponse.getResults().get(i).setNumber(i + 1);
                }
            }

            // Shows the first origin address when the response has any destination addresses. Any
            // exception leaves the origin view as it was.
            try {
                if (distanceResponse.getDestinationAddresses().size() > 0) {
                    originView.setText(distanceResponse.getOriginAddresses().get(0));
                }
            } catch (Exception e) {

            }

            // A fresh adapter is made on every call, with the same result list used both as the
            // shown places and as the full set.
            mosqueAdapter = new PlaceAdapter();
            mosqueList.setAdapter(mosqueAdapter);
            mosqueAdapter.setPlaces(placesResponse.getResults());
            mosqueAdapter.setAllPlaces(placesResponse.getResults());

            // Runs the intro 2000 ms later, on the looper of the thread that called showPlaces.
            // getChildAt(1) is the second row currently attached to the list.
            new Handler().postDelayed(
                    new Runnable() {
                        @Override
                        public void run() {
                            // One-time intro pointing at the second list entry
                            new b.a.a.f.a_2.a_3(MosqueRecyclerList.this)
                                    .a(true)
                                    .c(b.a.a.c.c_2.b)
                                    .b(b.a.a.c.b_2.a)
                                    .a(200)
                                    .a()
                                    .b(true)
                                    .a("Click to View Map and details")
                                    .a(mosqueList.getChildAt(1))
                                    .b("mosque_activity_intro")
                                    .c();
                        }
                    },
                    2000);
        }

        // Closes the loading dialog even when one of the responses is still missing.
        if (progressDialog != null && progressDialog.isShowing() && !isFinishing()) {
            try {
                progressDialog.dismiss();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Travel mode and units come from preferences, with defaults from resources, and are
     * lower-cased for the request. The origin is lastLocation, and the destinations are the string
     * built earlier.
     */
    public void fetchDistances() {
        RestAdapter retrofit = new RestAdapter.Builder()
                .setEndpoint(AppState.getMapsApiUrl())
                .build();

        DirectionMatrixApiService service = retrofit.create(DirectionMatrixApiService.class);

        String travelMode = PrefsHelper.getString(getString(R.string.pref_travelmode), getString(R.string.pref_travelmode_default));
        travelMode = travelMode.toLowerCase();
        String selectedUnit = PrefsHelper.getString(getString(R.string.pref_units), getString(R.string.metric));
        selectedUnit = selectedUnit.toLowerCase();


        service.GetPlacesDistances(lastLocation.getLatitude() + "," + lastLocation.getLongitude(),
                destinations, travelMode, selectedUnit, "en", getString(R.string.maps_api), new retrofit.Callback<DistancesResponse>() {
                    @Override
                    public void success(DistancesResponse distances, Response response) {
                        MosqueRecyclerList.distanceResponse = distances;
                        showPlaces();
                    }

                    @Override
                    public void failure(RetrofitError error) {
                        Toast.makeText(MosqueRecyclerList.this, "No Internet connection. Failed. Please connect to the internet", Toast.LENGTH_SHORT).show();
                        if (progressDialog != null && progressDialog.isShowing() && !isFinishing()) {
                            try {
                                progressDialog.dismiss();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                });
    }

    /**
     * Does nothing when placesResponse is null. Example: two places at (24.1, 46.7) and (24.2,
     * 46.8) give "24.1,46.7|24.2,46.8|", with a trailing pipe.
     */
    public void buildDestinationList() {
        String destinations = "";
        if (placesResponse != null) {
            for (Place place : placesResponse.getResults()) {
                destinations += place.getGeometry().getLocation().getLat() + "," + place.getGeometry().getLocation().getLng() + "|";
            }
            this.destinations = destinations;
            new LoadDistancesTask().execute("");
        }
    }

    @Override
    public void onConnectionFailed(ConnectionResult result) {
        // Shows the same message whatever the reason for the connection failure.
        Toast.makeText(getApplicationContext(), "Failed, Google Play Services Not Installed.", Toast.LENGTH_LONG).show();
    }

    @Override
    public void onConnected(Bundle connectionHint) {


        // locationHandled guards against starting the lookup again on later reconnects once a
        // places search has started.
        if (!locationHandled) {
            // With permission, the last known fix is used at once; if there is none, location
            // availability is logged and requestLocation takes over. Without permission,
            // permission is requested and onRequestPermissionsResult continues the flow.
            if (AppState.hasLocationPermission(this)) {
                lastLocation = LocationServices.FusedLocationApi.getLastLocation(
                        apiClient);
                if (lastLocation != null) {
                    new LoadPlacesTask().execute("");
                } else {
                    Log.d("Maps", "Location " + LocationServices.FusedLocationApi.getLocationAvailability(apiClient).isLocationAvailable());
                    requestLocation();
                }
            } else {
                AppState.requestLocationPermission(this);
            }
        }
    }

    @Override
    public void onConnectionSuspended(int cause) {

    }

    @Override
    protected void onStart() {
        super.onStart();

        // Makes the same connect-if-needed check as onResume.
        if (apiClient != null && !apiClient.isConnected()) {
            apiClient.connect();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();

        if (apiClient.isConnected()) {
            apiClient.disconnect();
        }
    }


    @Override
    public void onLocationChanged(Location location) {
        // A fix is accepted when none exists yet or when its accuracy radius is smaller. Example:
        // with a last fix of 80 m, a 30 m fix is accepted and a 120 m fix is ignored. Each
        // accepted fix starts a new search, and its onPreExecute dismisses any dialog still
        // showing.
        if(lastLocation == null || location.getAccuracy() < lastLocation.getAccuracy()) {
            lastLocation = location;
            new LoadPlacesTask().execute("");

            // Once a fix is accurate to under 50 m, further updates are removed. In the example
            // above, the 30 m fix stops them.
            if(lastLocation.getAccuracy() < 50) {
                LocationServices.FusedLocationApi.removeLocationUpdates(apiClient, this);
            }
        }
    }

    /**
     * Does nothing unless the client is connected. It reuses a last known fix through
     * onLocationChanged. Otherwise it subscribes to high-accuracy updates every 30 s, no more
     * often than every 5 s.
     */
    private void requestLocation() {
        if (apiClient.isConnected()) {
            Location lastKnownLocation = LocationServices.FusedLocationApi.getLastLocation(apiClient);
            //if we have the last location, use it
            if(lastKnownLocation != null) {
                onLocationChanged(lastKnownLocation);
            }
            else {
                LocationRequest locationRequest = new LocationRequest();
                locationRequest.setInterval(30000); // Update location every half minute
                locationRequest.setFastestInterval(5000);
                locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
                LocationServices.FusedLocationApi.requestLocationUpdates(apiClient, locationRequest, this);

                // A single-thread scheduler removes the updates after 60 s. Calling shutdown right
                // after scheduling still lets this delayed removal run, because a
                // ScheduledThreadPoolExecutor by default executes delayed tasks already queued at
                // shutdown; the thread then ends.
                ScheduledExecutorService scheduler = Executors.newScheduledThreadPool(1);
                scheduler.schedule(new Runnable() {
                    @Override
                    public void run() {
                        LocationServices.FusedLocationApi.removeLocationUpdates(apiClient, MosqueRecyclerList.this);
                    }
                }, 60000, TimeUnit.MILLISECONDS); // Stop updates after 1 minute
                scheduler.shutdown();
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Only request code 2 is handled, and only the first grant result is checked. If
        // permission is denied, nothing further happens.
        if(requestCode == 2) {
            // This request has been completed (following a prompt to the user).
            // Either the request was granted and we should start the location
            // updates, or we should simply move on.
            if(grantResults != null && grantResults.length > 0) {
                if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // Permission granted by user - request the location.
                    requestLocation();
                }
            }
        }
    }

}
