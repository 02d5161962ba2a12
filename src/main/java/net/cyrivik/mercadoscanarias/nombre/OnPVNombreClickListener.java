/*
 * Callback through which sale-point rows report the tapped entry's map and position.
 */
package net.cyrivik.mercadoscanarias.nombre;

import java.util.HashMap;

public interface OnPVNombreClickListener {

    void OnPVNombreClick(HashMap<String, String> puntoventa, int position);

}
