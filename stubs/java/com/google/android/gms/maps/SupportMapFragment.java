package com.google.android.gms.maps;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

import androidx.fragment.app.Fragment;

/**
 * Stand-in for the Maps SDK's SupportMapFragment: shows a MapView stand-in.
 */
public class SupportMapFragment extends Fragment {
    private final List<OnMapReadyCallback> mPending = new ArrayList<>();
    private MapView mMapView;

    public static SupportMapFragment newInstance() {
        return new SupportMapFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return getMapView();
    }

    private MapView getMapView() {
        if (mMapView == null) {
            mMapView = new MapView(requireContext());
            for (OnMapReadyCallback callback : mPending) mMapView.getMapAsync(callback);
            mPending.clear();
        }
        return mMapView;
    }

    /** Before the fragment has a view the callback waits for it, as the SDK's does. */
    public void getMapAsync(OnMapReadyCallback callback) {
        if (mMapView == null) mPending.add(callback);
        else mMapView.getMapAsync(callback);
    }
}
