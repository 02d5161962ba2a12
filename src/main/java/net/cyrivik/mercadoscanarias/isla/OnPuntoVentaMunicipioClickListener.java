/*
 * Callback receiving a sale point's map and its list position.
 */
package net.cyrivik.mercadoscanarias.isla;

import java.util.HashMap;

public interface OnPuntoVentaMunicipioClickListener {

    void OnPuntoVentaMunicipioClick(HashMap<String, String> puntoVenta, int position);

}
