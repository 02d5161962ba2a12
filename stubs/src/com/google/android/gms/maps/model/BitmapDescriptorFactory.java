package com.google.android.gms.maps.model;

/** Sustituto de Google Maps (necesita Google Play services): crea los iconos de los marcadores. */
public final class BitmapDescriptorFactory {

    private BitmapDescriptorFactory() {
    }

    public static BitmapDescriptor fromResource(int resourceId) {
        return new BitmapDescriptor();
    }
}
