/*
 * Registration form that sends a producer's details to a remote endpoint. On a tap, name, phone
 * and email must be non-empty. For a private individual, Consentimiento is opened for a result
 * first, and sending starts only when it returns RESULT_OK for request code 1; a company is sent
 * at once. SendForm copies the fields on the UI thread, posts them in the background, reads
 * "resultado" from the JSON reply, and shows a thank-you dialog that closes the form or an error
 * dialog that keeps it. The send button stays disabled while a request runs.
 */
package net.cyrivik.mercadoscanarias;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class Inscripciones extends AppCompatActivity {

    Context context;

    Button btnEnviar;

    RadioButton radioButtonParticular;
    TextView txtNombre;
    TextView txtContacto;
    TextView txtIsla;
    TextView txtMunicipio;
    TextView txtDireccion;
    TextView txtTelefono;
    TextView txtEmail;
    TextView txtTipoExplotacion;
    TextView txtHorario;
    TextView txtVisitas;
    TextView txtProductos;
    TextView txtComercializacion;
    TextView txtWeb;
    TextView txtOtrosDatos;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.inscripciones);
        context = this;

        ImageButton btnAtras = findViewById(R.id.insc_btnCerrar);
        btnAtras.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        txtNombre = findViewById(R.id.insc_txtNombre);
        txtContacto = findViewById(R.id.insc_txtPersonaContacto);
        txtIsla = findViewById(R.id.insc_txtIsla);
        txtMunicipio = findViewById(R.id.insc_txtMunicipio);
        txtDireccion = findViewById(R.id.insc_txtDireccion);
        txtTelefono = findViewById(R.id.insc_txtTelefono);
        txtEmail = findViewById(R.id.insc_txtEmail);
        txtTipoExplotacion = findViewById(R.id.insc_txtTipoExplotacion);
        txtHorario = findViewById(R.id.insc_txtHorario);
        txtVisitas = findViewById(R.id.insc_txtVisitas);
        txtProductos = findViewById(R.id.insc_txtProductos);
        txtComercializacion = findViewById(R.id.insc_txtViasComercializacion);
        txtWeb = findViewById(R.id.insc_txtWeb);
        txtOtrosDatos = findViewById(R.id.insc_txtOtrosDatos);
        radioButtonParticular = findViewById(R.id.insc_particular);


        btnEnviar = findViewById(R.id.insc_btnEnviar);
        btnEnviar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                String mensaje ="";
                boolean ok = true;

                // Only these three fields are required. There is no trimming, so a field holding
                // only spaces counts as filled.
                if (txtNombre.getText().toString().equalsIgnoreCase("") ||
                        txtTelefono.getText().toString().equalsIgnoreCase("") ||
                        txtEmail.getText().toString().equalsIgnoreCase("")
                )
                {
                    mensaje = "Faltan campos obligatorios";
                    ok=false;
                } else{
                    // Private individuals must accept consent first; the actual send is started
                    // from onActivityResult.
                    if(radioButtonParticular.isChecked()){
                        Intent i = new Intent(context, Consentimiento.class);
                        startActivityForResult(i,1);
                    }else{
                        // Disabling before execute stops a second tap from starting another send;
                        // onPostExecute re-enables the button.
                        btnEnviar.setEnabled(false);
                        new SendForm().execute();
                    }
                }

                if (!ok){
                    AlertDialog.Builder builder = new AlertDialog.Builder(context);
                    builder.setTitle("Oops!");
                    builder.setMessage(mensaje);
                    builder.setCancelable(false);
                    builder.setPositiveButton("Aceptar", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.dismiss();
                        }
                    });
                    builder.show();
                }
            }
        });

    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Backing out of or cancelling Consentimiento gives a non-OK result, so nothing is sent
        // and the form stays as it was.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {

                case 1:
                    btnEnviar.setEnabled(false);
                    new SendForm().execute();
                    break;

            }
        }
    }



    /**
     * Each send creates a new instance because an AsyncTask can be executed only once.
     */
    private class SendForm extends AsyncTask<Void, Void, String> {

        RequestHandler requestHandler = new RequestHandler();
        HashMap<String, String> datosEnvio;

        String sendConsultaURL = "https://www.market-api.example/mercados/api/enviar_inscripcion_v2.php";

        String nombre;
        String contacto;
        String isla;
        String municpio;
        String direccion;
        String telefono;
        String email;
        String tipoexplotacion;
        String horario;
        String visitas;
        String productos;
        String comericializacion;
        String web;
        String otrosdatos;

        @Override
        protected void onPreExecute() {
            // Field values are copied into plain strings on the UI thread here, so doInBackground
            // works from that copy rather than the views.
            nombre = txtNombre.getText().toString();
            contacto = txtContacto.getText().toString();
            isla = txtIsla.getText().toString();
            municpio = txtMunicipio.getText().toString();
            direccion = txtDireccion.getText().toString();
            telefono = txtTelefono.getText().toString();
            email = txtEmail.getText().toString();
            tipoexplotacion = txtTipoExplotacion.getText().toString();
            horario = txtHorario.getText().toString();
            visitas = txtVisitas.getText().toString();
            productos = txtProductos.getText().toString();
            comericializacion = txtComercializacion.getText().toString();
            web = txtWeb.getText().toString();
            otrosdatos = txtOtrosDatos.getText().toString();

            ProgressBar progressBar = findViewById(R.id.insc_progressBar);
            progressBar.setVisibility(View.VISIBLE);

            super.onPreExecute();
        }

        @Override
        protected String doInBackground(Void... voids) {

            datosEnvio = new HashMap<>();

            // The "tipo" value records the radio choice: the consent-accepted label for
            // individuals, "Empresa" otherwise.
            if(radioButtonParticular.isChecked()){
                datosEnvio.put("tipo", "Particular - (Concentimiento Aceptado)");
            }else{
                datosEnvio.put("tipo", "Empresa");
            }
            datosEnvio.put("nombre", nombre);
            datosEnvio.put("contacto", contacto);
            datosEnvio.put("isla", isla);
            datosEnvio.put("municipio", municpio);
            datosEnvio.put("direccion", direccion);
            datosEnvio.put("email", email);
            datosEnvio.put("telefono", telefono);
            datosEnvio.put("tipoexplotacion", tipoexplotacion);
            datosEnvio.put("horario", horario);
            datosEnvio.put("visitas", visitas);
            datosEnvio.put("productos", productos);
            datosEnvio.put("comercializacion", comericializacion);
            datosEnvio.put("web", web);
            datosEnvio.put("otros", otrosdatos);

            // Posts the map through RequestHandler; the reply is expected to be a JSON object with
            // a "resultado" string.
            String response = requestHandler.sendPostRequest(sendConsultaURL, datosEnvio);

            // res stays empty if the reply is not valid JSON or lacks "resultado", because
            // getString throws JSONException in that case, which sends onPostExecute down the
            // error branch.
            String res = "";
            try {
                JSONObject respuesta = new JSONObject(response);
                res = respuesta.getString("resultado");

            } catch (JSONException e) {
                e.printStackTrace();
            }

            return res;
        }


        @Override
        protected void onPostExecute(String result) {
            ProgressBar progressBar = findViewById(R.id.insc_progressBar);
            progressBar.setVisibility(View.GONE);

            btnEnviar.setEnabled(true);

            // Only "ok", in any letter case, counts as success; anything else, including the empty
            // string, shows the error dialog.
            if(result.equalsIgnoreCase("ok")){

                AlertDialog.Builder builder = new AlertDialog.Builder(context);
                builder.setTitle("Gracias");
                builder.setMessage("Tu solicitud ha sido enviada");
                builder.setCancelable(false);
                builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                        // The form closes only after a successful send. The error dialog just
                        // dismisses, so the entered data stays for a retry.
                        finish();
                    }
                });
                builder.show();

            }else{
                AlertDialog.Builder builder = new AlertDialog.Builder(context);
                builder.setTitle("Oops!");
                builder.setMessage("Ha habido un error al enviar el mensaje.\nVuelva a intentarlo más tarde.");
                builder.setCancelable(false);
                builder.setPositiveButton("Aceptar", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                    }
                });
                builder.show();
            }
            super.onPostExecute(result);
        }


    }


}
