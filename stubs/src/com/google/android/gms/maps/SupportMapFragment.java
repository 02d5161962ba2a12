package com.google.android.gms.maps;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.fragment.app.Fragment;

import java.util.ArrayList;
import java.util.List;

/**
 * Sustituto de Google Maps (necesita Google Play services): un Fragment de AndroidX que los layouts
 * colocan con &lt;fragment&gt;; su vista es la del GoogleMap, que pinta el mapa de forma sencilla.
 */
public class SupportMapFragment extends Fragment {

    private GoogleMap mapa;
    private final List<OnMapReadyCallback> pendientes = new ArrayList<>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LinearLayout vista = new LinearLayout(inflater.getContext());
        vista.setOrientation(LinearLayout.VERTICAL);
        mapa = new GoogleMap(vista);
        for (OnMapReadyCallback callback : pendientes) {
            entrega(callback);
        }
        pendientes.clear();
        return vista;
    }

    /** Entrega el mapa al callback, en el hilo principal, en cuanto existe la vista. */
    public void getMapAsync(OnMapReadyCallback callback) {
        if (mapa == null) {
            pendientes.add(callback);
        } else {
            entrega(callback);
        }
    }

    private void entrega(final OnMapReadyCallback callback) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.onMapReady(mapa);
            }
        });
    }
}
