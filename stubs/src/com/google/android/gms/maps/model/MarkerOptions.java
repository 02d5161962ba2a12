package com.google.android.gms.maps.model;

/** Sustituto de Google Maps (necesita Google Play services): los datos de un marcador. */
public final class MarkerOptions {

    private String title;

    public MarkerOptions title(String title) {
        this.title = title;
        return this;
    }

    /** El mapa sencillo no sitúa los marcadores: solo muestra su título. */
    public MarkerOptions position(LatLng position) {
        return this;
    }

    public MarkerOptions icon(BitmapDescriptor icon) {
        return this;
    }

    public String getTitle() {
        return title;
    }
}
