package com.google.android.gms.maps.model;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the Maps SDK's PolylineOptions.
 */
public final class PolylineOptions {
    private final List<LatLng> mPoints = new ArrayList<>();
    private boolean mGeodesic;
    private float mWidth = 10;
    private int mColor = 0xff000000;

    /**
     * Stored but never read back here; the SDK also has isGeodesic.
     */
    public PolylineOptions geodesic(boolean geodesic) { mGeodesic = geodesic; return this; }
    public PolylineOptions width(float width) { mWidth = width; return this; }
    public PolylineOptions color(int color) { mColor = color; return this; }

    public PolylineOptions addAll(Iterable<LatLng> points) {
        for (LatLng point : points) mPoints.add(point);
        return this;
    }

    public List<LatLng> getPoints() { return mPoints; }
    public float getWidth() { return mWidth; }
    public int getColor() { return mColor; }
}
