/*
 * Shows the last search result as markers on a Google map and a panel with details of the tapped
 * marker's app. The map arrives asynchronously in onCreateView. Once it is ready, onViewCreated
 * runs again to set up location and the camera, the marker and map click listeners are installed,
 * and update() draws the markers. mMapMarkers links each marker to its App so a tap can fill the
 * panel, and mCurrentInfoWindowApp is shared by that listener and onClick, which opens the app's
 * menu or broadcasts its selection. The camera is saved when the view is destroyed and restored
 * when a new view is created.
 */
package com.cyvibex.app;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.MapsInitializer;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.cyvibex.core.helper.AppUI;
import com.cyvibex.core.model.App;
import com.cyvibex.core.model.Server;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SearchMapFragment extends Fragment implements  View.OnClickListener {

    // Class
    private MapView mMapView;
    /**
     * Set by the getMapAsync callback and cleared in onDestroyView.
     */
    private GoogleMap mMap;
    /**
     * Camera saved in onDestroyView; when set, onViewCreated restores it instead of moving to the
     * user's location.
     */
    private CameraPosition mCamera;
    /**
     * Maps each marker on the map to its App. It is recreated in onViewCreated and cleared
     * together with the map in update, so it holds only the markers now drawn.
     */
    private Map<Marker,App> mMapMarkers;
    private TextView mTextViewNoResults;
    /**
     * Bounds update kept when animateCamera throws, so the camera change listener can apply it
     * later; null when nothing is waiting.
     */
    private CameraUpdate mPendingCameraUpdate;


    // Info Window
    private App mCurrentInfoWindowApp = null;
    /**
     * Panel for the app in mCurrentInfoWindowApp, shown by a marker tap and hidden, with that
     * field cleared, by a tap on the map.
     */
    private View mViewInfoWindow;
    private TextView mTextViewInfoWindow;
    private TextView mTextViewDistanceInfoWindow;
    private ImageView mImageViewInfoWindow;
    private ImageButton mImageButtonInfoWindow;

    // Menu
    private Menu mMenu;

    public SearchMapFragment() {
        // Required empty public constructor
    }

    /**
     * Below Android 6.0 permissions are granted at install, so only newer releases check fine
     * location at run time.
     */
    private boolean checkLocationPermission(){
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return true;
        } else {
            return (getActivity().checkSelfPermission(android.Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED );
        }
    }

    /**
     * Moves the camera to the last known location of the best enabled fine-accuracy provider.
     * Without location permission it does nothing.
     */
    private void moveMapToUserPosition(){
        // Validate permissions
        if ( checkLocationPermission() ) {
            // Get the user location
            Criteria criteria = new Criteria();
            criteria.setAccuracy( Criteria.ACCURACY_FINE );
            LocationManager lm = (LocationManager) getActivity().getSystemService(Context.LOCATION_SERVICE);
            // Passing true limits the choice to enabled providers, so null means no suitable
            // provider is on, and the user is told with a dialog.
            String provider = lm.getBestProvider(criteria, true);
            if (provider==null){
                new AlertDialog.Builder(getActivity())
                        .setTitle(R.string.title_location_not_found)
                        .setMessage(R.string.text_location_not_found)
                        .setPositiveButton(android.R.string.ok, (dialog, which) -> {
                        })
                        .show();
            } else {
                Location location = lm.getLastKnownLocation(provider);
                // Without a cached fix the camera stays where it is; no new fix is requested. A fix
                // at exactly 0 counts as none.
                if (location != null && location.getLatitude() != 0 && location.getLongitude() != 0 ) {
                    // Latitude and longitude of the current location
                    double latitude = location.getLatitude();
                    double longitude = location.getLongitude();
                    // Create and set position and zoom
                    LatLng position = new LatLng( latitude, longitude );
                    // Zoom 16, tilt 45 degrees, bearing 0 (north up); moveCamera jumps there
                    // without animation.
                    mMap.moveCamera(CameraUpdateFactory.newCameraPosition(new CameraPosition(position, 16, 45, 0)));
                }
            }
        }
    }

    @Override
    public void onClick(View view) {
        // The panel's menu button is the only ImageButton wired to this listener; the other source
        // is the panel itself.
        if ( view instanceof ImageButton) {
            PopupMenu popupMenu = new PopupMenu(getActivity(), view);
            popupMenu.inflate(R.menu.app);
            AppUI.configureMenu(popupMenu.getMenu(), mCurrentInfoWindowApp);
            // Kept in a field so the item listener hands the same menu to AppUI.
            mMenu = popupMenu.getMenu();
            popupMenu.setOnMenuItemClickListener(item -> {
                // Acts on the app whose panel is showing when the item is picked, with that app's
                // default content id.
                return AppUI.onOptionsItemSelected(getActivity(), mMenu, item, mCurrentInfoWindowApp, mCurrentInfoWindowApp.getDefaultContentId(), null);
            });
            popupMenu.show();
        } else {
            // Open App
            Intent i = new Intent(ListAppFragmentBase.APP_SELECTED);
            // Any other click comes from the panel, and the public id of its app is broadcast as
            // an app selection.
            i.putExtra(ListAppFragmentBase.APP_SELECTED_PUBLIC_ID, mCurrentInfoWindowApp.getPublicId());
            // sendBroadcastSync runs the matching receivers before returning, so the selection is
            // handled within this click.
            LocalBroadcastManager.getInstance(getActivity()).sendBroadcastSync(i);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View view = inflater.inflate(R.layout.fragment_search_map, container, false);
        // <Layout> Info Window
        mTextViewInfoWindow = view.findViewById(R.id.textview_title_info_window);
        mTextViewDistanceInfoWindow = view.findViewById(R.id.textview_distance_info_window);
        mTextViewNoResults = view.findViewById(R.id.textview_no_results);
        mImageViewInfoWindow = view.findViewById(R.id.imageview_avatar_info_window);
        mViewInfoWindow = view.findViewById(R.id.background_view_info_window);
        // Looked up inside the panel, so the button found is the panel's own menu button.
        mImageButtonInfoWindow = mViewInfoWindow.findViewById(R.id.imagebutton_menu);
        mImageButtonInfoWindow.setOnClickListener(this);
        mTextViewInfoWindow.setMaxLines(1);
        // Hidden until a marker is tapped.
        mViewInfoWindow.setVisibility(View.GONE);
        // Made clickable so a tap on the panel reaches onClick and opens the app.
        mViewInfoWindow.setClickable(true);
        mViewInfoWindow.setOnClickListener(this);
        // <Layout> MapView
        mMapView = view.findViewById(R.id.mapview);
        // Get the map
        try {
            // Any exception from initialization is swallowed and setup goes on.
            MapsInitializer.initialize(getActivity().getApplicationContext());
        } catch (Exception e) {

        }
        // The saved state is passed on so the MapView can restore its own state.
        mMapView.onCreate(savedInstanceState);
        // The map arrives asynchronously. Until then mMap is null and update() and onViewCreated
        // skip all map work, so both run here once the map is ready.
        mMapView.getMapAsync(googleMap -> {
            mMap = googleMap;
            if (mMap != null) {
                onViewCreated(view, savedInstanceState);
                // A marker tap fills the panel from the App mapped to that marker.
                mMap.setOnMarkerClickListener(marker -> {
                    // Get the app
                    mCurrentInfoWindowApp = mMapMarkers.get(marker);
                    // Update info window
                    mViewInfoWindow.setVisibility(View.VISIBLE);
                    mTextViewInfoWindow.setText(mCurrentInfoWindowApp.getTitle());
                    mTextViewDistanceInfoWindow.setText(mCurrentInfoWindowApp.getDistance());
                    if (!mCurrentInfoWindowApp.getImageUrl().isEmpty()) {
                        // The image URL is used as a format string with 320 and 60 as its
                        // arguments. The old image is cleared while loading, and the new one fades
                        // in over 100 ms.
                        ImageLoader.getInstance().displayImage(String.format(mCurrentInfoWindowApp.getImageUrl(), 320, 60), mImageViewInfoWindow,
                                new DisplayImageOptions.Builder()
                                        .cacheOnDisk(true)
                                        .cacheInMemory(true)
                                        .resetViewBeforeLoading(true)
                                        .displayer(new FadeInBitmapDisplayer(100))
                                        .build());
                    } else {
                        // The image of an app tapped before is dropped, and its load if it is still running.
                        ImageLoader.getInstance().cancelDisplayTask(mImageViewInfoWindow);
                        mImageViewInfoWindow.setImageDrawable(null);
                        mImageViewInfoWindow.setBackgroundColor(Color.WHITE);
                    }
                    // Change the color of the window
                    String logoAverageColor = mCurrentInfoWindowApp.getLogoAverageColor();
                    // An empty color leaves the panel with the background color of the previous
                    // tap.
                    if ( !logoAverageColor.isEmpty()) {
                        mViewInfoWindow.setBackgroundColor(Color.parseColor(logoAverageColor));
                    }
                    // Returning false keeps the map's default marker handling as well as the
                    // panel.
                    return false;
                });
                // A tap on empty map hides the panel and forgets its app.
                mMap.setOnMapClickListener(latLng -> {
                    mViewInfoWindow.setVisibility(View.GONE);
                    mCurrentInfoWindowApp = null;
                });
                // Markers are drawn now, because an update() that ran before the map was ready did
                // nothing.
                update();
            }
        });
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (mMap != null) {
            // Saved so onViewCreated of a recreated view puts the camera back where it was.
            mCamera = mMap.getCameraPosition();
        }
        // The MapView and its map go with the view; a recreated view makes new ones.
        mMapView.onDestroy();
        // Cleared so update() skips map work until a new map arrives.
        mMap = null;
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        // Forwarded because MapView must receive its host's lifecycle calls.
        mMapView.onLowMemory();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Forwarded to the MapView, as in onLowMemory.
        mMapView.onPause();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if ( checkLocationPermission() ) {
            // Runs after the user answers the request made in onViewCreated. On grant the location
            // layer is turned on. The move is tried either way and does nothing if permission was
            // refused.
            mMap.setMyLocationEnabled(true);
        }
        moveMapToUserPosition();
    }

    @Override
    public void onResume() {
        super.onResume();
        mMapView.onResume();
        // Redraws the markers each time the fragment resumes, so a newer search result is shown.
        update();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Create markers
        mMapMarkers = new HashMap<>();
        // Check the map
        if ( mMap != null ) {
            // Set the map configuration
            if ( checkLocationPermission() ) {
                mMap.setMyLocationEnabled(true);
                mMap.getUiSettings().setMyLocationButtonEnabled(true);
            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                // Request code 1; the answer arrives in onRequestPermissionsResult, which does not
                // read the code.
                this.requestPermissions(new String[]{android.Manifest.permission.ACCESS_FINE_LOCATION}, 1);
            }
            // Set the position
            if ( mCamera != null) {
                // A restored camera takes precedence over the user's location.
                mMap.moveCamera(CameraUpdateFactory.newCameraPosition(mCamera));
            } else {
                moveMapToUserPosition();
            }
        }
    }

    /**
     * Puts a marker for each result app that has a position and fits the camera to their bounding
     * box with 50 px padding, or shows the no-results text.
     */
    public void update() {
        if ( mMap != null ) {
            // The map and mMapMarkers are cleared together so they stay in step.
            mMap.clear();
            mMapMarkers.clear();
            List<App> apps = Server.getInstance().getLastSearchResult();
            if ( apps == null || apps.size() == 0) {
                // Empty List
                mTextViewNoResults.setVisibility(View.VISIBLE);
            } else {
                mTextViewNoResults.setVisibility(View.GONE);
                // Integer extremes start far outside any latitude or longitude, so the first
                // position replaces them. For example, positions (40, -3) and (41, 2) give
                // south-west (40, -3) and north-east (41, 2).
                double minLatitude = Integer.MAX_VALUE;
                double maxLatitude = Integer.MIN_VALUE;
                double minLongitude = Integer.MAX_VALUE;
                double maxLongitude = Integer.MIN_VALUE;
                for ( App app : apps ) {
                    LatLng latLng = app.getLatLng();
                    if (latLng != null) {
                        Marker marker = mMap.addMarker(new MarkerOptions().position(latLng).icon(BitmapDescriptorFactory.fromResource(R.drawable.ic_map_marker)));
                        mMapMarkers.put(marker,app);
                        maxLatitude = Math.max( latLng.latitude,  maxLatitude);
                        minLatitude = Math.min(latLng.latitude, minLatitude);
                        maxLongitude = Math.max(latLng.longitude, maxLongitude);
                        minLongitude = Math.min(latLng.longitude, minLongitude);
                    }
                }
                // Results of which none has a position leave nothing to show on the map.
                if (mMapMarkers.isEmpty()) {
                    mTextViewNoResults.setVisibility(View.VISIBLE);
                    return;
                }
                LatLng northeastBounds = new LatLng(maxLatitude,maxLongitude);
                LatLng southwestBounds = new LatLng(minLatitude,minLongitude);
                LatLngBounds bounds = new LatLngBounds.Builder()
                        .include(northeastBounds)
                        .include(southwestBounds)
                        .build();
                try {
                    // Try to update the camera directly
                    mPendingCameraUpdate = CameraUpdateFactory.newLatLngBounds(bounds,50);
                    // Animates over 600 ms; if the map can't take the bounds update yet and
                    // throws, the catch keeps the update for later.
                    mMap.animateCamera(mPendingCameraUpdate, 600, null);
                    mPendingCameraUpdate = null;
                } catch ( Exception e) {
                    // Use delayed update
                    mMap.setOnCameraChangeListener(position -> {
                        if ( mPendingCameraUpdate != null) {
                            mMap.animateCamera(mPendingCameraUpdate, 600, null);
                            mPendingCameraUpdate = null;
                            mMap.setOnCameraChangeListener(null);
                        }
                    });
                }
            }
        }
    }
}
