/*
 * Robolectric tests for the market and sales-point detail screens, fed from the stub file
 * mercados.json. Each test grants or withholds CALL_PHONE, opens a screen by the place's name
 * through the Pantallas helpers and checks its text fields. The shared pruebaBotones helper then
 * presses the image, call, web, share and location controls in turn and checks the Intent or
 * activity each one starts. Other tests cover a refused call permission, which must lead to the
 * app settings and to a fresh request, and places lacking an image, phone or web, whose controls
 * are disabled or inert.
 */
package net.cyrivik.mercadoscanarias;

import static net.cyrivik.mercadoscanarias.Pantallas.abierta;
import static net.cyrivik.mercadoscanarias.Pantallas.espera;
import static net.cyrivik.mercadoscanarias.Pantallas.fichaDeMercado;
import static net.cyrivik.mercadoscanarias.Pantallas.fichaDePuntoVenta;
import static net.cyrivik.mercadoscanarias.Pantallas.texto;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.provider.Settings;
import android.widget.ImageView;

import androidx.appcompat.app.AlertDialog;

import com.bumptech.glide.load.resource.drawable.GlideDrawable;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.HashMap;

/** Las fichas de mercado y de punto de venta, con lo que dice de ellos stubs/data/mercados.json. */
@RunWith(RobolectricTestRunner.class)
public class FichasTest {

    @Rule
    public final Pantallas pantallas = new Pantallas();

    @Test
    public void laFichaDelMercadoMuestraSusDatosSuImagenYSusBotones() {
        // Granting CALL_PHONE first means that confirming a call starts ACTION_CALL directly
        // rather than a permission request, which is what pruebaBotones expects later.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CALL_PHONE);
        FichaMercado ficha = fichaDeMercado("Mercado del Agricultor de Tacoronte");

        assertEquals("Mercado del Agricultor de Tacoronte", texto(ficha.findViewById(R.id.nombreMercado)));
        assertEquals("Tenerife", texto(ficha.findViewById(R.id.isla)));
        assertEquals("Tacoronte", texto(ficha.findViewById(R.id.municipio)));
        assertEquals("Carretera General del Norte 1, Tacoronte", texto(ficha.findViewById(R.id.direccion)));
        // The description is one string of "label: value" pairs joined by blank lines and must
        // match exactly, so any change of label, order or separator fails the test.
        assertEquals("Horario: Sábados y domingos de 8:00 a 14:00\n\nAccesibilidad: Sí\n\nAparcamiento: Sí\n\n"
                + "Transporte público: Sí\n\nEventos: Catas de vino del Norte\n\nUso de espacios al aire libre: No\n\n"
                + "Guardería infantil: No\n\nInformación turística: Sí\n\nInformación patrimonial: No\n\n"
                + "Otras características: Cafetería\n\nTipo de puestos: Agricultores y artesanos\n\n"
                + "Productos ofrecidos: Frutas, verduras, vinos y quesos\n\n"
                + "Calidad diferenciada: Denominación de Origen Tacoronte-Acentejo", texto(ficha.findViewById(R.id.descripcion)));

        pruebaBotones(ficha, "Mercado del Agricultor de Tacoronte", R.id.imagenMercado, "https://www.market-host.example/mercados/img_mercados/tacoronte.png",
                "922560000", "https://www.tacoronte.example/mercado");
    }

