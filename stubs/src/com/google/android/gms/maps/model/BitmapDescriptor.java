package com.google.android.gms.maps.model;

/** Sustituto de Google Maps (necesita Google Play services): el icono de un marcador. */
public final class BitmapDescriptor {

    BitmapDescriptor() {
    }
}
