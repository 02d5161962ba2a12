package com.google.android.gms.maps.model;

/** Sustituto de Google Maps (necesita Google Play services): el icono de un marcador. */
public final class BitmapDescriptor {

    final int resourceId;

    BitmapDescriptor(int resourceId) {
        this.resourceId = resourceId;
    }
}
