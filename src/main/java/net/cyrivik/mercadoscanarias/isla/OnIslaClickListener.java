/*
 * Callback receiving a tapped island's map and its list position.
 */
package net.cyrivik.mercadoscanarias.isla;

import java.util.HashMap;

public interface OnIslaClickListener {

    void OnIslaClick(HashMap<String, String> isla, int position);
}
