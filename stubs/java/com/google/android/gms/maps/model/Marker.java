package com.google.android.gms.maps.model;

import com.google.android.gms.internal.maps.e_2;

/**
 * Stand-in for the Maps SDK's Marker: a handle on a marker delegate; two handles on one delegate
 * are equal, as in the SDK.
 */
public final class Marker {
    private final e_2 mDelegate;

    public Marker(e_2 delegate) {
        mDelegate = delegate;
    }

    public e_2 getDelegate() { return mDelegate; }
    public LatLng getPosition() { return mDelegate.options.getPosition(); }
    public String getTitle() { return mDelegate.options.getTitle(); }
    public String getSnippet() { return mDelegate.options.getSnippet(); }

    @Override
    public boolean equals(Object o) {
        return o instanceof Marker && ((Marker) o).mDelegate == mDelegate;
    }

    @Override
    public int hashCode() {
        return mDelegate.hashCode();
    }
}
