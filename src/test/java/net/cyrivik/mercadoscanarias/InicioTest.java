/*
 * Robolectric tests for startup and the main menu. The first checks that the manifest's launch
 * intent targets SplashScreen, which starts nothing at once and later finishes into HomeActivity.
 * The second presses every menu button on one HomeActivity and checks the screen each opens. The
 * third opens the about screen, checks the start of its text and closes it.
 */
package net.cyrivik.mercadoscanarias;

import static net.cyrivik.mercadoscanarias.Pantallas.abierta;
import static net.cyrivik.mercadoscanarias.Pantallas.abre;
import static net.cyrivik.mercadoscanarias.Pantallas.espera;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;

import net.cyrivik.mercadoscanarias.isla.IslasActivity;
import net.cyrivik.mercadoscanarias.municipio.MunicipiosMercados;
import net.cyrivik.mercadoscanarias.nombre.MercadosNombre;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class InicioTest {

    @Rule
    public final Pantallas pantallas = new Pantallas();

    @Test
    public void laPortadaDelLanzadorAbreElMenuAlSegundo() {
        Application app = RuntimeEnvironment.getApplication();
        Intent lanzador = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        assertEquals(SplashScreen.class.getName(), lanzador.getComponent().getClassName());

        SplashScreen splash = abre(SplashScreen.class, lanzador);
        // Right after setup the splash must not have started the menu yet; espera then waits for
        // it to finish before the opened HomeActivity is checked.
        assertNull(shadowOf(splash).getNextStartedActivity());
        assertFalse(splash.isFinishing());

        espera(splash::isFinishing);
        abierta(splash, HomeActivity.class);
    }

    @Test
    public void cadaBotonDelMenuAbreSuPantalla() {
        HomeActivity home = abre(HomeActivity.class, null);

        pulsa(home, R.id.btnMercadosNombre, MercadosNombre.class);
        pulsa(home, R.id.btnMercadosMunicipio, MunicipiosMercados.class);
        // Only the island button is checked for an "origen" extra, and it must be "mercados",
        // which IslasActivity passes on to MunicipiosIsla.
        assertEquals("mercados", pulsa(home, R.id.btnMercadosIsla, IslasActivity.class).getIntent().getStringExtra("origen"));
        pulsa(home, R.id.btnPuntosVenta, MainPuntosVenta.class);
        pulsa(home, R.id.btnCercaDeMi, MapaCerca.class);
        pulsa(home, R.id.btnInscripciones, Inscripciones.class);
        pulsa(home, R.id.btnSobreProyecto, SobreProyecto.class);
    }

    private static <T extends Activity> T pulsa(HomeActivity home, int boton, Class<T> pantalla) {
        // Every button is pressed on the same HomeActivity, so each call must find only the
        // activity its own click started.
        home.findViewById(boton).performClick();
        return abierta(home, pantalla);
    }

    @Test
    public void sobreElProyectoMuestraSuTextoYSeCierra() {
        HomeActivity home = abre(HomeActivity.class, null);
        SobreProyecto sobre = pulsa(home, R.id.btnSobreProyecto, SobreProyecto.class);
        // The text of the whole content view is checked by prefix, which begins with the close
        // button's label and then the project text.
        assertTrue(Pantallas.texto(sobre.findViewById(android.R.id.content)).startsWith("Cerrar | Mercados de Canarias reúne"));

        sobre.findViewById(R.id.btnCerrar).performClick();
        assertTrue(sobre.isFinishing());
    }
}
