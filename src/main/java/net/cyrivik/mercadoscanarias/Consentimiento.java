/*
 * Shows the conditions screen and returns to its caller only through finish. The accept button
 * reports RESULT_OK when the switch is on, while the close button ends the screen with no result
 * set. When the switch is off, a non-cancelable alert says the conditions must be read and
 * accepted first, and the screen stays open.
 */
package net.cyrivik.mercadoscanarias;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Switch;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

public class Consentimiento extends AppCompatActivity {

    Context context;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.consentimiento);
        context = this;

        // Closing ends the activity without calling setResult, so the caller receives
        // RESULT_CANCELED.
        findViewById(R.id.con_btnCerrar).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                finish();
            }
        });
        final Switch switchAceptar = findViewById(R.id.con_SwitchAceptacion);

        findViewById(R.id.con_btnAceptar).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The switch is read at click time, so turning it back off before pressing blocks
                // acceptance.
                if (switchAceptar.isChecked()) {
                    // The intent only carries the result back to the caller; the class it names is
                    // not started from here.
                    Intent intentC = new Intent(context, Inscripciones.class);
                    setResult(RESULT_OK, intentC);
                    finish();
                } else {
                    AlertDialog.Builder alerta = new AlertDialog.Builder(context);
                    alerta.setTitle("Oops!");
                    alerta.setMessage("No puedes continuar sin leear y aceptar las condiciones");
                    alerta.setCancelable(false);
                    alerta.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
                    alerta.show();
                }


            }

        });

        findViewById(R.id.con_btnCerrar).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });


    }

}
