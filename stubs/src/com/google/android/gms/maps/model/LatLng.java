package com.google.android.gms.maps.model;

/** Sustituto de Google Maps (necesita Google Play services): un punto en el mapa. */
public final class LatLng {

    public final double latitude;
    public final double longitude;

    public LatLng(double latitude, double longitude) {
        this.latitude = latitude;
        this.longitude = longitude;
    }
}