    @Test
    public void laFichaDelPuntoDeVentaMuestraSusDatosSuImagenYSusBotones() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CALL_PHONE);
        FichaPuntoVenta ficha = fichaDePuntoVenta("Bodega El Lagar");

        assertEquals("Bodega El Lagar", texto(ficha.findViewById(R.id.nombrePuntoVenta)));
        assertEquals("Tenerife", texto(ficha.findViewById(R.id.isla)));
        assertEquals("Tacoronte", texto(ficha.findViewById(R.id.municipio)));
        assertEquals("Camino La Herrera 12, Tacoronte", texto(ficha.findViewById(R.id.direccion)));
        // Unlike the market description, this one ends with a trailing blank line after the last
        // pair, and the assertion requires it.
        assertEquals("Tipo de explotación: Bodega\n\nHorario: De lunes a sábado de 10:00 a 18:00\n\n"
                + "Visitas: Con cita previa\n\nProductos que comercializa: Vino tinto y blanco\n\n"
                + "Vías de comercialización: Venta en bodega y por internet\n\nOtros datos: Catas para grupos\n\n",
                texto(ficha.findViewById(R.id.descripcion)));

        pruebaBotones(ficha, "Bodega El Lagar", R.id.imagenPuntoVenta, "https://www.market-api.example/mercados/img_puntosventa/lagar.png",
                "922561111", "https://www.ellagar.example");
    }

    /** La imagen del servidor y lo que abren ella, llamar (con permiso), la web, compartir y la ubicación. */
    private static void pruebaBotones(Activity ficha, String nombre, int imagen, String ruta, String telefono,
                                      String web) {
        ImageView imageView = ficha.findViewById(imagen);
        // espera is given the condition that Glide has set its drawable, so the click below lands
        // on a loaded image.
        espera(() -> imageView.getDrawable() instanceof GlideDrawable);
        imageView.performClick();
        assertEquals(ruta, abierta(ficha, PhotoDetailActivity.class).getIntent().getStringExtra("ruta"));

        ficha.findViewById(R.id.btnLLamar).performClick();
        // Tapping call shows a confirmation dialog whose message is the phone number; nothing
        // starts until its positive button is pressed.
        AlertDialog llamada = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(telefono, texto(llamada.findViewById(android.R.id.message)));
        llamada.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // AlertDialog button clicks are delivered through a message on the main looper, so idling
        // it runs the handler and records the ACTION_CALL intent before it is read.
        shadowOf(Looper.getMainLooper()).idle();
        // getNextStartedActivity consumes the recorded intent, so each later check sees only what
        // its own control started.
        Intent llamar = shadowOf(ficha).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, llamar.getAction());
        assertEquals("tel:" + telefono, llamar.getDataString());

        ficha.findViewById(R.id.btnEnlace).performClick();
        assertEquals(web, abierta(ficha, Navegador.class).getIntent().getStringExtra("url"));

        ficha.findViewById(R.id.btnCompartir).performClick();
        Intent selector = shadowOf(ficha).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, selector.getAction());
        // Sharing goes through a chooser, so the ACTION_SEND intent is read from the chooser's
        // EXTRA_INTENT.
        Intent compartir = selector.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, compartir.getAction());
        // The shared text is the name, a space, the shown address, a full stop and a fixed closing
        // line, e.g. "Bodega El Lagar Camino La Herrera 12, Tacoronte." followed by that line.
        assertEquals(nombre + " " + texto(ficha.findViewById(R.id.direccion))
                + ".\nMás información en la app VolcanicXperience KM0.", compartir.getStringExtra(Intent.EXTRA_TEXT));

        ficha.findViewById(R.id.ubicacion).performClick();
        // The map screen receives the place as a HashMap under "mercado" even for a sales point,
        // and its "direccion" must equal the shown address.
        HashMap<?, ?> lugar = (HashMap<?, ?>) abierta(ficha, MapaMercado.class).getIntent().getSerializableExtra("mercado");
        assertEquals(texto(ficha.findViewById(R.id.direccion)), lugar.get("direccion"));
    }

    @Test
    public void sinPermisoParaLlamarOfreceIrAAjustesYLlamarLoVuelveAPedir() {
        rechazaLaLlamada(fichaDeMercado("Mercado del Agricultor de Tacoronte"));
        rechazaLaLlamada(fichaDePuntoVenta("Bodega El Lagar"));
    }

    private static void rechazaLaLlamada(Activity ficha) {
        // No control is pressed first: the permission request read here is the one the screen made
        // while opening without CALL_PHONE.
        Intent pedido = shadowOf(ficha).getNextStartedActivity();
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, pedido.getAction());
        assertArrayEquals(new String[]{Manifest.permission.CALL_PHONE},
                pedido.getStringArrayExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES));

        // receiveResult delivers a CALL_PHONE denial in the shape the platform's permission
        // request returns, standing for the user refusing.
        shadowOf(ficha).receiveResult(pedido, Activity.RESULT_OK, new Intent()
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES, new String[]{Manifest.permission.CALL_PHONE})
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS, new int[]{PackageManager.PERMISSION_DENIED}));
        AlertDialog aviso = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(texto(aviso.findViewById(android.R.id.message)).startsWith("Faltan algunos permisos"));
        aviso.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent ajustes = shadowOf(ficha).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, ajustes.getAction());
        // The settings intent must point at this app's own package through a "package:" data URI.
        assertEquals("package:net.cyrivik.mercadoscanarias", ajustes.getDataString());

        // After the refusal, tapping call and confirming must ask for the permission again instead
        // of calling.
        ficha.findViewById(R.id.btnLLamar).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, shadowOf(ficha).getNextStartedActivity().getAction());
    }

    @Test
    public void sinImagenTelefonoOWebMuestraImagenNoDisponibleYDesactivaSusBotones() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CALL_PHONE);
        // Teror has a phone but no web, so only the web control is disabled.
        FichaMercado teror = fichaDeMercado("Mercadillo de Teror");
        assertSinImagen(teror, R.id.imagenMercado);
        assertTrue(teror.findViewById(R.id.btnLLamar).isEnabled());
        assertFalse(teror.findViewById(R.id.btnEnlace).isEnabled());

        assertSinImagen(fichaDePuntoVenta("Finca Las Vegas"), R.id.imagenPuntoVenta);

        // The cheese shop lacks both phone and web, so both controls are disabled.
        FichaPuntoVenta queseria = fichaDePuntoVenta("Quesería Valverde");
        assertFalse(queseria.findViewById(R.id.btnLLamar).isEnabled());
        assertFalse(queseria.findViewById(R.id.btnEnlace).isEnabled());
    }

    private static void assertSinImagen(Activity ficha, int imagen) {
        ImageView imageView = ficha.findViewById(imagen);
        // The placeholder is recognised by the resource id its drawable was created from, not by
        // its pixels.
        assertEquals(R.drawable.imagennodisponible, shadowOf(imageView.getDrawable()).getCreatedFromResId());
        imageView.performClick();
        // A click on the placeholder must start nothing, so no full-size view opens for a missing
        // image.
        assertNull(shadowOf(ficha).getNextStartedActivity());
    }
}
