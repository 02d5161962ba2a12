/*
 * Robolectric tests for the single-market map and the near-me map. Each map fragment's view holds
 * a camera line and one child view per marker, and the expected text is the camera line followed
 * by the marker titles, all separated by " | ". The near-me tests set the location permission and,
 * optionally, a last known GPS location before opening the screen from the menu. They then check
 * the camera, the markers, where a marker click leads, and how a permission refused earlier is
 * requested again.
 */
package net.cyrivik.mercadoscanarias;

import static net.cyrivik.mercadoscanarias.Pantallas.abierta;
import static net.cyrivik.mercadoscanarias.Pantallas.abre;
import static net.cyrivik.mercadoscanarias.Pantallas.espera;
import static net.cyrivik.mercadoscanarias.Pantallas.fichaDeMercado;
import static net.cyrivik.mercadoscanarias.Pantallas.texto;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Los mapas, pintados por el sustituto de Google Maps: una línea de cámara y una vista por marcador. */
@RunWith(RobolectricTestRunner.class)
public class MapasTest {

    @Rule
    public final Pantallas pantallas = new Pantallas();

    // Los mercados y puntos de venta de get_cercademi cuya latitud no es "0" ni está vacía
    static final String CON_COORDENADAS = "Agromercado de Güímar | Bioagromercado de Las Palmas"
            + " | Mercadillo del Agricultor de La Laguna | Mercadillo de Los Llanos | Mercadillo de Teror"
            + " | Mercado del Agricultor de Tacoronte | Bodega El Lagar | Finca Las Vegas | Huerta Los Naranjeros";

    @Test
    public void elMapaDeUnMercadoSeCentraEnElConZoom15YUnMarcadorConSuNombre() {
        FichaMercado ficha = fichaDeMercado("Mercado del Agricultor de Tacoronte");
        ficha.findViewById(R.id.ubicacion).performClick();
        MapaMercado mapa = abierta(ficha, MapaMercado.class);

        // The camera line has the form "latitude, longitude zoom Z", here the market's coordinates
        // at zoom 15.0.
        assertPinta("28.4775, -16.4123 zoom 15.0 | Mercado del Agricultor de Tacoronte", mapa, R.id.mapa);

        mapa.findViewById(R.id.btnCerrar).performClick();
        assertTrue(mapa.isFinishing());
    }

    @Test
    public void cercaDeMiSeCentraEnLaUltimaUbicacionYMarcaLoQueTieneCoordenadas() {
        MapaCerca mapa = cercaDeMi(28.4, -16.3);

        // Near-me uses zoom 12.0 against 15.0 for a single market, and the camera takes the last
        // known location exactly as it was set.
        assertPinta("28.4, -16.3 zoom 12.0 | " + CON_COORDENADAS, mapa, R.id.cercademi_mapa);

        // A marker view is found by its title; clicking a sales point opens FichaPuntoVenta and
        // clicking a market opens FichaMercado, each for that place.
        marcador(mapa, "Finca Las Vegas").performClick();
        assertEquals("Finca Las Vegas", texto(abierta(mapa, FichaPuntoVenta.class).findViewById(R.id.nombrePuntoVenta)));
        marcador(mapa, "Mercadillo de Teror").performClick();
        assertEquals("Mercadillo de Teror", texto(abierta(mapa, FichaMercado.class).findViewById(R.id.nombreMercado)));
    }

    @Test
    public void sinUltimaUbicacionCercaDeMiMarcaIgualSinMoverLaCamara() {
        MapaCerca mapa = cercaDeMi(null, null);

        // Without a last known location there is no camera line at all, only the marker titles.
        assertPinta(CON_COORDENADAS, mapa, R.id.cercademi_mapa);
    }

    @Test
    public void cercaDeMiVuelveAPedirLaUbicacionNegadaAntesYAlConcederlaMuestraDondeEstoy() {
        Application app = RuntimeEnvironment.getApplication();
        // A true rationale flag stands for a permission refused earlier; location is not granted
        // yet, so the screen must ask for it.
        shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.ACCESS_FINE_LOCATION, true);
        HomeActivity home = abre(HomeActivity.class, null);
        home.findViewById(R.id.btnCercaDeMi).performClick();
        MapaCerca mapa = abierta(home, MapaCerca.class);
        GoogleMap[] googleMap = new GoogleMap[1];
        ((SupportMapFragment) mapa.getSupportFragmentManager().findFragmentById(R.id.cercademi_mapa))
                .getMapAsync(listo -> googleMap[0] = listo);
        espera(() -> googleMap[0] != null);

        Intent pedido = shadowOf(mapa).getNextStartedActivity();
        assertNotNull("no se pidió el permiso de ubicación", pedido);
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, pedido.getAction());
        assertFalse(googleMap[0].isMyLocationEnabled());

        // The permission is granted before the result is delivered, so any check of it made while
        // handling the result succeeds.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        shadowOf(mapa).receiveResult(pedido, Activity.RESULT_OK, new Intent()
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES, new String[]{Manifest.permission.ACCESS_FINE_LOCATION})
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS, new int[]{PackageManager.PERMISSION_GRANTED}));
        assertTrue(googleMap[0].isMyLocationEnabled());
    }

    /** Cerca de mí desde el menú, con permiso de ubicación y, si se da, esa última ubicación conocida. */
    private static MapaCerca cercaDeMi(Double latitud, Double longitud) {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        // Both coordinates are given or neither; with a null latitude no location is set and the
        // longitude is ignored.
        if (latitud != null) {
            Location ubicacion = new Location(LocationManager.GPS_PROVIDER);
            ubicacion.setLatitude(latitud);
            ubicacion.setLongitude(longitud);
            LocationManager locationManager = (LocationManager) RuntimeEnvironment.getApplication()
                    .getSystemService(Context.LOCATION_SERVICE);
            shadowOf(locationManager).setLastKnownLocation(LocationManager.GPS_PROVIDER, ubicacion);
        }
        HomeActivity home = abre(HomeActivity.class, null);
        home.findViewById(R.id.btnCercaDeMi).performClick();
        return abierta(home, MapaCerca.class);
    }

    /** Espera a que el mapa del fragment pinte lo esperado: la cámara y los títulos de los marcadores. */
    private static void assertPinta(String esperado, AppCompatActivity pantalla, int fragment) {
        View mapa = pantalla.getSupportFragmentManager().findFragmentById(fragment).getView();
        try {
            // espera is tried first; if it gives up with an AssertionError, assertEquals repeats
            // the comparison so the failure shows the expected and the actual text.
            espera(() -> texto(mapa).equals(esperado));
        } catch (AssertionError e) {
            assertEquals(esperado, texto(mapa));
        }
    }

    private static View marcador(AppCompatActivity pantalla, String titulo) {
        ViewGroup mapa = (ViewGroup) pantalla.getSupportFragmentManager().findFragmentById(R.id.cercademi_mapa).getView();
        for (int i = 0; i < mapa.getChildCount(); i++) {
            if (texto(mapa.getChildAt(i)).equals(titulo)) {
                return mapa.getChildAt(i);
            }
        }
        // Failing here names the missing title instead of leaving a null view to be clicked.
        throw new AssertionError("no hay marcador " + titulo);
    }
}
