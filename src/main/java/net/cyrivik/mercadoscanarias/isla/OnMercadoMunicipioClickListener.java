/*
 * Callback receiving a tapped market's map and its list position.
 */
package net.cyrivik.mercadoscanarias.isla;

import java.util.HashMap;

public interface OnMercadoMunicipioClickListener {

    void OnMercadoMunicipioClick(HashMap<String, String> mercado, int position);

}
