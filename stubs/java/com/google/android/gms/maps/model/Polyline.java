package com.google.android.gms.maps.model;

/**
 * Stand-in for the Maps SDK's Polyline: the line drawn from its options.
 */
public final class Polyline {
    private final PolylineOptions mOptions;

    public Polyline(PolylineOptions options) {
        mOptions = options;
    }

    public PolylineOptions getOptions() { return mOptions; }
}
