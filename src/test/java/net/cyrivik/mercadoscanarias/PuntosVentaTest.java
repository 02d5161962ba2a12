/*
 * Follows the same screen-by-screen approach for the sale points. Each test starts on
 * MainPuntosVenta, reached through HomeActivity's button, and checks the lists by name, by search,
 * by municipality and by island, plus the detail screen a row opens. Expected rows use the same "
 * | " format of name, island and municipality.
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

import android.app.Dialog;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import net.cyrivik.mercadoscanarias.isla.IslasActivity;
import net.cyrivik.mercadoscanarias.isla.MunicipiosIsla;
import net.cyrivik.mercadoscanarias.isla.PuntosVentaMunicipioIsla;
import net.cyrivik.mercadoscanarias.municipio.MunicipiosPV;
import net.cyrivik.mercadoscanarias.nombre.PVBuscarAdapter;
import net.cyrivik.mercadoscanarias.nombre.PuntosVentaNombre;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

/** El menú de puntos de venta y sus listas por nombre, búsqueda, municipio e isla. */
@RunWith(RobolectricTestRunner.class)
public class PuntosVentaTest {

    @Rule
    public final Pantallas pantallas = new Pantallas();

    static final String BODEGA = "Bodega El Lagar | Tenerife | Tacoronte";
    static final String COOPERATIVA = "Cooperativa de Teguise | Lanzarote | Teguise";
    static final String FINCA = "Finca Las Vegas | Gran Canaria | Teror";
    static final String HUERTA = "Huerta Los Naranjeros | Tenerife | Tacoronte";
    static final String QUESERIA = "Quesería Valverde | El Hierro | Valverde";

    /**
     * Set up before each test and reused. Tests click several of its buttons in turn.
     */
    private MainPuntosVenta menu;

    @Before
    public void abreElMenuDePuntosDeVenta() {
        HomeActivity home = abre(HomeActivity.class, null);
        home.findViewById(R.id.btnPuntosVenta).performClick();
        menu = abierta(home, MainPuntosVenta.class);
    }

    /**
     * getNextStartedActivity hands out started intents in order. Each click must therefore be
     * followed by its abierta before the next click, or the check would read an earlier intent.
     */
    @Test
    public void elMenuAbrePorNombrePorMunicipioYPorIslaYVuelveAtras() {
        menu.findViewById(R.id.btnPuntosVentaNombre).performClick();
        abierta(menu, PuntosVentaNombre.class);
        menu.findViewById(R.id.btnPuntosVentaMunicipio).performClick();
        abierta(menu, MunicipiosPV.class);
        menu.findViewById(R.id.btnPuntosVentaIsla).performClick();
        // The island list is the same IslasActivity used for markets. Here the test checks the
        // "origen" extra that this menu adds.
        assertEquals("puntosventa", abierta(menu, IslasActivity.class).getIntent().getStringExtra("origen"));

        // The back button must finish the menu itself.
        menu.findViewById(R.id.homepv_btnAtras).performClick();
        assertTrue(menu.isFinishing());
    }

    @Test
    public void porNombreEnSeccionesPorInicialYUnaFilaAbreSuFicha() {
        menu.findViewById(R.id.btnPuntosVentaNombre).performClick();
        PuntosVentaNombre puntos = abierta(menu, PuntosVentaNombre.class);
        RecyclerView lista = puntos.findViewById(R.id.recyclerPuntosVentaNombre);

        // Each initial, including "Q" for Quesería, heads a section holding one sale point.
        assertEquals(List.of("B", BODEGA, "C", COOPERATIVA, "F", FINCA, "H", HUERTA, "Q", QUESERIA), filas(lista));

        pulsa(lista, "Quesería Valverde");
        assertEquals("Quesería Valverde", texto(abierta(puntos, FichaPuntoVenta.class).findViewById(R.id.nombrePuntoVenta)));
    }

