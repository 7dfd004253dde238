package com.google.android.gms.maps;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * Stand-in for the Maps SDK's platform MapFragment: shows a MapView stand-in.
 */
public class MapFragment extends Fragment {
    private final MapHolder mMap = new MapHolder();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return mMap.view(getActivity());
    }

    /**
     * Nothing here checks the calling thread, while the SDK's getMapAsync throws when called off
     * the main thread.
     */
    public void getMapAsync(OnMapReadyCallback callback) {
        mMap.getMapAsync(callback);
    }
}
