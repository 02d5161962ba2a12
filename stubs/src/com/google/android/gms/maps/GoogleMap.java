package com.google.android.gms.maps;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

/**
 * Sustituto de Google Maps (necesita Google Play services): pinta el mapa de forma sencilla en la
 * vista del fragment, una línea con la latitud, longitud y zoom de la cámara y una vista pulsable por
 * marcador con su título; pulsarla es pulsar su ventana de información.
 */
public class GoogleMap {

    public interface OnInfoWindowClickListener {
        void onInfoWindowClick(Marker marker);
    }

    private final LinearLayout vista;
    private final TextView camara;
    private OnInfoWindowClickListener onInfoWindowClickListener;
    private boolean myLocationEnabled;

    GoogleMap(LinearLayout vista) {
        this.vista = vista;
        camara = new TextView(vista.getContext());
        vista.addView(camara);
    }

    public void moveCamera(CameraUpdate update) {
        camara.setText(update.posicion.latitude + ", " + update.posicion.longitude + " zoom " + update.zoom);
    }

    public Marker addMarker(MarkerOptions options) {
        // Ignores the position; Google Maps rejects options without one.
        final Marker marker = new Marker();
        TextView marcador = new TextView(vista.getContext());
        marcador.setText(options.getTitle());
        marcador.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onInfoWindowClickListener != null) {
                    onInfoWindowClickListener.onInfoWindowClick(marker);
                }
            }
        });
        vista.addView(marcador);
        return marker;
    }

    public void setOnInfoWindowClickListener(OnInfoWindowClickListener listener) {
        onInfoWindowClickListener = listener;
    }

    /** Sin dispositivo no hay capa de "mi ubicación" que mostrar: solo se recuerda si está activa. */
    public void setMyLocationEnabled(boolean enabled) {
        // Google Maps throws SecurityException here without location permission.
        myLocationEnabled = enabled;
    }

    public boolean isMyLocationEnabled() {
        return myLocationEnabled;
    }
}
