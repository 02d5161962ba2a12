/*
 * Lists the eight islands in a vertical RecyclerView and opens MunicipiosIsla for the one tapped.
 * onCreate builds one map per island with a one-based "id" and its "nombre" from NOMBRES_ISLAS,
 * and hands the list to IslasAdapter with this activity as the click listener. It also keeps the
 * "origen" extra it was started with. OnIslaClick sends the tapped map and that same origen to
 * MunicipiosIsla, so the origen chosen on an earlier screen travels on unchanged.
 */
package net.cyrivik.mercadoscanarias.isla;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.HashMap;

import net.cyrivik.mercadoscanarias.R;

public class IslasActivity extends AppCompatActivity implements OnIslaClickListener {

    // Las islas en el orden de sus ids (1-8), los mismos que usan IslasAdapter y el servidor.
    static final String[] NOMBRES_ISLAS = {"La Palma", "El Hierro", "La Gomera", "Tenerife",
            "Gran Canaria", "Fuerteventura", "Lanzarote", "La Graciosa"};

    ImageButton btnAtras;
    String origen;
    ArrayList<HashMap<String, String>> islas = new ArrayList<>();
    Context context;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.islas);

        context = this;

        // "mercados" o "puntosventa": se pasa a MunicipiosIsla
        origen = getIntent().getStringExtra("origen");

        // Ids are the array index plus one, so La Palma gets "1" and La Graciosa "8"; reordering
        // NOMBRES_ISLAS changes which id each island sends on.
        for (int i = 0; i < NOMBRES_ISLAS.length; i++) {
            HashMap<String, String> isla = new HashMap<>();
            isla.put("id", String.valueOf(i + 1));
            isla.put("nombre", NOMBRES_ISLAS[i]);
            islas.add(isla);
        }

        btnAtras = findViewById(R.id.btnAtras);
        btnAtras.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        RecyclerView islasRecyclerView = findViewById(R.id.recyclerIslas);
        islasRecyclerView.setLayoutManager(new LinearLayoutManager(context));
        islasRecyclerView.setItemAnimator(new DefaultItemAnimator());
        islasRecyclerView.setAdapter(new IslasAdapter(islas, this));
    }

    @Override
    public void OnIslaClick(HashMap<String, String> isla, int position) {

        // The whole map, holding both id and name, goes as the "isla" extra; HashMap is
        // Serializable, which this putExtra overload needs.
        Intent intent = new Intent(context, MunicipiosIsla.class);
        intent.putExtra("isla", isla);
        intent.putExtra("origen", origen);
        startActivity(intent);
    }
}
