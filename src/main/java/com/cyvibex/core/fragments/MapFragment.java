/*
 * Shows a map page by adding a SupportMapFragment inside its layout and driving it through a Map
 * component built from the content's JSON data. The order matters: onViewCreated creates mMap,
 * onResume resumes it, and onDestroyView saves the camera. The options menu offers a dialog that
 * switches the map between standard, satellite, terrain and hybrid.
 */
package com.cyvibex.core.fragments;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentTransaction;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.cyvibex.core.R;
import com.cyvibex.core.components.Map;

import org.json.JSONObject;

public class MapFragment extends BaseContentFragment implements FragmentFactory.ContentFragment {

    private SupportMapFragment mMapFragment;
    private Map mMap;

    public static MapFragment newInstance(JSONObject data, AppFragment fragment) {
        MapFragment content = new MapFragment();
        content.configure(data, fragment);
        return content;
    }

    @Override
    public Boolean createNavigableFragment() {
        return true;
    }

    @Override
    public void onCreateOptionsMenu(@NonNull Menu menu, @NonNull MenuInflater inflater) {
        menu.add(0, R.id.action_map_type, 0, getText(R.string.map_type)).setIcon(R.drawable.ic_menu_map_type).setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_map, container, false);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        mMap.saveCamera();
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        // mMap is null until onViewCreated runs, so the item falls through to the default handling
        // before then.
        if (item.getItemId() == R.id.action_map_type && mMap != null) {
            CharSequence[] types = new CharSequence[] {
                    getText(R.string.map_type_standard),
                    getText(R.string.map_type_satellite),
                    getText(R.string.map_type_terrain),
                    getText(R.string.map_type_hybrid)
            };
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.setTitle(getText(R.string.map_type));
            // The checked row is the current type minus one: a type value of 2 checks row 1, and
            // choosing row 1 sets MAP_TYPE_SATELLITE; row 0 or any other index sets
            // MAP_TYPE_NORMAL.
            builder.setSingleChoiceItems(types, mMap.getMapType() - 1, (d, i) -> {
                if (i == 1) {
                    mMap.setMapType(GoogleMap.MAP_TYPE_SATELLITE);
                } else if (i == 2) {
                    mMap.setMapType(GoogleMap.MAP_TYPE_TERRAIN);
                } else if (i == 3) {
                    mMap.setMapType(GoogleMap.MAP_TYPE_HYBRID);
                } else {
                    mMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);
                }
                d.dismiss();
            });
            Dialog dialog = builder.create();
            dialog.setCanceledOnTouchOutside(true);
            dialog.show();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onResume() {
        super.onResume();
        setHasOptionsMenu(true);
        // onResume follows onViewCreated in the lifecycle, so mMap already exists here.
        mMap.resume();
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The map fragment is added to the R.id.map container in this view, and the Map wrapper is
        // given that fragment to prepare.
        mMapFragment = SupportMapFragment.newInstance();
        FragmentTransaction transaction = getFragmentManager().beginTransaction();
        transaction.add(R.id.map, mMapFragment);
        transaction.commit();
        mMap = new Map(getActivity(), mMapFragment, getData(), getAppFragment());
        mMap.prepare();
    }

    @Override
    public void startPendingIntent(Activity activity) {
    }
}
