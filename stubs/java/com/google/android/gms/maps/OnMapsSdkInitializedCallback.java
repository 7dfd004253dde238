package com.google.android.gms.maps;

/** Stand-in for the Maps SDK's OnMapsSdkInitializedCallback. */
public interface OnMapsSdkInitializedCallback {
    void onMapsSdkInitialized(MapsInitializer.Renderer renderer);
}
