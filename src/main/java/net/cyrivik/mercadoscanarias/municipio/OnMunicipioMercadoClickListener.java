/*
 * Callback for a tap on a mercado row, receiving its field map and position.
 */
package net.cyrivik.mercadoscanarias.municipio;

import java.util.HashMap;

interface OnMunicipioMercadoClickListener {
    void OnMunicipioMercadoClick(HashMap<String, String> mercado, int position);
}
