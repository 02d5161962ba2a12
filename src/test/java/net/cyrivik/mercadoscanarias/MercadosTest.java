/*
 * Drives the app under Robolectric from the home screen to the market lists by name, by search, by
 * municipality and by island. It checks the rows each list shows and that tapping a row opens that
 * market's detail screen. Each test starts from a fresh HomeActivity, and the Pantallas rule
 * closes every screen opened during the test afterwards, in reverse order. Screens are followed
 * through intents: a click records the intent it started, and abierta builds the next activity
 * from it.
 */
package net.cyrivik.mercadoscanarias;

import static net.cyrivik.mercadoscanarias.Pantallas.abierta;
import static net.cyrivik.mercadoscanarias.Pantallas.abre;
import static net.cyrivik.mercadoscanarias.Pantallas.busca;
import static net.cyrivik.mercadoscanarias.Pantallas.espera;
import static net.cyrivik.mercadoscanarias.Pantallas.filas;
import static net.cyrivik.mercadoscanarias.Pantallas.pulsa;
import static net.cyrivik.mercadoscanarias.Pantallas.texto;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import net.cyrivik.mercadoscanarias.isla.IslasActivity;
import net.cyrivik.mercadoscanarias.isla.MercadosMunicipioIsla;
import net.cyrivik.mercadoscanarias.isla.MunicipiosIsla;
import net.cyrivik.mercadoscanarias.municipio.MunicipiosMercados;
import net.cyrivik.mercadoscanarias.nombre.MercadosBuscarAdapter;
import net.cyrivik.mercadoscanarias.nombre.MercadosNombre;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.List;
import java.util.Locale;

/** Los mercados por nombre, su búsqueda, por municipio y por isla, según stubs/data/mercados.json. */
@RunWith(RobolectricTestRunner.class)
public class MercadosTest {

    @Rule
    public final Pantallas pantallas = new Pantallas();

    /**
     * Expected row texts are each row's TextViews in layout order, with empty texts skipped,
     * joined by " | ". That is why they read name, island, municipality.
     */
    static final String GUIMAR = "Agromercado de Güímar | Tenerife | Güímar";
    static final String BIO = "Bioagromercado de Las Palmas | Gran Canaria | Las Palmas de Gran Canaria";
    static final String LAGUNA = "Mercadillo del Agricultor de La Laguna | Tenerife | San Cristóbal de La Laguna";
    static final String LLANOS = "Mercadillo de Los Llanos | La Palma | Los Llanos de Aridane";
    static final String TEROR = "Mercadillo de Teror | Gran Canaria | Teror";
    static final String PUERTO = "Mercado Agrícola de Puerto del Rosario | Fuerteventura | Puerto del Rosario";
    static final String TACORONTE = "Mercado del Agricultor de Tacoronte | Tenerife | Tacoronte";

    private HomeActivity home;

    @Before
    public void abreElMenu() {
        home = abre(HomeActivity.class, null);
    }

    /**
     * abierta fails unless the click started an intent for exactly this class. It then builds and
     * sets up that activity from the intent.
     */
    private <T extends Activity> T desdeElMenu(int boton, Class<T> pantalla) {
        home.findViewById(boton).performClick();
        return abierta(home, pantalla);
    }

    @Test
    public void porNombreEnSeccionesPorInicialYUnaFilaAbreSuFicha() {
        MercadosNombre mercados = desdeElMenu(R.id.btnMercadosNombre, MercadosNombre.class);
        RecyclerView lista = mercados.findViewById(R.id.recyclerMercadosNombre);

        // Single letters are section headers. filas reads only the rows the RecyclerView has laid
        // out (getChildCount), so every expected row must fit on the test screen.
        assertEquals(List.of("A", GUIMAR, "B", BIO, "M", LAGUNA, LLANOS, TEROR, PUERTO, TACORONTE), filas(lista));

        // pulsa taps the first row whose text contains the string. The name alone matches,
        // although the row also shows the island and municipality.
        pulsa(lista, "Mercadillo de Teror");
        assertEquals("Mercadillo de Teror", texto(abierta(mercados, FichaMercado.class).findViewById(R.id.nombreMercado)));
    }