    @Test
    public void laBusquedaPideTresLetrasMuestraSoloSusResultadosYElBotonVuelveALaLista() {
        menu.findViewById(R.id.btnPuntosVentaNombre).performClick();
        PuntosVentaNombre puntos = abierta(menu, PuntosVentaNombre.class);
        RecyclerView lista = puntos.findViewById(R.id.recyclerPuntosVentaNombre);
        filas(lista);
        RecyclerView.Adapter<?> todos = lista.getAdapter();

        // A two-letter query is rejected with an error, and the adapter stays the same object.
        Dialog dialogo = busca(puntos, "hu");
        assertEquals("Debe tener al menos 3 caracteres.", ((EditText) dialogo.findViewById(R.id.buscar)).getError());
        assertSame(todos, lista.getAdapter());

        busca(puntos, "huerta");
        // resultados waits for a PVBuscarAdapter, so the old full list is not read as results.
        assertEquals(List.of(HUERTA), resultados(lista));

        puntos.findViewById(R.id.btnBuscar).performClick();
        assertSame(todos, lista.getAdapter());

        // A query with a space that matches the middle of a name, in lowercase, checks substring
        // matching that ignores case.
        busca(puntos, "las vegas");
        assertEquals(List.of(FINCA), resultados(lista));
        pulsa(lista, "Finca Las Vegas");
        abierta(puntos, FichaPuntoVenta.class);
    }

    private static List<String> resultados(RecyclerView lista) {
        espera(() -> lista.getAdapter() instanceof PVBuscarAdapter);
        return filas(lista);
    }

    @Test
    public void porMunicipioEnSeccionesYUnaFilaAbreSuFicha() {
        menu.findViewById(R.id.btnPuntosVentaMunicipio).performClick();
        MunicipiosPV municipios = abierta(menu, MunicipiosPV.class);
        RecyclerView lista = municipios.findViewById(R.id.recyclerMunicipiosPV);

        // Tacoronte holds two sale points, listed in name order: Bodega before Huerta.
        assertEquals(List.of("Tacoronte", BODEGA, HUERTA, "Teguise", COOPERATIVA, "Teror", FINCA, "Valverde", QUESERIA),
                filas(lista));

        // Cooperativa de Teguise is the only row under Teguise.
        pulsa(lista, "Cooperativa de Teguise");
        // The municipality field on the detail screen is checked to confirm it belongs to the
        // tapped sale point.
        assertEquals("Teguise", texto(abierta(municipios, FichaPuntoVenta.class).findViewById(R.id.municipio)));
    }

    @Test
    public void porIslaDeLaIslaASusMunicipiosASusPuntosDeVentaYALaFicha() {
        menu.findViewById(R.id.btnPuntosVentaIsla).performClick();
        IslasActivity islas = abierta(menu, IslasActivity.class);

        pulsa(islas.findViewById(R.id.recyclerIslas), "Tenerife");
        MunicipiosIsla municipios = abierta(islas, MunicipiosIsla.class);
        RecyclerView lista = municipios.findViewById(R.id.recyclerMunicipiosIsla);
        // Tacoronte is the only Tenerife municipality with sale points, although Tenerife has
        // three municipalities with markets.
        assertEquals(List.of("Tacoronte"), filas(lista));

        pulsa(lista, "Tacoronte");
        PuntosVentaMunicipioIsla puntos = abierta(municipios, PuntosVentaMunicipioIsla.class);
        lista = puntos.findViewById(R.id.recyclerPuntosVentaMunicipios);
        // At this level a row shows only the name of the sale point.
        assertEquals(List.of("Bodega El Lagar", "Huerta Los Naranjeros"), filas(lista));

        pulsa(lista, "Huerta Los Naranjeros");
        // The address is checked to confirm the detail screen belongs to the tapped row.
        assertEquals("Los Naranjeros 30, Tacoronte",
                texto(abierta(puntos, FichaPuntoVenta.class).findViewById(R.id.direccion)));
    }
}
