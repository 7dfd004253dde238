package com.google.android.gms.maps;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

/**
 * The map of a map fragment stand-in: created with the fragment's view, and holding the
 * getMapAsync callbacks that come before it, as the SDK's fragments do.
 */
final class MapHolder {
    private final List<OnMapReadyCallback> mPending = new ArrayList<>();
    private MapView mMapView;

    MapView view(Context context) {
        if (mMapView == null) {
            mMapView = new MapView(context);
            for (OnMapReadyCallback callback : mPending) mMapView.getMapAsync(callback);
            mPending.clear();
        }
        return mMapView;
    }

    void getMapAsync(OnMapReadyCallback callback) {
        if (mMapView == null) mPending.add(callback);
        else mMapView.getMapAsync(callback);
    }
}
