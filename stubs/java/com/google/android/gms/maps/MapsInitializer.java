package com.google.android.gms.maps;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

/**
 * Stand-in for the Maps SDK's MapsInitializer: there is no renderer to load, so initialization
 * succeeds and the callback is posted to the main thread.
 */
public final class MapsInitializer {
    public enum Renderer { LEGACY, LATEST }

    public static synchronized int initialize(Context context) {
        return 0;
    }

    public static synchronized int initialize(Context context, Renderer renderer, OnMapsSdkInitializedCallback callback) {
        if (callback != null) new Handler(Looper.getMainLooper()).post(() -> callback.onMapsSdkInitialized(renderer));
        return 0;
    }
}
