package com.google.android.gms.location;

import android.content.Context;

/**
 * Stand-in for Play services' LocationServices (the fused provider is a device service).
 */
public class LocationServices {
    public static FusedLocationProviderClient getFusedLocationProviderClient(Context context) {
        return new FusedLocationProviderClient(context);
    }
}
