package net.cyrivik.mercadoscanarias;

import static net.cyrivik.mercadoscanarias.Pantallas.espera;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * El arranque de la app en su anfitrión, Robolectric: abre la actividad lanzadora del manifiesto
 * como lo hace el lanzador de Android, espera a que pase a la siguiente pantalla y la muestra.
 * No es una prueba: se ejecuta aparte, con mvn test -Dtest=Arranque (ver README).
 */
@RunWith(RobolectricTestRunner.class)
public class Arranque {

    @Test
    public void arranca() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Intent lanzador = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Activity portada = abre(lanzador);

        // The splash finishes itself once it has started the next screen. Waiting for that means
        // getNextStartedActivity below is not null.
        espera(portada::isFinishing);
        Activity pantalla = abre(shadowOf(portada).getNextStartedActivity());
        System.out.println("Menú:");
        muestra(pantalla.findViewById(android.R.id.content));
    }

    private static Activity abre(Intent intent) throws ClassNotFoundException {
        // The intent must name an explicit component, or getComponent is null and this throws. A
        // class that is not an Activity fails in asSubclass.
        Class<? extends Activity> clase = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        System.out.println("Abierta " + clase.getName());
        return Robolectric.buildActivity(clase, intent).setup().get();
    }

    /**
     * Prints content descriptions depth-first in child order. Views without one are skipped, but
     * their children are still walked.
     */
    private static void muestra(View vista) {
        if (vista.getContentDescription() != null) {
            System.out.println("  [" + vista.getContentDescription() + "]");
        }
        if (vista instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) vista).getChildCount(); i++) {
                muestra(((ViewGroup) vista).getChildAt(i));
            }
        }
    }
}
