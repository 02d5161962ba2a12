/*
 * Callback for a tap on a point-of-sale row, receiving its field map and position.
 */
package net.cyrivik.mercadoscanarias.municipio;

import java.util.HashMap;

interface OnMunicipioPVClickListener {
    void OnMunicipioPVClick(HashMap<String, String> puntoVenta, int position);
}
