/*
 * Shows the home menu layout and ties each of its image buttons to a fixed screen, so that a tap
 * starts that screen's activity. Only the island button passes data: an "origen" extra set to
 * "mercados".
 */
package net.cyrivik.mercadoscanarias;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;

import androidx.appcompat.app.AppCompatActivity;

import net.cyrivik.mercadoscanarias.isla.IslasActivity;
import net.cyrivik.mercadoscanarias.municipio.MunicipiosMercados;
import net.cyrivik.mercadoscanarias.nombre.MercadosNombre;

public class HomeActivity extends AppCompatActivity
{

    Context context;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.home);

        // The activity itself, kept so the intents below can name it as their source context.
        context=this;

        //Menú de opciones
        abre(R.id.btnMercadosNombre, new Intent(context, MercadosNombre.class));
        // Each call needs its button id to exist in R.layout.home. Otherwise findViewById gives
        // null and setting the listener fails.
        abre(R.id.btnMercadosMunicipio, new Intent(context, MunicipiosMercados.class));
        abre(R.id.btnMercadosIsla, new Intent(context, IslasActivity.class).putExtra("origen", "mercados"));
        abre(R.id.btnPuntosVenta, new Intent(context, MainPuntosVenta.class));
        abre(R.id.btnCercaDeMi, new Intent(context, MapaCerca.class));
        abre(R.id.btnInscripciones, new Intent(context, Inscripciones.class));
        abre(R.id.btnSobreProyecto, new Intent(context, SobreProyecto.class));
    }

    // El botón del menú abre la pantalla de su intent.
    private void abre(int idBoton, final Intent intent)
    {
        // Looked up after setContentView, since only then does the layout hold the button.
        final ImageButton boton = findViewById(idBoton);
        boton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // The same Intent object, built once in onCreate, is started again on every tap.
                startActivity(intent);
            }
        });
    }
}
