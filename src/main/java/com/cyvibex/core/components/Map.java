/*
 * Draws map content from JSON on a Google map held by a SupportMapFragment: items become red
 * markers, tracks become geodesic polylines, and the camera is fitted to them. Items and tracks
 * come from the content's own data plus any referenced map contents listed in externalDataSources.
 * Once the map arrives asynchronously, init installs click listeners, prepare sets location and UI
 * options and an initial camera, and update redraws everything. prepare must run before update
 * because it creates the marker-to-item table that update fills and the listeners read. The
 * hosting fragment forwards lifecycle calls through destroy, lowMemory, resume and saveCamera.
 */
package com.cyvibex.core.components;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationManager;
import android.os.Build;
import android.provider.Settings;
import android.util.Log;

import androidx.core.content.ContextCompat;

import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PolylineOptions;
import com.cyvibex.core.R;
import com.cyvibex.core.fragments.AppFragment;
import com.cyvibex.core.model.ContentCondition;
import com.cyvibex.core.model.Tools;
import com.cyvibex.core.tools.Color;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class Map {
    /* attributes */
    private JSONObject mData;
    private JSONArray mItems;
    private JSONArray mTracks;
    /**
     * Set to true by initWithData to make the map a fixed preview: zoom buttons on, all gestures
     * off, the my-location button hidden, and a fallback camera zoom of 10 instead of 12.
     */
    private Boolean mLayoutControls = false;
    /**
     * Set only inside the getMapAsync callback, once a map has been delivered.
     */
    private Boolean mInitialized = false;
    private GoogleMap mMap;
    /**
     * Camera stored by saveCamera. When it is set, prepare restores it instead of centring on the
     * last known location.
     */
    private CameraPosition mCamera;
    private CameraUpdate mPendingCameraUpdate;
    private SupportMapFragment mMapView;
    private Context mContext;
    private AppFragment mAppFragment;
    /**
     * Maps each drawn marker back to its item JSON so the click listeners can read its title, msg
     * and link.
     */
    private java.util.Map<Marker, JSONObject> mMapMarkers;

    /**
     * Leaves the map unloaded. initWithData must be called afterwards to load data and request the
     * map.
     */
    public Map(Context context, SupportMapFragment mapView, AppFragment appFragment) {
        mContext = context;
        mMapView = mapView;
        mAppFragment = appFragment;
    }

    public Map(Context context, SupportMapFragment mapView, JSONObject jsonData, AppFragment appFragment) {
        mContext = context;
        mMapView = mapView;
        mAppFragment = appFragment;
        mData = jsonData;
        // Items and tracks here pass through ContentCondition's visibility filter. A missing items
        // key gives an empty array.
        mItems = mData.has("items") ? ContentCondition.getInstance(mAppFragment.getActivity().getApplicationContext()).filterItemsByVisibility( mData.optJSONArray("items") ) : new JSONArray();
        mTracks = ContentCondition.getInstance(mAppFragment.getActivity().getApplicationContext()).filterItemsByVisibility(mData.optJSONArray("tracks"));
        // External sources are appended after the filter has run, so their items and tracks are
        // added unfiltered.
        getExternalSources(mData.optJSONArray("externalDataSources"));
        init();
    }

    /* functions */
    private boolean checkLocationPermission() {
        // A location mode that is off counts as no permission.
        int locationMode = Settings.Secure.LOCATION_MODE_OFF;
        int currentapiVersion = Build.VERSION.SDK_INT;

        // If the setting cannot be read, location is treated as unavailable.
        try {
            locationMode = Settings.Secure.getInt(mContext.getContentResolver(), Settings.Secure.LOCATION_MODE);
        } catch (Settings.SettingNotFoundException e) {
            return false;
        }

        // Above API 23 the Context check is used. Otherwise ContextCompat.checkSelfPermission is used with the same three
        // conditions.
        if (currentapiVersion > Build.VERSION_CODES.M){
            return ((mContext.checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION)== PackageManager.PERMISSION_GRANTED) &&
                    (mContext.checkSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION)== PackageManager.PERMISSION_GRANTED) &&
                    (locationMode != Settings.Secure.LOCATION_MODE_OFF));
        }else{
            return (( ContextCompat.checkSelfPermission(mContext, Manifest.permission.ACCESS_FINE_LOCATION)== PackageManager.PERMISSION_GRANTED) &&
                    ( ContextCompat.checkSelfPermission(mContext, Manifest.permission.ACCESS_COARSE_LOCATION)== PackageManager.PERMISSION_GRANTED) &&
                    (locationMode != Settings.Secure.LOCATION_MODE_OFF));
        }
    }

    /**
     * Looks up each id through the app's content. Every content whose kind is "mp" has its data's
     * items and tracks appended to mItems and mTracks. Other kinds are logged and skipped, ids
     * with no content are ignored, and a null array does nothing.
     */
    private void getExternalSources( JSONArray externalDataSourcesArray ) {
        if( externalDataSourcesArray != null ) {
            for (int dataSource = 0; dataSource < externalDataSourcesArray.length(); dataSource++) {
                JSONObject externalSource = mAppFragment.getApp().getContent((String) externalDataSourcesArray.opt(dataSource), false);
                if (externalSource != null) {

                    if (externalSource.optString("kind").equals("mp")) {
                        JSONObject externalSourceData = externalSource.optJSONObject("data");

                        if (externalSourceData.has("items")) {
                            if (mItems == null) {
                                mItems = new JSONArray();
                            }

                            JSONArray sourceItems = externalSourceData.optJSONArray("items");
                            for (int i = 0; i < sourceItems.length(); i++) {
                                this.mItems.put(sourceItems.opt(i));
                            }
                        }

                        if (externalSourceData.has("tracks")) {
                            // mTracks can still be null here, for example after initWithData with
                            // no tracks key, so the first external track list creates it.
                            if (mTracks == null) {
                                mTracks = new JSONArray();
                            }

                            JSONArray sourceTracks = externalSourceData.optJSONArray("tracks");
                            for (int i = 0; i < sourceTracks.length(); i++) {
                                this.mTracks.put(sourceTracks.opt(i));
                            }
                        }

                    } else {
                        Log.e("ERROR", String.format("Trying to get external datasource from %s that is not a map: %s", this.mData.optString("contentId"), externalSource.optString("contentId")));
                    }
                }
            }
        }
    }

    /**
     * Requests the map asynchronously. The callback wires the listeners and then runs prepare and
     * update, which do nothing if no map was delivered.
     */
    private void init() {
        if( !mInitialized ) {
            mMapView.getMapAsync(googleMap -> {
                mMap = googleMap;
                if (mMap!= null) {
                    mInitialized = true;

                    // Returning true consumes the tap, so a marker with only a link opens that
                    // content directly and shows no info window. Otherwise the default handling
                    // shows the title and snippet.
                    mMap.setOnMarkerClickListener(marker -> {
                        JSONObject mapData = mMapMarkers.get(marker);
                        String markerTitle = Tools.clearString(mapData.optString("title"));
                        String markerText = Tools.clearString(mapData.optString("msg"));
                        String markerLink = Tools.clearString(mapData.optString("link"));

                        if (markerTitle.isEmpty() && markerText.isEmpty() && !markerLink.isEmpty()) {
                            mAppFragment.goToContent(markerLink);
                            return true;
                        } else {
                            return false;
                        }
                    });

                    // Tapping the shown info window follows the item's link, if it has one.
                    mMap.setOnInfoWindowClickListener(marker -> {
                        JSONObject markerDataSource = mMapMarkers.get(marker);
                        String markerLink = Tools.clearString(markerDataSource.optString("link"));
                        if (!markerLink.isEmpty()) {
                            mAppFragment.goToContent(markerLink);
                        }
                    });
                }
                prepare();
                update();
            } );
        }
    }

    /**
     * After this call prepare, update and resume do nothing, because each of them checks for a
     * map.
     */
    public void destroy(){
        if (mMapView != null) mMapView.onDestroy();
        if (mMap != null) mMap = null;
    }

    public int getMapType(){
        return mMap.getMapType();
    }

    /**
     * Loads data into a map built with the three-argument constructor and marks it as a fixed
     * preview. Unlike the four-argument constructor, it does not pass items and tracks through the
     * visibility filter.
     */
    public void initWithData( JSONObject jsonData, AppFragment appFragment ) {
        mLayoutControls = true;
        mData = jsonData;
        mAppFragment = appFragment;
        mItems = mData.has("items") ? mData.optJSONArray("items") : new JSONArray();
        mTracks = mData.optJSONArray("tracks");
        getExternalSources(mData.optJSONArray("externalDataSources"));
        init();
    }

    public void lowMemory() {
        if (mMapView != null) mMapView.onLowMemory();
    }

    /**
     * Resets the marker table, turns on the my-location layer when location is allowed, applies
     * the UI mode, and places the camera at the saved position or, if there is none, at the last
     * known location.
     */
    public void prepare() {
        if (mMap != null) {
            mMapMarkers = new HashMap<Marker, JSONObject>();

            if (this.checkLocationPermission()){
                mMap.setMyLocationEnabled(true);
            }

            if (mLayoutControls) {
                mMap.getUiSettings().setZoomControlsEnabled(true);
                mMap.getUiSettings().setAllGesturesEnabled(false);
                mMap.getUiSettings().setMyLocationButtonEnabled(false);
            } else {
                // In interactive mode the my-location button appears only when location is
                // allowed.
                if (this.checkLocationPermission()) mMap.getUiSettings().setMyLocationButtonEnabled(true);
            }

            if( mCamera != null ) {
                mMap.moveCamera(CameraUpdateFactory.newCameraPosition(mCamera));
            } else {
                Criteria criteria = new Criteria();
                String provider = null;
                LocationManager locationManager = (LocationManager) mContext.getSystemService(Context.LOCATION_SERVICE);
                // With enabledOnly set to true, getBestProvider returns only an enabled provider,
                // so null means there is no usable source and the error dialog is shown.
                if (locationManager != null)
                    provider = locationManager.getBestProvider(criteria, true);

                if (provider == null) {
                    new AlertDialog.Builder(mContext)
                            .setTitle(R.string.dialog_error_title)
                            .setMessage(R.string.dialog_error_gps)
                            .setPositiveButton(android.R.string.yes, (dialog, which) -> dialog.dismiss())
                            .show();
                    return;
                }
                if (!this.checkLocationPermission()) {
                    return;
                }

                Location location = locationManager.getLastKnownLocation(provider);
                // A location at exactly 0 latitude or longitude counts as none and leaves the camera.
                if ((location != null) && (location.getLatitude()!=0) && (location.getLongitude()!=0) ) {
                    double latitude = location.getLatitude();
                    double longitude = location.getLongitude();

                    LatLng latLng = new LatLng(latitude, longitude);
                    // Uses zoom 10 in preview mode and 12 otherwise, tilted 45 degrees and facing
                    // north.
                    mMap.moveCamera(CameraUpdateFactory.newCameraPosition(new CameraPosition(latLng, mLayoutControls ? 10f : 12f, 45f, 0f)));
                }
            }
        }
    }

    /**
     * Resumes the fragment and redraws, but only once the map exists.
     */
    public void resume() {
        if (mMap != null && mMapView != null) {
            mMapView.onResume();
            update();
        }
    }

    /**
     * Stores the current camera so that the next prepare restores it.
     */
    public void saveCamera() {
        if (mMap != null) {
            mCamera = mMap.getCameraPosition();
        }
    }

    public void setMapType(int mapTypeId) {
        mMap.setMapType(mapTypeId);
    }

    /**
     * Clears the map, redraws all markers and tracks, animates the camera to fit them and then
     * applies the map type.
     */
    public void update() {
        if (mMap != null) {
            mMap.clear();
            // The extremes start at the int limits so the first coordinate replaces both. For
            // items at (41, 2) and (42, 3) they end as latitude 41 to 42 and longitude 2 to 3.
            double maxLatitude = Integer.MIN_VALUE;
            double minLatitude =  Integer.MAX_VALUE;
            double maxLongitude = Integer.MIN_VALUE;
            double minLongitude =  Integer.MAX_VALUE;

            for (int i = 0; i < this.mItems.length(); i++) {
                JSONObject item = this.mItems.optJSONObject(i);
                // An item without geolocation throws inside this try and is logged and skipped, so
                // one bad item does not stop the rest.
                try {

                    JSONObject geolocation = item.optJSONObject("geolocation");
                    LatLng location = new LatLng(geolocation.optDouble("lat"), geolocation.optDouble("lon"));

                    // create marker
                    MarkerOptions marker = new MarkerOptions().position(location);

                    String itemTitle = Tools.clearString(item.optString("title"));
                    if (!itemTitle.isEmpty()) {
                        marker.title(itemTitle);
                    }

                    String itemDescription = Tools.clearString(item.optString("msg"));
                    if (!itemDescription.isEmpty()) {
                        marker.snippet(itemDescription);
                    }

                    marker.icon(BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_RED));

                    // adding marker
                    Marker googleMapMarker = mMap.addMarker(marker);
                    mMapMarkers.put(googleMapMarker, item);


                    // save max and min coordinates
                    maxLatitude = Math.max(location.latitude, maxLatitude);
                    minLatitude = Math.min(location.latitude, minLatitude);
                    maxLongitude = Math.max(location.longitude, maxLongitude);
                    minLongitude = Math.min(location.longitude, minLongitude);
                } catch (Exception e) {
                    Log.e("ERROR", "Error on load map marker: " + e.getLocalizedMessage() );
                }
            }

            if (mTracks != null) {
                for (int i = 0; i < mTracks.length(); i++) {
                    JSONObject track = mTracks.optJSONObject(i);
                    ArrayList<LatLng> points = new ArrayList<LatLng>();
                    // Each point is a [latitude, longitude] array.
                    JSONArray trackPoints = track.optJSONArray("points");

                    for (int np = 0; np < trackPoints.length(); np++) {
                        JSONArray pointCoords = trackPoints.optJSONArray(np);
                        LatLng point = new LatLng(pointCoords.optDouble(0), pointCoords.optDouble(1));
                        points.add(point);

                        maxLatitude = Math.max(point.latitude, maxLatitude);
                        minLatitude = Math.min(point.latitude, minLatitude);
                        maxLongitude = Math.max(point.longitude, maxLongitude);
                        minLongitude = Math.min(point.longitude, minLongitude);
                    }

                    // settings
                    float trackWidth;
                    int trackColor;

                    // track line width setting
                    trackWidth = track.optInt("lineWidth", 3) * mContext.getResources().getDisplayMetrics().density;

                    // track line color setting
                    if ( track.optString("color", null) != null ) {
                        trackColor = Color.iOSAlphaColor(track.optString("color", "#000000"));
                    } else {
                        trackColor = mAppFragment.getApp().getTheme().getColorForTrack(i);
                    }

                    // draw path
                    mMap.addPolyline(new PolylineOptions()
                            .geodesic(true)
                            .width(trackWidth)
                            .color(trackColor)
                            .addAll(points));

                }
            }

            LatLngBounds.Builder builder = new LatLngBounds.Builder();
            builder.include(new LatLng(maxLatitude, maxLongitude));
            builder.include(new LatLng(minLatitude, minLongitude));
            LatLngBounds bounds = builder.build();

            // If building or animating the update throws, it stays in mPendingCameraUpdate and is
            // applied from the map-loaded callback instead.
            try {
                // A single item is centred at zoom 17, even if tracks reach further. Otherwise the
                // view fits the bounds with 50 pixels of padding, and either move is animated over
                // 600 ms.
                if (mItems.length() == 1) {
                    JSONObject geoLocation = mItems.optJSONObject(0).optJSONObject("geolocation");
                    LatLng latLng = new LatLng(geoLocation.optDouble("lat"), geoLocation.optDouble("lon"));
                    mPendingCameraUpdate = CameraUpdateFactory.newLatLngZoom(latLng, 17f);
                } else {
                    mPendingCameraUpdate = CameraUpdateFactory.newLatLngBounds(bounds, 50);
                }
                mMap.animateCamera(mPendingCameraUpdate, 600, null);
                mPendingCameraUpdate = null;
            } catch (Exception e) {
                // deleguem en el camera update quan s'hagi creat el mapa
                mMap.setOnMapLoadedCallback(() -> {
                    if (mPendingCameraUpdate != null) {
                        mMap.animateCamera(mPendingCameraUpdate, 600, null);
                        mPendingCameraUpdate = null;
                    }
                });
            }

            // "sa" selects satellite and "hy" hybrid. Any other or missing value gives the normal
            // map.
            switch (mData.optString("mapType", "")) {
                case "sa":
                    mMap.setMapType(GoogleMap.MAP_TYPE_SATELLITE);
                    break;

                case "hy":
                    mMap.setMapType(GoogleMap.MAP_TYPE_HYBRID);
                    break;

                default:
                    mMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);
                    break;
            }
        }
    }
}
