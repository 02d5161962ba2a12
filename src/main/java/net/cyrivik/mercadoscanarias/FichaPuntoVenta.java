/*
 * Shows the detail screen for one point of sale, built from a string-to-string map passed in the
 * launching intent under "puntoventa". onCreate fills the text fields and loads the remote photo
 * with Glide behind a progress bar. It builds a two-colour description with cargaDatosDescripcion,
 * and it enables or dims the call and web buttons by whether those fields are empty. CALL_PHONE is
 * requested on API 23+ when the screen opens, and again when a call is attempted without it. If
 * either request is refused, onRequestPermissionsResult offers a shortcut to the app's settings
 * page.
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

public class FichaPuntoVenta extends AppCompatActivity {

    /**
     * Holds the activity itself, so the anonymous listeners below can build intents and dialogs
     * without writing FichaPuntoVenta.this.
     */
    Context context;

    /**
     * Field map shared by onCreate, every click listener and cargaDatosDescripcion. It must be set
     * before any of them read it, and it must hold "imagen", "telefono" and "web", because their
     * values are dereferenced directly.
     */
    HashMap<String, String> puntoVenta;

    ImageButton btnAtras;
    LinearLayout linearUbicacion;
    ImageButton verImagen;
    ImageView imageView;
    TextView descripcionText;

    ImageButton btnLlamar;
    ImageButton btnEnlace;
    ImageButton btnCompartir;


    /**
     * Request code for both CALL_PHONE requests; onRequestPermissionsResult reacts only to this
     * value.
     */
    private final int MY_PERMISSIONS = 10;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ficha_puntoventa);
        context = this;

        // Runtime permission requests exist only from API 23 (M); earlier versions grant
        // CALL_PHONE at install. Both branches make the same request, and onCreate carries on
        // without waiting for the answer, which arrives later in onRequestPermissionsResult.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (ContextCompat.checkSelfPermission(context, Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
                if (shouldShowRequestPermissionRationale(Manifest.permission.CALL_PHONE)) {
                    requestPermissions(new String[]{Manifest.permission.CALL_PHONE}, MY_PERMISSIONS);
                } else {
                    requestPermissions(new String[]{Manifest.permission.CALL_PHONE}, MY_PERMISSIONS);

                }
            }
        }

        // Unchecked cast: the extra must be a HashMap<String, String>. A null map would make every
        // later get call throw.
        puntoVenta = (HashMap<String, String>) getIntent().getSerializableExtra("puntoventa");
        Log.i("MERCADOSCANARIAS", "PUNTO DE VENTA " + puntoVenta);

        btnAtras = findViewById(R.id.btnAtras);
        btnAtras.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The on-screen back button behaves exactly like the system back action.
                onBackPressed();
            }
        });

        ((TextView) findViewById(R.id.nombrePuntoVenta)).setText(puntoVenta.get("nombre"));
        ((TextView) findViewById(R.id.isla)).setText(puntoVenta.get("isla"));
        ((TextView) findViewById(R.id.municipio)).setText(puntoVenta.get("municipio"));
        ((TextView) findViewById(R.id.direccion)).setText(puntoVenta.get("direccion"));

        linearUbicacion = findViewById(R.id.ubicacion);
        linearUbicacion.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The whole field map goes to MapaMercado under the key "mercado".
                Intent ubicacion = new Intent(context, MapaMercado.class);
                ubicacion.putExtra("mercado", puntoVenta);
                startActivity(ubicacion);
            }
        });

        imageView = findViewById(R.id.imagenPuntoVenta);
        verImagen = findViewById(R.id.verImagen);
        // An empty image name shows the bundled placeholder and adds no click listener, so there
        // is nothing to enlarge. Otherwise the name is appended to the fixed image base URL.
        if (puntoVenta.get("imagen").equalsIgnoreCase("")) {
            Drawable drawable = getResources().getDrawable(R.drawable.imagennodisponible);
            imageView.setImageDrawable(drawable);

        } else {
            // The bar is shown only for remote loads; each of the two listener callbacks hides it,
            // so it disappears on both success and failure.
            ProgressBar progressBar = findViewById(R.id.pv_progressImagen);
            progressBar.setVisibility(View.VISIBLE);
            Glide
                    .with(context)
                    .load("https://www.market-api.example/mercados/img_puntosventa/" + puntoVenta.get("imagen"))
                    .listener(new RequestListener<String, GlideDrawable>() {
                        @Override
                        public boolean onException(Exception e, String model, Target<GlideDrawable> target, boolean isFirstResource) {
                            progressBar.setVisibility(View.GONE);
                            // Returning false leaves Glide's default handling in place, so the
                            // failure is handled as if no listener were set.
                            return false;
                        }

                        @Override
                        public boolean onResourceReady(GlideDrawable resource, String model, Target<GlideDrawable> target, boolean isFromMemoryCache, boolean isFirstResource) {
                            progressBar.setVisibility(View.GONE);
                            // Returning false lets Glide put the loaded drawable into imageView
                            // itself.
                            return false;
                        }
                    })
                    .into(imageView);

            // A tap opens the enlarged view, passing the same full URL that Glide loaded under the
            // key "ruta".
            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent ampliado = new Intent(context, PhotoDetailActivity.class);
                    ampliado.putExtra("ruta", "https://www.market-api.example/mercados/img_puntosventa/" + puntoVenta.get("imagen"));
                    startActivity(ampliado);
                }
            });
        }


        descripcionText = findViewById(R.id.descripcion);
        // Must run after descripcionText is assigned, because cargaDatosDescripcion writes into
        // that view.
        cargaDatosDescripcion();

        btnLlamar = findViewById(R.id.btnLLamar);
        btnEnlace = findViewById(R.id.btnEnlace);
        btnCompartir = findViewById(R.id.btnCompartir);

        // An empty phone disables the button and dims it to half opacity. The else branch sets
        // both values back explicitly, so the button state always follows the data.
        if (puntoVenta.get("telefono").equalsIgnoreCase("")) {
            btnLlamar.setEnabled(false);
            btnLlamar.setAlpha(0.5f);
        } else {
            btnLlamar.setEnabled(true);
            btnLlamar.setAlpha(1f);
        }

        if (puntoVenta.get("web").equalsIgnoreCase("")) {
            btnEnlace.setEnabled(false);
            btnEnlace.setAlpha(0.5f);
        } else {
            btnEnlace.setEnabled(true);
            btnEnlace.setAlpha(1f);
        }

        btnLlamar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A confirmation dialog shows the number before anything is dialled.
                AlertDialog.Builder builder = new AlertDialog.Builder(context);
                builder.setTitle("LLAMADA");
                builder.setMessage(puntoVenta.get("telefono"));
                builder.setPositiveButton("Llamar", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // ACTION_CALL dials at once and needs CALL_PHONE, which is checked again
                        // here because the user may have refused it on opening. Without it, the
                        // permission is requested again on M+ and no call is placed, so the user
                        // has to tap again after granting.
                        if (ActivityCompat.checkSelfPermission(context, Manifest.permission.CALL_PHONE) == PackageManager.PERMISSION_GRANTED) {
                            Intent intent = new Intent(Intent.ACTION_CALL);
                            intent.setData(Uri.parse("tel:" + puntoVenta.get("telefono")));
                            startActivity(intent);
                        } else {
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                                requestPermissions(new String[]{Manifest.permission.CALL_PHONE}, MY_PERMISSIONS);
                            }
                        }
                    }
                });
                builder.setNegativeButton("Cancelar", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                    }
                });
                AlertDialog alert = builder.create();
                alert.show();
            }
        });

        btnEnlace.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The web value is logged and then passed unchanged to Navegador under "url".
                Log.i("MERCADOS", "ENLACE " + puntoVenta.get("web"));
                Intent enlace = new Intent(context, Navegador.class);
                enlace.putExtra("url", puntoVenta.get("web"));
                startActivity(enlace);
            }
        });

        btnCompartir.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                // Share text is the name, a space, the address, then a fixed line. For example,
                // "Mercado X" and "Calle 1" give "Mercado X Calle 1." followed by a newline and
                // the fixed sentence.
                sendIntent.putExtra(Intent.EXTRA_TEXT, puntoVenta.get("nombre") + " " + puntoVenta.get("direccion") + ".\nMás información en la app VolcanicXperience KM0.");
                sendIntent.setType("text/plain");

                // createChooser makes the system show the app picker on every share.
                startActivity(Intent.createChooser(sendIntent, "Compartir con..."));
            }
        });
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Only the code used for CALL_PHONE is handled; results for any other code are ignored.
        switch (requestCode) {
            case MY_PERMISSIONS: {
                // If request is cancelled, the result arrays are empty.
                if (!(grantResults.length == 1 && grantResults[0] == PackageManager.PERMISSION_GRANTED)) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(context);
                    builder.setTitle("Oops!");
                    builder.setMessage("Faltan algunos permisos para buena funcionalidad de la app. Podrá activarla en los Ajustes de su dispositivo");
                    builder.setPositiveButton("Ir a Ajustes", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            Intent intent = new Intent();
                            intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                            // A "package" URI built from this app's package name opens this app's
                            // own details page in Settings.
                            intent.setData(Uri.fromParts("package", context.getPackageName(), null));
                            startActivity(intent);
                        }
                    });
                    // A null listener means the negative button just closes the dialog.
                    builder.setNegativeButton("Cancelar", null);
                    builder.show();
                }
                return;
            }

        }
    }


    /**
     * Builds six label/value pairs in a fixed order. Each label is a string resource plus ": " in
     * grey, and each value is the map entry plus a blank line in black. setText on the first piece
     * clears earlier content, so calling this again redraws rather than duplicates. A missing key
     * is concatenated as the text "null".
     */
    public void cargaDatosDescripcion() {
        String tipoexplotacion = getString(R.string.tipoExplotacion) + ": ";

        SpannableString tituloTipoExplotacion = new SpannableString(tipoexplotacion);
        // Spans cover each whole string with flags 0. For example, a label resource "Horario"
        // gives "Horario: ", spanned from 0 to 9.
        tituloTipoExplotacion.setSpan(new ForegroundColorSpan(ContextCompat.getColor(context, R.color.colorGris)), 0, tipoexplotacion.length(), 0);

        String tipoexplotacion2 = puntoVenta.get("tipoexplotacion") + "\n\n";
        SpannableString datoTipoExplotacion = new SpannableString(tipoexplotacion2);
        datoTipoExplotacion.setSpan(new ForegroundColorSpan(ContextCompat.getColor(context, R.color.colorNegro)), 0, tipoexplotacion2.length(), 0);

        String horario = getString(R.string.horario) + ": ";
        SpannableString tituloHorario = new SpannableString(horario);
        tituloHorario.setSpan(new ForegroundColorSpan(ContextCompat.getColor(context, R.color.colorGris)), 0, horario.length(), 0);

        String horario2 = puntoVenta.get("horario") + "\n\n";
        SpannableString datoHorario = new SpannableString(horario2);
        datoHorario.setSpan(new ForegroundColorSpan(ContextCompat.getColor(context, R.color.colorNegro)), 0, horario2.length(), 0);

        String visitas = getString(R.string.visitas) + ": ";
        SpannableString tituloVisitas = new SpannableString(visitas);
        tituloVisitas.setSpan(new ForegroundColorSpan(ContextCompat.getColor(context, R.color.colorGris)), 0, visitas.length(), 0);

        String visitas2 = puntoVenta.get("visitas") + "\n\n";
        SpannableString datoVisitas = new SpannableString(visitas2);
        datoVisitas.setSpan(new ForegroundColorSpan(ContextCompat.getColor(context, R.color.colorNegro)), 0, visitas2.length(), 0);

        String productos = getString(R.string.productosComercializa) + ": ";
        SpannableString tituloProductos = new SpannableString(productos);
        tituloProductos.setSpan(new ForegroundColorSpan(ContextCompat.getColor(context, R.color.colorGris)), 0, productos.length(), 0);

        String productos2 = puntoVenta.get("productos") + "\n\n";
        SpannableString datoProductos = new SpannableString(productos2);
        datoProductos.setSpan(new ForegroundColorSpan(ContextCompat.getColor(context, R.color.colorNegro)), 0, productos2.length(), 0);

        String comercializacion = getString(R.string.viasComercializacion) + ": ";
        SpannableString tituloComercializacion = new SpannableString(comercializacion);
        tituloComercializacion.setSpan(new ForegroundColorSpan(ContextCompat.getColor(context, R.color.colorGris)), 0, comercializacion.length(), 0);

        String comercializacion2 = puntoVenta.get("comercializacion") + "\n\n";
        SpannableString datoComercializacion = new SpannableString(comercializacion2);
        datoComercializacion.setSpan(new ForegroundColorSpan(ContextCompat.getColor(context, R.color.colorNegro)), 0, comercializacion2.length(), 0);

        String otros = getString(R.string.otrosDatos) + ": ";
        SpannableString tituloOtros = new SpannableString(otros);
        tituloOtros.setSpan(new ForegroundColorSpan(ContextCompat.getColor(context, R.color.colorGris)), 0, otros.length(), 0);

        String otros2 = puntoVenta.get("otros") + "\n\n";
        SpannableString datoOtros = new SpannableString(otros2);
        datoOtros.setSpan(new ForegroundColorSpan(ContextCompat.getColor(context, R.color.colorNegro)), 0, otros2.length(), 0);

        // setText, not append, starts the text, replacing whatever the view held; the remaining
        // pieces are appended in display order.
        descripcionText.setText(tituloTipoExplotacion);
        descripcionText.append(datoTipoExplotacion);
        descripcionText.append(tituloHorario);
        descripcionText.append(datoHorario);
        descripcionText.append(tituloVisitas);
        descripcionText.append(datoVisitas);
        descripcionText.append(tituloProductos);
        descripcionText.append(datoProductos);
        descripcionText.append(tituloComercializacion);
        descripcionText.append(datoComercializacion);
        descripcionText.append(tituloOtros);
        descripcionText.append(datoOtros);
    }


}
