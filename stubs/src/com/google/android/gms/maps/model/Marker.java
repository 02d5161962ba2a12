package com.google.android.gms.maps.model;

/** Sustituto de Google Maps (necesita Google Play services): un marcador del mapa con su etiqueta. */
public final class Marker {

    private Object tag;

    public void setTag(Object tag) {
        this.tag = tag;
    }

    public Object getTag() {
        return tag;
    }
}
