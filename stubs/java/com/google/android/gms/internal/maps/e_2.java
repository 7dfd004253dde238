package com.google.android.gms.internal.maps;

import com.google.android.gms.maps.model.MarkerOptions;

/**
 * Stand-in for the Maps SDK's internal marker delegate, under the name the first commit's zzf
 * uses: it holds the marker's options.
 */
public final class e_2 {
    public final MarkerOptions options;

    public e_2(MarkerOptions options) {
        this.options = options;
    }
}
