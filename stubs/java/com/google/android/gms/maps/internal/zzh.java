package com.google.android.gms.maps.internal;

import com.google.android.gms.dynamic.IObjectWrapper;
import com.google.android.gms.internal.maps.e_2;

/**
 * Stand-in for the Maps SDK's internal info-window callback that zzf extends: zzb asks for the
 * window contents, zzc for the whole window.
 */
public abstract class zzh {
    public abstract IObjectWrapper zzb(e_2 markerDelegate);

    public abstract IObjectWrapper zzc(e_2 markerDelegate);
}
