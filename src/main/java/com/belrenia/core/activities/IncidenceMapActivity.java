/*
 * Lets the user pick a point on a map and hands it back to the launching activity. onCreate sets
 * up the toolbar and tints the sight image with the server's main color, then starts Maps SDK
 * initialization with this activity as the callback. onMapsSdkInitialized reads the starting
 * coordinates from the intent, fetches the map asynchronously and centers the camera there, or on
 * the preference defaults. From then on the fields follow the camera target. The set-location
 * action checks that point with Tools.checkRadiusLocation and, if it passes, returns it with
 * RESULT_OK.
 */
package com.belrenia.core.activities;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.belrenia.core.R;
import com.belrenia.core.model.Defaults;
import com.belrenia.core.model.Preferences;
import com.belrenia.core.model.Server;
import com.belrenia.core.model.Theme;
import com.belrenia.core.model.tools.Tools;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.MapsInitializer;
import com.google.android.gms.maps.OnMapsSdkInitializedCallback;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;

import hooks.ActivityHooks;

public class IncidenceMapActivity extends AppCompatActivity implements OnMapsSdkInitializedCallback {
    /**
     * These extra keys are used both to read the starting point from the launching intent and to
     * write the chosen point into the result intent.
     */
    public static final String CURRENT_LATITUDE = "CURRENT_LATITUDE";
    public static final String CURRENT_LONGITUDE = "CURRENT_LONGITUDE";
    private Double mLatitude;
    /**
     * The chained assignment starts both fields at 0.0. A zero coordinate is later read as "not
     * given" and replaced by a preference default.
     */
    private Double mLongitude = mLatitude = 0.0;
    private GoogleMap mMap;
    private MapFragment mMapView;

    /**
     * Below API 23 (M), permissions are granted at install time, so the method returns true
     * without a runtime check.
     */
    private boolean checkLocationPermission() {
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.M || checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) ==  PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Does nothing until the permission is granted and the map exists. It is called from both the
     * map callback and the permission result, so whichever of the two comes last turns the
     * controls on. It shows the my-location layer but hides the built-in location button and zoom
     * controls.
     */
    private void enableLocationControls() {
        if(checkLocationPermission() && mMap != null) {
            mMap.setMyLocationEnabled(true);
            mMap.getUiSettings().setMyLocationButtonEnabled(false);
            mMap.getUiSettings().setZoomControlsEnabled(false);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        ActivityHooks.attach(this);

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_map);

        // Set up the toolbar.
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        Theme.configureActivity(this, toolbar);
        ImageView imageViewSight = findViewById(R.id.imageViewSight);
        imageViewSight.setColorFilter(Server.getInstance().getConfig().getMainColor());

        // Map setup continues in onMapsSdkInitialized once the SDK reports back. The renderer
        // argument it receives is not used.
        MapsInitializer.initialize(this.getApplicationContext(), MapsInitializer.Renderer.LATEST, this);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.map, menu);
        return true;
    }

    @Override
    public void onMapsSdkInitialized(MapsInitializer.Renderer renderer) {
        // A missing extra also yields 0, the same value as an explicit zero coordinate.
        mLatitude = getIntent().getDoubleExtra(CURRENT_LATITUDE, 0);
        mLongitude = getIntent().getDoubleExtra(CURRENT_LONGITUDE, 0);

        mMapView = (MapFragment)this.getFragmentManager().findFragmentById(R.id.map);
        // Only asks for the map while none is held, so a repeated callback does not register a
        // second map listener.
        if (mMap == null) {
            mMapView.getMapAsync(googleMap -> {
                mMap = googleMap;

                enableLocationControls();

                Defaults defaults = Preferences.getInstance().getDefaults();
                // Each coordinate falls back on its own. For example, a latitude of 40.4 with a
                // longitude of 0 centers the camera at 40.4 and the default longitude, at zoom 14.
                Double latitude = mLatitude != 0 ? mLatitude : defaults.getLocationLatitude();
                Double longitude = mLongitude != 0 ? mLongitude : defaults.getLocationLongitude();

                mMap.animateCamera(CameraUpdateFactory.newCameraPosition(new CameraPosition.Builder().target(new LatLng(latitude, longitude)).zoom(14).build()));
                // Keeps mLatitude and mLongitude in step with the camera center, so the returned
                // point is where the user panned to, not the starting point.
                mMap.setOnCameraChangeListener(cameraPosition -> {
                    mLatitude = mMap.getCameraPosition().target.latitude;
                    mLongitude = mMap.getCameraPosition().target.longitude;
                });
            });
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if(item.getItemId() == R.id.action_set_location) {
            // If the check fails, the method falls through to super and the activity stays open.
            // If the map never loaded, the values are still those read from the intent, or 0.0 if
            // the SDK never reported back.
            if(Tools.checkRadiusLocation(mLatitude, mLongitude, this)) {
                Intent returnIntent = new Intent();
                returnIntent.putExtra(CURRENT_LATITUDE, mLatitude);
                returnIntent.putExtra(CURRENT_LONGITUDE, mLongitude);
                setResult(RESULT_OK, returnIntent);
                finish();

                return true;
            }
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        // The requestCode is not checked. Any request whose first result is granted enables the
        // controls; an interrupted request has no results.
        if(grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) enableLocationControls();
    }
}
