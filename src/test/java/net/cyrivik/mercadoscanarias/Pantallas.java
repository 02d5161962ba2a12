package net.cyrivik.mercadoscanarias;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import net.cyrivik.mercadoscanarias.nombre.MercadosNombre;
import net.cyrivik.mercadoscanarias.nombre.PuntosVentaNombre;

import org.junit.rules.TestRule;
import org.junit.runner.Description;
import org.junit.runners.model.Statement;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * Lo que hace falta para seguir a la app de pantalla en pantalla bajo Robolectric. Como regla de
 * JUnit cierra al acabar cada prueba las pantallas que abrió, como al salir de ellas: así Glide
 * cancela las imágenes que aún cargaban y no quedan a medias para la prueba siguiente.
 */
final class Pantallas implements TestRule {

    /**
     * Static so that the static helpers can record what they open. The rule empties it after every
     * test, so no screen carries over to the next test.
     */
    private static final List<ActivityController<?>> ABIERTAS = new ArrayList<>();

    @Override
    public Statement apply(Statement prueba, Description descripcion) {
        return new Statement() {
            @Override
            public void evaluate() throws Throwable {
                try {
                    prueba.evaluate();
                } finally {
                    // Closes the newest screen first, as when backing out to the menu. The finally
                    // block runs even when the test fails.
                    for (int i = ABIERTAS.size() - 1; i >= 0; i--) {
                        ABIERTAS.get(i).close();
                    }
                    ABIERTAS.clear();
                }
            }
        };
    }

    /** Crea la pantalla con su intent y la lleva hasta visible, como Android. */
    static <T extends Activity> T abre(Class<T> clase, Intent intent) {
        // setup takes the screen through create, start and resume until it is visible.
        ActivityController<T> pantalla = Robolectric.buildActivity(clase, intent).setup();
        ABIERTAS.add(pantalla);
        return pantalla.get();
    }

    /** Recrea la pantalla abierta, como Android al girarla, y devuelve la nueva. */
    @SuppressWarnings("unchecked")
    static <T extends Activity> T recrea(T pantalla) {
        // Matches by identity. A screen not opened through abre fails with "no está abierta".
        for (ActivityController<?> abierta : ABIERTAS) {
            if (abierta.get() == pantalla) {
                // recreate swaps the screen inside the controller. From here on, the old reference
                // points to a destroyed screen.
                return (T) abierta.recreate().get();
            }
        }
        throw new AssertionError("no está abierta");
    }

    /** La pantalla que origen acaba de abrir, creada con su intent como la crea Android. */
    static <T extends Activity> T abierta(Activity origen, Class<T> clase) {
        // getNextStartedActivity consumes the intent. Each click can be followed only once, and
        // the call must come before the next click.
        Intent intent = shadowOf(origen).getNextStartedActivity();
        assertNotNull("no se abrió " + clase.getSimpleName(), intent);
        // A click that opened the wrong screen fails here, not later on a missing view.
        assertEquals(clase.getName(), intent.getComponent().getClassName());
        // The new screen gets the same intent, extras included.
        return abre(clase, intent);
    }

    /** La ficha del mercado, abierta como la abre el usuario: menú, mercados por nombre, su fila. */
    static FichaMercado fichaDeMercado(String nombre) {
        HomeActivity home = abre(HomeActivity.class, null);
        home.findViewById(R.id.btnMercadosNombre).performClick();
        MercadosNombre mercados = abierta(home, MercadosNombre.class);
        pulsa(mercados.findViewById(R.id.recyclerMercadosNombre), nombre);
        return abierta(mercados, FichaMercado.class);
    }

    /** La ficha del punto de venta: menú, puntos de venta, por nombre, su fila. */
    static FichaPuntoVenta fichaDePuntoVenta(String nombre) {
        HomeActivity home = abre(HomeActivity.class, null);
        home.findViewById(R.id.btnPuntosVenta).performClick();
        MainPuntosVenta menu = abierta(home, MainPuntosVenta.class);
        menu.findViewById(R.id.btnPuntosVentaNombre).performClick();
        PuntosVentaNombre puntos = abierta(menu, PuntosVentaNombre.class);
        pulsa(puntos.findViewById(R.id.recyclerPuntosVentaNombre), nombre);
        return abierta(puntos, FichaPuntoVenta.class);
    }

    /** Deja correr el hilo principal hasta que se cumpla la condición (la red va en otros hilos). */
    static void espera(BooleanSupplier condicion) {
        // 300 tries of 50 ms give the 15 s in the message. The main looper runs first on each try,
        // so work posted from other threads reaches the views.
        for (int i = 0; i < 300; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condicion.getAsBoolean()) {
                return;
            }
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        fail("no se cumplió en 15 s");
    }

    /** Espera a que la lista tenga filas y devuelve los textos de cada una, unidos por " | ". */
    static List<String> filas(RecyclerView lista) {
        // Waits only for a count above zero, so an empty list always times out. Only rows laid out
        // on screen are read.
        espera(() -> lista.getAdapter().getItemCount() > 0);
        List<String> filas = new ArrayList<>();
        for (int i = 0; i < lista.getChildCount(); i++) {
            filas.add(texto(lista.getChildAt(i)));
        }
        return filas;
    }

    /** Pulsa la fila de la lista que muestra ese texto. */
    static void pulsa(RecyclerView lista, String texto) {
        filas(lista);
        for (int i = 0; i < lista.getChildCount(); i++) {
            // The first row containing the text wins, so a header or an earlier row with the same
            // words would be pressed instead.
            if (texto(lista.getChildAt(i)).contains(texto)) {
                lista.getChildAt(i).performClick();
                return;
            }
        }
        fail("no hay ninguna fila con " + texto);
    }

    /** Con el botón de búsqueda de la pantalla, escribe el texto en el diálogo y lo acepta. */
    static Dialog busca(Activity pantalla, String texto) {
        pantalla.findViewById(R.id.btnBuscar).performClick();
        // This assumes the click shows the dialog straight away. Otherwise an older dialog would
        // be filled in.
        Dialog dialogo = ShadowDialog.getLatestDialog();
        ((EditText) dialogo.findViewById(R.id.buscar)).setText(texto);
        dialogo.findViewById(R.id.btnAceptar).performClick();
        return dialogo;
    }

    /** El texto que muestra la vista, o los de las vistas que contiene, unidos por " | ". */
    static String texto(View vista) {
        // EditText and Button extend TextView, so their text counts as well.
        if (vista instanceof TextView) {
            return ((TextView) vista).getText().toString();
        }
        List<String> textos = new ArrayList<>();
        if (vista instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) vista).getChildCount(); i++) {
                String texto = texto(((ViewGroup) vista).getChildAt(i));
                // Views with no text are skipped, so no empty " |  | " segments appear.
                if (!texto.isEmpty()) {
                    textos.add(texto);
                }
            }
        }
        return String.join(" | ", textos);
    }
}
