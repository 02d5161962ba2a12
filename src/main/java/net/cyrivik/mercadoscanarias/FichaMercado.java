/*
 * Shows the detail sheet of one market, whose fields arrive as a String-to-String HashMap in the
 * launching intent's "mercado" extra and are read by every handler and by cargaDatosDescripcion.
 * onCreate asks for the phone-call permission on Android 6 and later, fills the text views, loads
 * the picture or a placeholder and builds the description. It enables the call and web buttons
 * only when their fields hold data. The handlers open the map, the photo viewer, the Navegador
 * activity, a share chooser or a confirm-then-call dialog, and a denied permission request leads
 * to a dialog offering the app's settings page.
 */
package net.cyrivik.mercadoscanarias;

import android.Manifest;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;

import java.util.HashMap;

public class FichaMercado extends AppCompatActivity {

    /**
     * Holds this activity so the anonymous listeners can build intents and dialogs without
     * qualifying the outer class.
     */
    Context context;
    /**
     * Market fields keyed by names such as "nombre", "telefono" or "imagen". It is set once in
     * onCreate before any view reads it, so every handler sees the same map.
     */
    HashMap<String,String> mercado;

    TextView nombreMercado, islaText, municipioText, direccionText, descripcionText;
    ImageButton btnAtras, btnCompartir, btnLlamar, btnEnlace, verImagen;
    LinearLayout linearUbicacion;
    ImageView imageView;
    /**
     * Request code used by both permission requests, so onRequestPermissionsResult can recognise
     * its own answers.
     */
    private final int MY_PERMISSIONS = 10;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ficha_mercado);
        context = this;

        //********************pedimos permiso para realizar llamadas desde la app************************************

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // Runtime permissions exist only from API 23, hence the SDK test. The request is made
            // whether or not a rationale is suggested. Its answer arrives later in
            // onRequestPermissionsResult while the rest of onCreate carries on.
            if (ContextCompat.checkSelfPermission(context, Manifest.permission.CALL_PHONE)
                    != PackageManager.PERMISSION_GRANTED) {

                // Should we show an explanation?
                if (shouldShowRequestPermissionRationale(
                        Manifest.permission.CALL_PHONE)) {

                    //llamamos al dialog
                    requestPermissions(new String[]{Manifest.permission.CALL_PHONE},
                            MY_PERMISSIONS);
                } else {
                    // You can directly ask for the permission.
                    requestPermissions(new String[]{Manifest.permission.CALL_PHONE},
                            MY_PERMISSIONS);
                }


            }
        }
        //*********************************fin permisos***************************************************************************

        //**********************Recogemos datos**********************************************
        mercado = (HashMap<String,String>) getIntent().getSerializableExtra("mercado");

        // Writes the whole received map to the log under the app tag, so the incoming extra can be
        // inspected.
        Log.i("MERCADOSCANARIAS","MERCADO "+mercado);
        //***********************************************************************************************


        btnAtras = findViewById(R.id.btnAtras);


        btnAtras.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Behaves like the system back key, returning to whichever screen opened this one.
                onBackPressed();

            }
        });

        nombreMercado = findViewById(R.id.nombreMercado);
        // These four fields are shown exactly as received; a missing key yields null, which
        // TextView shows as empty text.
        nombreMercado.setText(mercado.get("nombre"));

        islaText = findViewById(R.id.isla);
        islaText.setText(mercado.get("isla"));

        municipioText = findViewById(R.id.municipio);
        municipioText.setText(mercado.get("municipio"));

        direccionText = findViewById(R.id.direccion);
        direccionText.setText(mercado.get("direccion"));

        linearUbicacion = findViewById(R.id.ubicacion);

        linearUbicacion.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The map is forwarded whole under the same "mercado" key, so the map screen reads
                // the same fields.
                Intent intent = new Intent(context,MapaMercado.class);
                intent.putExtra("mercado",mercado);
                startActivity(intent);

            }
        });



        imageView = findViewById(R.id.imagenMercado);
        verImagen = findViewById(R.id.verImagen);


        // An empty "imagen" value selects the bundled placeholder. Any other value is appended to
        // the server's image folder to form the download address, and only in that case does the
        // picture become clickable.
        if(mercado.get("imagen").equalsIgnoreCase("")){
            Drawable myDrawable = getResources().getDrawable(R.drawable.imagennodisponible);
            imageView.setImageDrawable(myDrawable);
        }else{

            // The spinner is visible only while Glide loads and is hidden on both success and
            // failure.
            final ProgressBar progressImagen = findViewById(R.id.mercado_progressImagen);
            progressImagen.setVisibility(View.VISIBLE);

            Glide.with(context)
                    .load("https://www.market-host.example/mercados/img_mercados/" + mercado.get("imagen"))
                    .listener(new RequestListener<String, GlideDrawable>() {
                        @Override
                        public boolean onResourceReady(GlideDrawable resource, String model, Target<GlideDrawable>
                                target, boolean isFromMemoryCache, boolean isFirstResource) {
                            progressImagen.setVisibility(View.GONE);
                            // Returning false lets Glide go on to put the image into imageView
                            // itself; returning true would leave the view untouched.
                            return false;
                        }

                        @Override
                        public boolean onException(Exception e, String model, Target<GlideDrawable>
                                target, boolean isFirstResource) {
                            // Failure also returns false, so Glide keeps its normal error handling
                            // while the spinner disappears.
                            progressImagen.setVisibility(View.GONE);
                            return false;
                        }
                    })
                    .into(imageView);





            // The listener is attached only in this branch, so the placeholder opens nothing. The
            // viewer receives the same full image address under "ruta".
            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    Intent intent = new Intent(context, PhotoDetailActivity.class);
                    intent.putExtra("ruta","https://www.market-host.example/mercados/img_mercados/" + mercado.get("imagen"));
                    startActivity(intent);

                }
            });
        }


        descripcionText = findViewById(R.id.descripcion);
        // Must run after mercado is read and descripcionText is found, because it reads both.
        cargaDatosDescripcion();

        btnLlamar = findViewById(R.id.btnLLamar);
        btnEnlace = findViewById(R.id.btnEnlace);
        btnCompartir = findViewById(R.id.btnCompartir);

        //**************************activamos los botones si hay datos*************************************
        if(mercado.get("telefono")==null || mercado.get("telefono").equalsIgnoreCase(" ")){
            // A null or single-space phone disables the button and dims it to half opacity; any
            // other value enables it at full opacity.
            btnLlamar.setEnabled(false);
            btnLlamar.setAlpha((float) 0.5);
        }else{
            btnLlamar.setEnabled(true);
            btnLlamar.setAlpha((float)1.0);
        }

        // The web field is expected to be present, with a single space meaning no address. For
        // example, " " dims the button and anything else enables it.
        if(mercado.get("web").equalsIgnoreCase(" ")){
            btnEnlace.setEnabled(false);
            btnEnlace.setAlpha((float)0.5);
        }else{
            btnEnlace.setEnabled(true);
            btnEnlace.setAlpha((float)1.0);
        }
        //*********************************************************************************************


        btnLlamar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {



                // The call button first shows the number in a confirm dialog; the call itself
                // starts only from its Llamar button.
                AlertDialog.Builder dialogLlamada = new AlertDialog.Builder(context);
                dialogLlamada.setTitle("LLAMADA");
                dialogLlamada.setMessage(mercado.get("telefono"));
                dialogLlamada.setPositiveButton("Llamar",new DialogInterface.OnClickListener(){
                    @Override
                    public void onClick(DialogInterface dialog, int which) {


                        //se comprueba si se tienen permisos para llamadas
                        if (ActivityCompat.checkSelfPermission(context, android.Manifest.permission.CALL_PHONE)
                                == PackageManager.PERMISSION_GRANTED) {


                            // Permission is checked again at confirm time because it may have been
                            // refused or revoked since onCreate. ACTION_CALL dials at once without
                            // passing through the dialer, which is why CALL_PHONE is required.
                            Intent aLlamar = new Intent(Intent.ACTION_CALL);
                            // The raw phone value is placed after "tel:" unchanged to form the
                            // number URI.
                            aLlamar.setData(Uri.parse("tel:" + mercado.get("telefono")));
                            startActivity(aLlamar);
                        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {

                            // Without the permission on API 23 and later, it is requested again
                            // and no call is made now, so the user has to press Llamar again after
                            // granting it.
                            requestPermissions(new String[]{Manifest.permission.CALL_PHONE},
                                    MY_PERMISSIONS);
                        }



                    }


                });

                dialogLlamada.setNegativeButton("Cancelar",new DialogInterface.OnClickListener(){
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        dialog.dismiss();


                    }


                });


                AlertDialog dialogo = dialogLlamada.create();
                dialogo.show();


            }
        });


        btnEnlace.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Log.i("MERCADOS","ENLACE "+mercado.get("web"));
                // Starts the Navegador activity with the unchanged web value as its "url" extra.
                Intent intentaWeb = new Intent(context, Navegador.class);
                intentaWeb.putExtra("url", mercado.get("web"));
                startActivity(intentaWeb);

            }
        });


        btnCompartir.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Builds a plain-text ACTION_SEND holding the name, the address and a fixed
                // closing line. It is wrapped in a chooser so the user picks the target app each
                // time.
                Intent intent = new Intent();
                intent.setAction(Intent.ACTION_SEND);
                String msgEnviar = mercado.get("nombre") + " " + mercado.get("direccion") + ".\nMás información en la app VolcanicXperience KM0.";
                intent.putExtra(Intent.EXTRA_TEXT, msgEnviar);
                intent.setType("text/plain");
                startActivity(Intent.createChooser(intent, "Compartir con..."));


            }
        });



    }


    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {


        // Only answers to this screen's request code are handled. An empty grantResults, which
        // Android delivers when the request is interrupted, or a denial both show the dialog; for
        // example, [PERMISSION_DENIED] fails the second test.
        if (requestCode == MY_PERMISSIONS) {
            if (grantResults.length != 1 || grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                AlertDialog.Builder alerta = new AlertDialog.Builder(context);
                alerta.setTitle("Oops!");
                alerta.setMessage("Faltan algunos permisos para buena funcionalidad de la app. Podrá activarla en los Ajustes de su dispositivo");
                alerta.setPositiveButton("Ir a Ajustes", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Opens the system details page for this package, addressed by a
                        // "package:" URI, where the permission can be switched on by hand.
                        Intent ajustes = new Intent();
                        ajustes.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                        ajustes.setData(Uri.fromParts("package", context.getPackageName(), null));
                        startActivity(ajustes);
                    }
                });
                // A null listener still dismisses the dialog when Cancelar is pressed.
                alerta.setNegativeButton("Cancelar", null);
                alerta.show();
            }
        }

    }


    /**
     * Builds the description as alternating label and value pieces. Every label ends in ": " and
     * is colored colorGris, and every value is colored colorNegro and, except the last, ends in a
     * blank line. It reads mercado and descripcionText, so both must be set before it is called.
     */
    public void cargaDatosDescripcion() {

        String tituloHorario = getString(R.string.horario)+": ";
        SpannableString stringTHorario = new SpannableString(tituloHorario);
        // The span runs from index 0 to the piece's length, so the whole piece keeps its color
        // when it is appended to the TextView.
        stringTHorario.setSpan(new ForegroundColorSpan(ContextCompat.getColor(context,R.color.colorGris)), 0, tituloHorario.length(), 0);

        // The schedule is shown as received, with no replacement for a blank value.
        String dato = mercado.get("horario")+"\n\n";
        SpannableString datoH = new SpannableString(dato);
        datoH.setSpan(new ForegroundColorSpan(ContextCompat.getColor(context,R.color.colorNegro)), 0, dato.length(), 0);

        //************accesibilidad para discapacitados**************************
        String tituloAcces = getString(R.string.accesibilidad)+": ";
        SpannableString stringAcces = new SpannableString(tituloAcces);
        stringAcces.setSpan(new ForegroundColorSpan(ContextCompat.getColor(context,R.color.colorGris)), 0, tituloAcces.length(), 0);

        // Yes/no fields use "0" for no and anything else for yes, so "1", "" or " " all print the
        // localized si text. For example, an accesibilidad of "0" gives the no text followed by
        // two line breaks.
        if(mercado.get("accesibilidad").equalsIgnoreCase("0")){
            dato = getString(R.string.no)+"\n\n";
        }else{
            dato = getString(R.string.si)+"\n\n";
        }

        SpannableString datoA = new SpannableString(dato);
        datoA.setSpan(new ForegroundColorSpan(ContextCompat.getColor(context,R.color.colorNegro)), 0, dato.length(), 0);


        //************ aparcamiento**************************
        String tituloApar = getString(R.string.aparcamiento)+": ";
        SpannableString stringApar = new SpannableString(tituloApar);
        stringApar.setSpan(new ForegroundColorSpan(ContextCompat.getColor(context,R.color.colorGris)), 0, tituloApar.length(), 0);

        if(mercado.get("aparcamiento").equalsIgnoreCase("0")){
            dato = getString(R.string.no)+"\n\n";
        }else{
            dato = getString(R.string.si)+"\n\n";
        }

        SpannableString datoAp = new SpannableString(dato);
        datoAp.setSpan(new ForegroundColorSpan(ContextCompat.getColor(context,R.color.colorNegro)), 0, dato.length(), 0);

        //************ transporte publico**************************
        String tituloTP = getString(R.string.tPublico)+": ";
        SpannableString stringTP = new SpannableString(tituloTP);
        stringTP.setSpan(new ForegroundColorSpan(ContextCompat.getColor(context,R.color.colorGris)), 0, tituloTP.length(), 0);

        if(mercado.get("tpublico").equalsIgnoreCase("0")){
            dato = getString(R.string.no)+"\n\n";
        }else{
            dato = getString(R.string.si)+"\n\n";
        }

        SpannableString datoTp = new SpannableString(dato);
        datoTp.setSpan(new ForegroundColorSpan(ContextCompat.getColor(context,R.color.colorNegro)), 0, dato.length(), 0);


        //***************eventos que realiza*************************
        String titulo = getString(R.string.eventos)+": ";
        SpannableString stringEventos = new SpannableString(titulo);
        stringEventos.setSpan(new ForegroundColorSpan(ContextCompat.getColor(context,R.color.colorGris)), 0, titulo.length(), 0);

        // Events are tested for null rather than for a blank value, so a present value, even an
        // empty one, is printed as it is.
        if(mercado.get("eventos")==null){
            dato = getString(R.string.nodisponible)+"\n\n";
        }else{
            dato = mercado.get("eventos")+"\n\n";
        }

        SpannableString datoEventos = new SpannableString(dato);
        datoEventos.setSpan(new ForegroundColorSpan(ContextCompat.getColor(context,R.color.colorNegro)), 0, dato.length(), 0);

        //**********Uso de espacios de aire libre******************************
        String tituloAireLibre = getString(R.string.aireLibre)+": ";
        SpannableString stringAireLibre = new SpannableString(tituloAireLibre);
        stringAireLibre.setSpan(new ForegroundColorSpan(ContextCompat.getColor(context,R.color.colorGris)), 0, tituloAireLibre.length(), 0);

        if(mercado.get("airelibre").equalsIgnoreCase("0")){
            dato = getString(R.string.no)+"\n\n";
        }else{
            dato = getString(R.string.si)+"\n\n";
        }
        SpannableString datoAireLibre = new SpannableString(dato);
        datoAireLibre.setSpan(new ForegroundColorSpan(ContextCompat.getColor(context,R.color.colorNegro)), 0, dato.length(), 0);

        //**************guarderia infantil*********************************
        String tituloGuarderiaInfantil = getString(R.string.guarderia)+": ";
        SpannableString stringGuarderiaInfantil = new SpannableString(tituloGuarderiaInfantil);
        stringGuarderiaInfantil.setSpan(new ForegroundColorSpan(ContextCompat.getColor(context,R.color.colorGris)), 0, tituloGuarderiaInfantil.length(), 0);

        if(mercado.get("guarderia").equalsIgnoreCase("0")){
            dato = getString(R.string.no)+"\n\n";
        }else{
            dato = getString(R.string.si)+"\n\n";
        }
        SpannableString datoGuarderia = new SpannableString(dato);
        datoGuarderia.setSpan(new ForegroundColorSpan(ContextCompat.getColor(context,R.color.colorNegro)), 0, dato.length(), 0);

        //********************infoirmaicon turistic***************************
        String tituloIt = getString(R.string.iTuristica)+": ";
        SpannableString stringIt = new SpannableString(tituloIt);
        stringIt.setSpan(new ForegroundColorSpan(ContextCompat.getColor(context,R.color.colorGris)), 0, tituloIt.length(), 0);

        if(mercado.get("infoturista").equalsIgnoreCase("0")){
            dato = getString(R.string.no)+"\n\n";
        }else{
            dato = getString(R.string.si)+"\n\n";
        }

        SpannableString datoIt = new SpannableString(dato);
        datoIt.setSpan(new ForegroundColorSpan(ContextCompat.getColor(context,R.color.colorNegro)), 0, dato.length(), 0);

        //********************infoirmaicon patrimonial***************************
        String tituloIp = getString(R.string.iPatrimonial)+": ";
        SpannableString stringIp = new SpannableString(tituloIp);
        stringIp.setSpan(new ForegroundColorSpan(ContextCompat.getColor(context,R.color.colorGris)), 0, tituloIp.length(), 0);

        if(mercado.get("ipatrimonial").equalsIgnoreCase("0")){
            dato = getString(R.string.no)+"\n\n";
        }else{
            dato = getString(R.string.si)+"\n\n";
        }
        SpannableString datoIp = new SpannableString(dato);
        datoIp.setSpan(new ForegroundColorSpan(ContextCompat.getColor(context,R.color.colorNegro)), 0, dato.length(), 0);


        //***************************otras caracteristicas****************************************************
        String tituloOtroDato = getString(R.string.otrasCaracteristicas)+": ";
        SpannableString stringOtroDato = new SpannableString(tituloOtroDato);
        stringOtroDato.setSpan(new ForegroundColorSpan(ContextCompat.getColor(context,R.color.colorGris)), 0, tituloOtroDato.length(), 0);

        // Here a single space, not an empty string, selects the nodisponible text.
        if(mercado.get("otrosdatos").equalsIgnoreCase(" ")){
            dato = getString(R.string.nodisponible)+"\n\n";
        }else{
            dato = mercado.get("otrosdatos")+"\n\n";
        }
        SpannableString datoOtrosDatos = new SpannableString(dato);
        datoOtrosDatos.setSpan(new ForegroundColorSpan(ContextCompat.getColor(context,R.color.colorNegro)), 0, dato.length(), 0);

        //**************************tipo de puestos*********************************************************
        String tituloTipoPuesto = getString(R.string.tipoPuestos)+": ";
        SpannableString stringTipoPuesto = new SpannableString(tituloTipoPuesto);
        stringTipoPuesto.setSpan(new ForegroundColorSpan(ContextCompat.getColor(context,R.color.colorGris)), 0, tituloTipoPuesto.length(), 0);

        // Both an empty string and a single space select the nodisponible text.
        if("".equals(mercado.get("tipopuesto"))||mercado.get("tipopuesto").equalsIgnoreCase(" ")){
            dato = getString(R.string.nodisponible)+"\n\n";
        }else{
            dato = mercado.get("tipopuesto")+"\n\n";
        }

        SpannableString datoTipoPuesto = new SpannableString(dato);
        datoTipoPuesto.setSpan(new ForegroundColorSpan(ContextCompat.getColor(context,R.color.colorNegro)), 0, dato.length(), 0);

        //***********************productos ofrecidos*********************************************************
        String tituloProductos = getString(R.string.productosOfrecidos)+": ";
        SpannableString stringProductos = new SpannableString(tituloProductos);
        stringProductos.setSpan(new ForegroundColorSpan(ContextCompat.getColor(context,R.color.colorGris)), 0, tituloProductos.length(), 0);

        // Products are printed as received, with no replacement for a missing value.
        dato = mercado.get("productos")+"\n\n";
        SpannableString datoProductos= new SpannableString(dato);
        datoProductos.setSpan(new ForegroundColorSpan(ContextCompat.getColor(context,R.color.colorNegro)), 0, dato.length(), 0);

        //**********************calidad diferenciada*********************************************************
        String tituloCalidad = getString(R.string.calidadDiferenciada)+": ";
        SpannableString stringCalidad= new SpannableString(tituloCalidad);
        stringCalidad.setSpan(new ForegroundColorSpan(ContextCompat.getColor(context,R.color.colorGris)), 0, tituloCalidad.length(), 0);

        // As the last entry, this value gets no trailing blank line; an empty string, not a space,
        // selects nodisponible here.
        if(mercado.get("calidaddiferenciada").equalsIgnoreCase("")){
            dato = getString(R.string.nodisponible);
        }else{
            dato = mercado.get("calidaddiferenciada");
        }
        SpannableString datoCalidad= new SpannableString(dato);
        datoCalidad.setSpan(new ForegroundColorSpan(ContextCompat.getColor(context,R.color.colorNegro)), 0, dato.length(), 0);

        //*********************************************************************************************************

        descripcionText.setText(stringTHorario);
        // setText has already replaced any earlier text, and each append adds one piece with its
        // span. The order of these calls is the order on the sheet, so each label must be followed
        // directly by its own value.
        descripcionText.append(datoH);
        descripcionText.append(stringAcces);
        descripcionText.append(datoA);
        descripcionText.append(stringApar);
        descripcionText.append(datoAp);
        descripcionText.append(stringTP);
        descripcionText.append(datoTp);
        descripcionText.append(stringEventos);
        descripcionText.append(datoEventos);
        descripcionText.append(stringAireLibre);
        descripcionText.append(datoAireLibre);
        descripcionText.append(stringGuarderiaInfantil);
        descripcionText.append(datoGuarderia);
        descripcionText.append(stringIt);
        descripcionText.append(datoIt);
        descripcionText.append(stringIp);
        descripcionText.append(datoIp);
        descripcionText.append(stringOtroDato);
        descripcionText.append(datoOtrosDatos);
        descripcionText.append(stringTipoPuesto);
        descripcionText.append(datoTipoPuesto);
        descripcionText.append(stringProductos);
        descripcionText.append(datoProductos);
        descripcionText.append(stringCalidad);
        descripcionText.append(datoCalidad);
    }
}
