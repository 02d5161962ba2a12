/*
 * Shows the static about-the-project layout. Its only behaviour is a close button that finishes
 * the activity and returns to the previous screen.
 */
package net.cyrivik.mercadoscanarias;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;

import androidx.appcompat.app.AppCompatActivity;

public class SobreProyecto extends AppCompatActivity
{


    Context context;
    ImageButton btnCerrar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.sobre_proyecto);


        context=this;

            btnCerrar = findViewById(R.id.btnCerrar);
            // Closing sets no result, so the caller learns nothing from how this screen ended.
            btnCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Finalizamos la actividad sin devolver el resultado.
                    finish();
                }
            });


    }



}
