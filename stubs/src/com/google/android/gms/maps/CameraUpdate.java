package com.google.android.gms.maps;

import com.google.android.gms.maps.model.LatLng;

/** Sustituto de Google Maps (necesita Google Play services): un movimiento de cámara. */
public final class CameraUpdate {

    final LatLng posicion;
    final float zoom;

    CameraUpdate(LatLng posicion, float zoom) {
        this.posicion = posicion;
        this.zoom = zoom;
    }
}
