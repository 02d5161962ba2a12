/*
 * Robolectric tests for the registration form opened from the main menu, checked against what the
 * server recorded. The @Before method opens a fresh form, and each test fills fields, presses send
 * and follows one path. A company sends directly, while an individual goes through Consentimiento
 * and is sent only after a RESULT_OK return. Missing fields or a closed consent send nothing.
 * recibida then looks up the test's unique name among the JSON lines the server wrote, so entries
 * from other runs never match.
 */
package net.cyrivik.mercadoscanarias;

import static net.cyrivik.mercadoscanarias.Pantallas.abierta;
import static net.cyrivik.mercadoscanarias.Pantallas.abre;
import static net.cyrivik.mercadoscanarias.Pantallas.espera;
import static net.cyrivik.mercadoscanarias.Pantallas.recrea;
import static net.cyrivik.mercadoscanarias.Pantallas.texto;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;
import android.widget.RadioButton;
import android.widget.Switch;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.Map;

/** Las inscripciones y su consentimiento, con lo que anota el servidor sustituto. */
@RunWith(RobolectricTestRunner.class)
public class InscripcionesTest {

    static final String GRACIAS = "Tu solicitud ha sido enviada";

    @Rule
    public final Pantallas pantallas = new Pantallas();

    private Inscripciones inscripciones;
    private View enviar;
    private View progreso;
    /**
     * nanoTime makes the name unique per test instance, so recibida finds this test's entry and
     * not one left in the file by an earlier run.
     */
    private final String nombre = "Huerta de Prueba " + System.nanoTime();

    @Before
    public void abreElFormularioDesdeElMenu() {
        HomeActivity home = abre(HomeActivity.class, null);
        home.findViewById(R.id.btnInscripciones).performClick();
        inscripciones = abierta(home, Inscripciones.class);
        enviar = inscripciones.findViewById(R.id.insc_btnEnviar);
        progreso = inscripciones.findViewById(R.id.insc_progressBar);
    }

    @Test
    public void unaEmpresaEnviaTodoElFormularioALaVezYRecibeLasGracias() throws Exception {
        int[] ids = {R.id.insc_txtNombre, R.id.insc_txtPersonaContacto, R.id.insc_txtIsla, R.id.insc_txtMunicipio,
                R.id.insc_txtDireccion, R.id.insc_txtTelefono, R.id.insc_txtEmail, R.id.insc_txtTipoExplotacion,
                R.id.insc_txtHorario, R.id.insc_txtVisitas, R.id.insc_txtProductos, R.id.insc_txtViasComercializacion,
                R.id.insc_txtWeb, R.id.insc_txtOtrosDatos};
        String[] claves = {"nombre", "contacto", "isla", "municipio", "direccion", "telefono", "email",
                "tipoexplotacion", "horario", "visitas", "productos", "comercializacion", "web", "otros"};
        Map<String, String> campos = new HashMap<>();
        for (int i = 0; i < ids.length; i++) {
            // The first field gets the unique name and each other field gets its key plus a
            // non-ASCII letter, e.g. "Dato de email ñ", so a broken UTF-8 round trip shows up as a
            // mismatch.
            campos.put(claves[i], i == 0 ? nombre : "Dato de " + claves[i] + " ñ");
            escribe(ids[i], campos.get(claves[i]));
        }
        ((RadioButton) inscripciones.findViewById(R.id.insc_empresa)).setChecked(true);

        enviar.performClick();
        // Right after the click the button is disabled and the progress bar shown; respuesta waits
        // for the button to come back before reading the dialog.
        assertFalse(enviar.isEnabled());
        assertEquals(View.VISIBLE, progreso.getVisibility());
        AlertDialog gracias = respuesta();
        assertEquals(GRACIAS, texto(gracias.findViewById(android.R.id.message)));
        assertEquals(View.GONE, progreso.getVisibility());

        JSONObject recibida = recibida(nombre);
        // The entry must hold exactly the fourteen form keys plus "tipo", hence the size check
        // before the values: an extra or missing key fails.
        campos.put("tipo", "Empresa");
        assertEquals(campos.size(), recibida.length());
        for (Map.Entry<String, String> campo : campos.entrySet()) {
            assertEquals(campo.getValue(), recibida.getString(campo.getKey()));
        }

        gracias.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(inscripciones.isFinishing());
    }

    @Test
    public void unParticularEnviaSoloCuandoElConsentimientoSeAcepta() throws Exception {
        rellenaLoObligatorio(nombre);
        enviar.performClick();
        // With the company option left unchecked the sender counts as an individual, so pressing
        // send opens Consentimiento instead of posting.
        Consentimiento consentimiento = abierta(inscripciones, Consentimiento.class);

        consentimiento.findViewById(R.id.con_btnAceptar).performClick();
        // Accepting without the switch turned on shows a warning and keeps the consent screen
        // open.
        Dialog oops = ShadowDialog.getLatestDialog();
        assertEquals("No puedes continuar sin leear y aceptar las condiciones", texto(oops.findViewById(android.R.id.message)));
        assertFalse(consentimiento.isFinishing());

        ((Switch) consentimiento.findViewById(R.id.con_SwitchAceptacion)).setChecked(true);
        consentimiento.findViewById(R.id.con_btnAceptar).performClick();
        assertTrue(consentimiento.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(consentimiento).getResultCode());

        // Only once vuelveDe delivers the consent result does the form send, with "tipo" recording
        // the accepted consent.
        vuelveDe(consentimiento);
        assertEquals(GRACIAS, texto(respuesta().findViewById(android.R.id.message)));
        assertEquals("Particular - (Concentimiento Aceptado)", recibida(nombre).getString("tipo"));
    }

