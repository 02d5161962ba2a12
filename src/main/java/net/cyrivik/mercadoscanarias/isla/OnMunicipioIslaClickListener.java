/*
 * Callback receiving a tapped municipality's map and its list position.
 */
package net.cyrivik.mercadoscanarias.isla;

import java.util.HashMap;

public interface OnMunicipioIslaClickListener {

    void OnMunicipioIslaClick(HashMap<String, String> municipio, int position);
}
