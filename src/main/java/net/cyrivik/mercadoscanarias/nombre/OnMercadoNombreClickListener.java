/*
 * Callback through which market rows report the tapped market's map and position.
 */
package net.cyrivik.mercadoscanarias.nombre;

import java.util.HashMap;

public interface OnMercadoNombreClickListener {

    void OnMercadoNombreClick(HashMap<String, String> mercado, int position);

}
