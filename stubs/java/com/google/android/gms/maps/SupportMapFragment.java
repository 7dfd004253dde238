package com.google.android.gms.maps;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

/**
 * Stand-in for the Maps SDK's SupportMapFragment: shows a MapView stand-in.
 */
public class SupportMapFragment extends Fragment {
    private final MapHolder mMap = new MapHolder();

    public static SupportMapFragment newInstance() {
        return new SupportMapFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return mMap.view(requireContext());
    }

    /**
     * Nothing here checks the calling thread, while the SDK's getMapAsync throws when called off
     * the main thread.
     */
    public void getMapAsync(OnMapReadyCallback callback) {
        mMap.getMapAsync(callback);
    }
}
