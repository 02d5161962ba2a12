package com.google.android.gms.maps;

import com.google.android.gms.maps.model.LatLng;

/** Sustituto de Google Maps (necesita Google Play services): crea los movimientos de cámara. */
public final class CameraUpdateFactory {

    private CameraUpdateFactory() {
    }

    /**
     * Unlike Google Maps, works before the maps are initialized, which would throw there.
     */
    public static CameraUpdate newLatLngZoom(LatLng latLng, float zoom) {
        return new CameraUpdate(latLng, zoom);
    }
}
