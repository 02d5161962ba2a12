/*
 * Shows the sales-point search menu and sends each tap to the matching screen: search by name, by
 * municipality or by island, plus a back button. Nothing is returned to the caller. Each button
 * either starts another activity or leaves through onBackPressed, and the only data passed on is
 * an origin tag for the island screen.
 */
package net.cyrivik.mercadoscanarias;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;

import androidx.appcompat.app.AppCompatActivity;

import net.cyrivik.mercadoscanarias.isla.IslasActivity;
import net.cyrivik.mercadoscanarias.municipio.MunicipiosPV;
import net.cyrivik.mercadoscanarias.nombre.PuntosVentaNombre;

public class MainPuntosVenta extends AppCompatActivity
{

    /**
     * Holds the activity itself so the anonymous click listeners can build intents, because inside
     * a listener this refers to the listener, not the activity.
     */
    Context context;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.puntosventa_home);

        context=this;

        final ImageButton btnPuntosVentaNombre=findViewById(R.id.btnPuntosVentaNombre);
        final ImageButton btnPuntosVentaMunicipio = findViewById(R.id.btnPuntosVentaMunicipio);
        final ImageButton btnPuntosVentaIsla = findViewById(R.id.btnPuntosVentaIsla);

        //Menú de opciones
        btnPuntosVentaNombre.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v) {

                Intent intent = new Intent(context, PuntosVentaNombre.class);
                startActivity(intent);
            }
        });
        btnPuntosVentaMunicipio.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                Intent intent = new Intent(context, MunicipiosPV.class);
                startActivity(intent);
            }
        });
        btnPuntosVentaIsla.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                Intent intent = new Intent(context, IslasActivity.class);
                // The island screen is reached from more than one menu, so the caller marks itself
                // with origen set to puntosventa; the name and municipality screens get no extras.
                intent.putExtra("origen","puntosventa");
                startActivity(intent);
            }
        });


        // Goes through onBackPressed, the same path as the system back key.
        final ImageButton btnAtras = findViewById(R.id.homepv_btnAtras);
        btnAtras.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Finalizamos la actividad sin devolver el resultado.
                onBackPressed();
            }
        });

    }
    }
