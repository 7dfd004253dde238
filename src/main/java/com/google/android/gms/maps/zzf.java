/*
 * Bridges an InfoWindowAdapter to marker callbacks. Each callback wraps its incoming handle in a
 * new Marker, asks the adapter for a view and returns that view wrapped in an ObjectWrapper.
 */
package com.google.android.gms.maps;

import com.google.android.gms.dynamic.IObjectWrapper;
import com.google.android.gms.dynamic.ObjectWrapper;
import com.google.android.gms.internal.maps.e_2;
import com.google.android.gms.maps.model.Marker;

final class zzf extends com.google.android.gms.maps.internal.zzh {
    final GoogleMap.InfoWindowAdapter zza;

    zzf(GoogleMap map, GoogleMap.InfoWindowAdapter adapter) {
        super();
        this.zza = adapter;
    }

    /**
     * Returns the adapter's getInfoContents view.
     */
    @Override
    public final IObjectWrapper zzb(e_2 markerDelegate) {
        Marker marker = new Marker(markerDelegate);
        return ObjectWrapper.wrap(this.zza.getInfoContents(marker));
    }

    /**
     * Returns the adapter's getInfoWindow view.
     */
    @Override
    public final IObjectWrapper zzc(e_2 markerDelegate) {
        Marker marker = new Marker(markerDelegate);
        return ObjectWrapper.wrap(this.zza.getInfoWindow(marker));
    }
}