    @Test
    public void siLaPantallaSeRecreaDuranteElConsentimientoElParticularSeEnviaIgual() throws Exception {
        rellenaLoObligatorio(nombre);
        enviar.performClick();
        Consentimiento consentimiento = abierta(inscripciones, Consentimiento.class);
        ((Switch) consentimiento.findViewById(R.id.con_SwitchAceptacion)).setChecked(true);
        consentimiento.findViewById(R.id.con_btnAceptar).performClick();

        // Como al girar el teléfono con el consentimiento abierto
        inscripciones = recrea(inscripciones);
        enviar = inscripciones.findViewById(R.id.insc_btnEnviar);
        vuelveDe(consentimiento);
        assertEquals(GRACIAS, texto(respuesta().findViewById(android.R.id.message)));
        assertEquals("Particular - (Concentimiento Aceptado)", recibida(nombre).getString("tipo"));
    }

    @Test
    public void faltandoCamposOSinConsentimientoNoSeEnviaNada() throws Exception {
        escribe(R.id.insc_txtNombre, nombre);
        escribe(R.id.insc_txtTelefono, "922000111");
        enviar.performClick();
        // Name and phone without an email are not enough: a dialog reports the missing fields and
        // no consent screen opens.
        assertEquals("Faltan campos obligatorios", texto(ShadowDialog.getLatestDialog().findViewById(android.R.id.message)));
        assertNull(shadowOf(inscripciones).getNextStartedActivity());

        escribe(R.id.insc_txtEmail, "rosa@huerta.example");
        enviar.performClick();
        Consentimiento consentimiento = abierta(inscripciones, Consentimiento.class);
        // Closing consent without accepting returns a result with no acceptance; afterwards the
        // form must be usable again and the server must hold nothing under this name.
        consentimiento.findViewById(R.id.con_btnCerrar).performClick();
        assertTrue(consentimiento.isFinishing());

        vuelveDe(consentimiento);
        assertTrue(enviar.isEnabled());
        assertEquals(View.GONE, progreso.getVisibility());
        assertNull(recibida(nombre));
    }

    @Test
    public void siElServidorNoLaAceptaAvisaDelErrorYSePuedeVolverAEnviar() {
        // A name that is a single space passes the form's own check but is refused by the server,
        // so the error dialog appears and the form stays open for another try.
        rellenaLoObligatorio(" ");
        ((RadioButton) inscripciones.findViewById(R.id.insc_empresa)).setChecked(true);

        enviar.performClick();
        assertEquals("Ha habido un error al enviar el mensaje.\nVuelva a intentarlo más tarde.",
                texto(respuesta().findViewById(android.R.id.message)));
        assertTrue(enviar.isEnabled());
        assertFalse(inscripciones.isFinishing());
    }

    @Test
    public void sinServidorElEnvioDevuelveUnaRespuestaVacia() {
        // With no server reachable at this address, sendPostRequest must return an empty string
        // rather than throw.
        assertEquals("", new RequestHandler().sendPostRequest("https://localhost:1/mercados/api/enviar_inscripcion_v2.php",
                new HashMap<>()));
    }

    private void escribe(int campo, String texto) {
        ((TextView) inscripciones.findViewById(campo)).setText(texto);
    }

    private void rellenaLoObligatorio(String nombre) {
        escribe(R.id.insc_txtNombre, nombre);
        escribe(R.id.insc_txtTelefono, "922000111");
        escribe(R.id.insc_txtEmail, "rosa@huerta.example");
    }

    /** Devuelve a Inscripciones el resultado con el que se cerró el consentimiento. */
    private void vuelveDe(Consentimiento consentimiento) {
        // The consent screen's launch intent, result code and result intent are replayed into
        // Inscripciones, as the platform would do after that screen finishes.
        shadowOf(inscripciones).receiveResult(consentimiento.getIntent(), shadowOf(consentimiento).getResultCode(),
                shadowOf(consentimiento).getResultIntent());
    }

    /** El diálogo con la respuesta del servidor, cuando el envío termina y el botón vuelve a estar activo. */
    private AlertDialog respuesta() {
        // The button is enabled again only when the send ends, so after this wait the latest
        // dialog is the server's answer and not an earlier one.
        espera(enviar::isEnabled);
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    /** La inscripción con ese nombre que anotó el servidor sustituto, o null. */
    private static JSONObject recibida(String nombre) throws Exception {
        // The path is relative to the directory the tests run in; if the file is missing, nothing
        // has been received yet and the result is null.
        Path anotadas = Path.of("target/servidor/inscripciones.jsonl");
        if (Files.exists(anotadas)) {
            for (String linea : Files.readAllLines(anotadas, StandardCharsets.UTF_8)) {
                JSONObject inscripcion = new JSONObject(linea);
                // optString gives "" for an entry without a name, so such entries never match, and
                // the first line carrying the name is returned.
                if (inscripcion.optString("nombre").equals(nombre)) {
                    return inscripcion;
                }
            }
        }
        return null;
    }
}