    @Test
    public void laBusquedaPideTresLetrasMuestraSoloSusResultadosYElBotonVuelveALaLista() {
        MercadosNombre mercados = desdeElMenu(R.id.btnMercadosNombre, MercadosNombre.class);
        RecyclerView lista = mercados.findViewById(R.id.recyclerMercadosNombre);
        // Waiting for rows first means the adapter captured next is the loaded one. The later
        // assertSame checks compare against this object.
        filas(lista);
        RecyclerView.Adapter<?> todos = lista.getAdapter();

        // A two-letter query must leave the dialog open with this error and the adapter untouched,
        // meaning no search ran.
        Dialog dialogo = busca(mercados, "te");
        assertEquals("Debe tener al menos 3 caracteres.", ((EditText) dialogo.findViewById(R.id.buscar)).getError());
        assertTrue(dialogo.isShowing());
        assertSame(todos, lista.getAdapter());

        // The lowercase query matches the three names starting with "Mercadillo" but not those
        // starting with "Mercado".
        busca(mercados, "mercadillo");
        // resultados first waits for the adapter to become a MercadosBuscarAdapter. filas alone
        // would return at once with the old full list still showing.
        assertEquals(List.of(LAGUNA, LLANOS, TEROR), resultados(lista));

        // While results are shown, the search button puts back the very same adapter object, not a
        // rebuilt one.
        mercados.findViewById(R.id.btnBuscar).performClick();
        assertSame(todos, lista.getAdapter());

        // An uppercase query checks that matching ignores case.
        busca(mercados, "TEROR");
        assertEquals(List.of(TEROR), resultados(lista));
        pulsa(lista, "Mercadillo de Teror");
        // abierta asserts that tapping the result started a FichaMercado intent.
        abierta(mercados, FichaMercado.class);
    }

    @Test
    @Config(qualifiers = "+es")
    public void enEspanolLaListaLlegaIgual() {
        // Guards that the "+es" qualifier really changed the default locale, so the list is loaded
        // under Spanish.
        assertEquals("es", Locale.getDefault().getLanguage());
        MercadosNombre mercados = desdeElMenu(R.id.btnMercadosNombre, MercadosNombre.class);

        // 10 rows means the 7 markets plus the headers A, B and M, the same as in the default
        // locale.
        assertEquals(10, filas(mercados.findViewById(R.id.recyclerMercadosNombre)).size());
    }

    @Test
    public void unaBusquedaSinCoincidenciasMuestraLaListaVacia() {
        MercadosNombre mercados = desdeElMenu(R.id.btnMercadosNombre, MercadosNombre.class);

        busca(mercados, "naranjas");
        RecyclerView lista = mercados.findViewById(R.id.recyclerMercadosNombre);
        // filas cannot be used here. It waits for more than zero items and would fail after 15 s
        // (300 rounds of 50 ms) on an empty result, so the test waits for the adapter type
        // instead.
        espera(() -> lista.getAdapter() instanceof MercadosBuscarAdapter);
        assertEquals(0, lista.getAdapter().getItemCount());
    }

    private static List<String> resultados(RecyclerView lista) {
        espera(() -> lista.getAdapter() instanceof MercadosBuscarAdapter);
        return filas(lista);
    }

    @Test
    public void porMunicipioEnSeccionesYUnaFilaAbreSuFicha() {
        MunicipiosMercados municipios = desdeElMenu(R.id.btnMercadosMunicipio, MunicipiosMercados.class);
        RecyclerView lista = municipios.findViewById(R.id.recyclerMunicipiosMercados);

        // Each municipality header is followed by its markets. Headers are sorted by name, and
        // each municipality here has exactly one market.
        assertEquals(List.of("Güímar", GUIMAR, "Las Palmas de Gran Canaria", BIO, "Los Llanos de Aridane", LLANOS,
                "Puerto del Rosario", PUERTO, "San Cristóbal de La Laguna", LAGUNA, "Tacoronte", TACORONTE,
                "Teror", TEROR), filas(lista));

        pulsa(lista, "Bioagromercado de Las Palmas");
        // The island field on the detail screen is checked to confirm it belongs to the tapped
        // market.
        assertEquals("Gran Canaria", texto(abierta(municipios, FichaMercado.class).findViewById(R.id.isla)));
    }

    @Test
    public void porIslaDeLaIslaASusMunicipiosASusMercadosYALaFicha() {
        IslasActivity islas = desdeElMenu(R.id.btnMercadosIsla, IslasActivity.class);
        RecyclerView lista = islas.findViewById(R.id.recyclerIslas);
        // Islands come in this fixed, non-alphabetical order. They include islands with none of
        // the 7 markets, such as El Hierro.
        assertEquals(List.of("La Palma", "El Hierro", "La Gomera", "Tenerife", "Gran Canaria", "Fuerteventura",
                "Lanzarote", "La Graciosa"), filas(lista));

        pulsa(lista, "Tenerife");
        MunicipiosIsla municipios = abierta(islas, MunicipiosIsla.class);
        lista = municipios.findViewById(R.id.recyclerMunicipiosIsla);
        // Only Tenerife's municipalities that have markets appear, in alphabetical order.
        assertEquals(List.of("Güímar", "San Cristóbal de La Laguna", "Tacoronte"), filas(lista));

        pulsa(lista, "Tacoronte");
        MercadosMunicipioIsla mercados = abierta(municipios, MercadosMunicipioIsla.class);
        lista = mercados.findViewById(R.id.recyclerMercadosMunicipios);
        // At this level a row shows only the market name, unlike the name list.
        assertEquals(List.of("Mercado del Agricultor de Tacoronte"), filas(lista));

        pulsa(lista, "Mercado del Agricultor de Tacoronte");
        assertEquals("Carretera General del Norte 1, Tacoronte",
                texto(abierta(mercados, FichaMercado.class).findViewById(R.id.direccion)));
    }
}
