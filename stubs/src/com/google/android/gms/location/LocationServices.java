package com.google.android.gms.location;

import android.app.Activity;

/** Sustituto del proveedor de ubicación fusionada (necesita Google Play services). */
public final class LocationServices {

    private LocationServices() {
    }

    public static FusedLocationProviderClient getFusedLocationProviderClient(Activity activity) {
        return new FusedLocationProviderClient(activity);
    }
}
