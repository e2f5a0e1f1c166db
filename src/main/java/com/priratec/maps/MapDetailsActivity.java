/*
 * Shows one place passed in as JSON. It titles the screen with the place's name and vicinity,
 * drops a marker on a map zoomed to it, and then fetches fuller details from the Places API to
 * fill the address, vicinity, link and attribution views. onCreate sets up the toolbar, ads and
 * map, then starts LoadPlaceDetailsTask. The task's doInBackground stores the response in the
 * static placeDetails field, which onPostExecute reads on the UI thread, and a loading dialog
 * covers the wait on both outcomes. An interstitial ad is loaded on one opening and shown on the
 * next through static state shared by all instances.
 */
package com.priratec.maps;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.priratec.analytics.AnalyticsTracker;
import com.priratec.ksa.saudiarabiaprayertimings.R;
import com.priratec.util.AppState;

import retrofit.RestAdapter;
import retrofit.RetrofitError;

public class MapDetailsActivity extends android.support.v7.app.AppCompatActivity {

    /**
     * Static so that an ad loaded during one opening of this screen is still available to show
     * during the next opening.
     */
    private static InterstitialAd interstitialAd;
    /**
     * Counts openings across instances. Because it starts at 1, the load branch runs first, so
     * only the second, fourth and later even openings try to show an ad.
     */
    private static int interstitalCount = 1;
    TextView addressView;
    TextView vicinityView;
    TextView urlView;
    TextView attributionView;
    Place place;
    GoogleMap map;
    /**
     * Filled by the background task and read in onPostExecute. Because it is static, every
     * instance of this screen shares it, and it keeps the last response until a new one replaces
     * it.
     */
    public static PlaceDetailsResponse placeDetails;
    private AdView adView;
    private Toolbar toolbar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_map_details);


        toolbar = findViewById(R.id.tool_bar);
        setSupportActionBar(toolbar);
        // The navigation icon acts as a back button by delegating to onBackPressed.
        toolbar.setNavigationIcon(getResources().getDrawable(R.drawable.ic_menu_back_white));
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

        AnalyticsTracker.sendScreenView(R.string.screen_mosquedetails);

        adView = findViewById(R.id.adView);
        // The banner is visible only while it has an ad: it is hidden when loading fails and shown
        // when loading succeeds.
        adView.setAdListener(new AdListener() {
            @Override
            public void onAdFailedToLoad(int errorCode) {
                adView.setVisibility(View.GONE);
                super.onAdFailedToLoad(errorCode);
            }

            @Override
            public void onAdLoaded() {
                adView.setVisibility(View.VISIBLE);
                super.onAdLoaded();
            }
        });
        adView.loadAd(AppState.createAdRequest());

        // Trace: the first opening sees 1, loads a fresh ad and leaves the counter at 2. The
        // second sees 2, shows that ad if it has loaded (otherwise it tells AppState), resets to
        // 0, and the increment brings the counter to 1. The third loads again.
        if (interstitalCount == 2) {
            if (interstitialAd.isLoaded()) {
                interstitialAd.show();
            } else {
                AppState.onInterstitialUnavailable();
            }
            interstitalCount = 0;
        } else {
            interstitialAd = new InterstitialAd(this);
            interstitialAd.setAdUnitId(getString(R.string.interstitial_id));
            interstitialAd.loadAd(AppState.createAdRequest());
        }
        interstitalCount++;



        // The caller must pass the place as JSON under the extra key map_result, and both the
        // title and the map marker read from this place.
        Bundle extras = getIntent().getExtras();
        place = Place.fromJson(extras.getString("map_result"));

        setTitle(place.getName() + " - " + place.getVicinity());
        addressView = findViewById(R.id.address);
        vicinityView = findViewById(R.id.vicinity);
        urlView = findViewById(R.id.url);
        attributionView = findViewById(R.id.attribution);

        // Getting Google Play availability status
        int status = GooglePlayServicesUtil.isGooglePlayServicesAvailable(getBaseContext());

        // Showing status
        if (status != ConnectionResult.SUCCESS) { // Google Play Services are not available

            // Request code for the Play Services error dialog. On this path the map is never set
            // up, but the details lookup below still starts.
            int requestCode = 10;
            Dialog dialog = GooglePlayServicesUtil.getErrorDialog(status, this, requestCode);
            dialog.show();

        } else { // Google Play Services are available

            MapFragment mapFragment = (MapFragment) getFragmentManager()
                    .findFragmentById(R.id.map);
            // The map arrives asynchronously. The marker is placed at the same coordinates as the
            // place, titled "name : vicinity", and its info window is opened at once.
            mapFragment.getMapAsync(new OnMapReadyCallback() {
                @Override
                public void onMapReady(GoogleMap googleMap) {
                    MapDetailsActivity.this.map = googleMap;
                    MapDetailsActivity.this.map.setMyLocationEnabled(true);
                    MarkerOptions markerOptions = new MarkerOptions();
                    double lat = place.getGeometry().getLocation().getLat();
                    double lng = place.getGeometry().getLocation().getLng();
                    String name = place.getName();
                    String vicinity = place.getVicinity();

                    LatLng latLng = new LatLng(lat, lng);
                    markerOptions.position(latLng);
                    markerOptions.title(name + " : " + vicinity);
                    // adding marker
                    Marker marker = map.addMarker(markerOptions);
                    // Centres the camera on the place at zoom level 18 without animation.
                    CameraUpdate cameraUpdate = CameraUpdateFactory.newLatLngZoom(latLng, 18);
                    map.moveCamera(cameraUpdate);
                    map.getUiSettings().setMapToolbarEnabled(true);
                    marker.showInfoWindow();

                    map.getUiSettings().setMyLocationButtonEnabled(true);
                }
            });
        }

        // Starts the details lookup whatever the Play Services status is. doInBackground never
        // reads the empty string argument.
        new LoadPlaceDetailsTask().execute("");
    }

    /**
     * Fetches place details off the UI thread behind a progress dialog. doInBackground returns
     * null on a Retrofit error and a non-null marker string on success, and onPostExecute branches
     * on that result.
     */
    private final class LoadPlaceDetailsTask extends AsyncTask {
        ProgressDialog progressDialog;
        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            progressDialog = new ProgressDialog(
                    MapDetailsActivity.this);
            progressDialog.setMessage(getString(R.string.loading));
            progressDialog.show();
        }

        @Override
        public void onProgressUpdate(Object... values) {

        }



        @Override
        public void onPostExecute(Object result) {

            // placeDetails is set in doInBackground, which always completes before onPostExecute
            // runs; a failed request gives no result and only a message.
            if (result == null) {
                Toast.makeText(MapDetailsActivity.this, "No Internet connection. Please connect to the internet.", Toast.LENGTH_SHORT).show();
                // The dialog is dismissed only while the activity is not finishing, so a window
                // that is being torn down is never touched.
                if (!isFinishing()) {
                    progressDialog.dismiss();
                }
                return;
            }
            Log.d("Maps", placeDetails.toString());

            addressView.setText(placeDetails.getResult().getFormattedAddress());
            vicinityView.setText(placeDetails.getResult().getVicinity());
            urlView.setText(placeDetails.getResult().getUrl());
            // The attribution view is filled and shown only when the response lists at least one
            // attribution. Otherwise it stays as the layout sets it.
            if(placeDetails.getHtmlAttributions().size() > 0)
            {
                // The attributions are joined with spaces and rendered as HTML.
                Spanned attribution = Html.fromHtml(TextUtils.join(" ", placeDetails.getHtmlAttributions()));
                attributionView.setText(attribution);
                attributionView.setVisibility(View.VISIBLE);
            }
            // Tapping the link parses whatever text the URL view holds, which is the place's URL
            // from the response, and opens it with an ACTION_VIEW intent.
            urlView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse(urlView.getText().toString()));
                    startActivity(intent);
                }
            });

            // Guarded and wrapped in a try, so a dialog that is already gone or an activity that
            // is finishing does not crash the screen. Any exception is only printed.
            if (progressDialog != null && progressDialog.isShowing() && ! isFinishing()) {
                try {
                    progressDialog.dismiss();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        @Override
        protected Object doInBackground(Object[] params) {

            // Builds a Retrofit adapter for the configured Maps API base URL. The service call
            // below returns its value directly and blocks, which is why it runs in doInBackground.
            RestAdapter retrofit = new RestAdapter.Builder()
                    .setEndpoint(AppState.getMapsApiUrl())
                    .build();

            PlaceDetailsApiService service = retrofit.create(PlaceDetailsApiService.class);

            try {
                // Requests details for this place's id, using the API key from resources and the
                // language en.
                placeDetails = service.GetPlaceDetails(getString(R.string.maps_api), place.getPlaceId(), "en");
            } catch (RetrofitError e) {
                e.printStackTrace();
                return null;
            }

            return "Executed";
        }
    }

}
