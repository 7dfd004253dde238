package com.google.android.gms.maps;

/**
 * Stand-in for the Maps SDK's UiSettings: keeps the flags the app sets.
 */
public class UiSettings {
    /**
     * Both flags start false here, while the SDK enables the my-location button and the zoom
     * controls by default.
     */
    private boolean mMyLocationButtonEnabled;
    private boolean mZoomControlsEnabled;
    private boolean mAllGesturesEnabled = true;

    public void setMyLocationButtonEnabled(boolean enabled) { mMyLocationButtonEnabled = enabled; }
    public boolean isMyLocationButtonEnabled() { return mMyLocationButtonEnabled; }
    public void setZoomControlsEnabled(boolean enabled) { mZoomControlsEnabled = enabled; }
    public boolean isZoomControlsEnabled() { return mZoomControlsEnabled; }
    public void setAllGesturesEnabled(boolean enabled) { mAllGesturesEnabled = enabled; }
}
