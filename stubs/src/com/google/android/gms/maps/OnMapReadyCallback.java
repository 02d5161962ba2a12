package com.google.android.gms.maps;

/** Sustituto de Google Maps (necesita Google Play services): recibe el mapa cuando está listo. */
public interface OnMapReadyCallback {

    void onMapReady(GoogleMap googleMap);
}
