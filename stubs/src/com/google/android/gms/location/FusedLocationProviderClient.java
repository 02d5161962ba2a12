package com.google.android.gms.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

/**
 * Sustituto del proveedor de ubicación fusionada (necesita Google Play services): la última
 * ubicación conocida la da el LocationManager de Android, entregada por la Task real.
 */
public class FusedLocationProviderClient {

    private final Context context;

    FusedLocationProviderClient(Context context) {
        this.context = context;
    }

    /** La ubicación más reciente de los proveedores activos, o null si no hay ninguna. */
    public Task<Location> getLastLocation() {
        LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        Location ultima = null;
        try {
            for (String proveedor : locationManager.getProviders(true)) {
                Location location = locationManager.getLastKnownLocation(proveedor);
                if (location != null && (ultima == null || location.getTime() > ultima.getTime())) {
                    ultima = location;
                }
            }
        } catch (SecurityException e) {
            return Tasks.forException(e);
        }
        return Tasks.forResult(ultima);
    }
}
