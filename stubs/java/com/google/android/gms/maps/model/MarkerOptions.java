package com.google.android.gms.maps.model;

/**
 * Stand-in for the Maps SDK's MarkerOptions.
 */
public final class MarkerOptions {
    private LatLng mPosition;
    private String mTitle;
    private String mSnippet;
    private BitmapDescriptor mIcon;

    /**
     * A null position is kept here, while the SDK's MarkerOptions throws for it.
     */
    public MarkerOptions position(LatLng position) { mPosition = position; return this; }
    public MarkerOptions title(String title) { mTitle = title; return this; }
    public MarkerOptions snippet(String snippet) { mSnippet = snippet; return this; }
    public MarkerOptions icon(BitmapDescriptor icon) { mIcon = icon; return this; }

    public LatLng getPosition() { return mPosition; }
    public String getTitle() { return mTitle; }
    public String getSnippet() { return mSnippet; }
    public BitmapDescriptor getIcon() { return mIcon; }
}
