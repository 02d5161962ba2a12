/*
 * Robolectric tests for the full-screen photo and the in-app browser, both reached from the
 * Tacoronte market's detail screen, and for FotoPagerAdapter on its own. The photo and web tests
 * click through the detail screen and then act on the activity that was started. The pager test
 * hosts a bare ViewPager in SobreProyecto and reads which drawables its child pages show after
 * each layout pass.
 */
package net.cyrivik.mercadoscanarias;

import static net.cyrivik.mercadoscanarias.Pantallas.abierta;
import static net.cyrivik.mercadoscanarias.Pantallas.abre;
import static net.cyrivik.mercadoscanarias.Pantallas.espera;
import static net.cyrivik.mercadoscanarias.Pantallas.fichaDeMercado;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.webkit.WebView;
import android.widget.ImageView;

import androidx.viewpager.widget.ViewPager;

import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.github.chrisbanes.photoview.PhotoView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/** La foto a pantalla completa y la página web, abiertas desde la ficha de un mercado, y el paginador de fotos. */
@RunWith(RobolectricTestRunner.class)
public class FotoNavegadorTest {

    @Rule
    public final Pantallas pantallas = new Pantallas();

    @Test
    public void laFotoDeLaFichaSeVeAPantallaCompletaYSeCierra() {
        FichaMercado ficha = fichaDeMercado("Mercado del Agricultor de Tacoronte");
        ImageView imagen = ficha.findViewById(R.id.imagenMercado);
        espera(() -> imagen.getDrawable() instanceof GlideDrawable);
        imagen.performClick();
        PhotoDetailActivity foto = abierta(ficha, PhotoDetailActivity.class);

        ImageView grande = foto.findViewById(R.id.photodetail_photo);
        // A second load is awaited, this time of the large image in PhotoDetailActivity, after the
        // thumbnail on the detail screen.
        espera(() -> grande.getDrawable() instanceof GlideDrawable);

        foto.findViewById(R.id.photodetail_boton_cerrar).performClick();
        assertTrue(foto.isFinishing());
    }

    @Test
    public void laWebSeCargaAtrasVuelveOCierraYSePuedeAbrirFuera() {
        Navegador navegador = webDeLaFicha();
        WebView web = navegador.findViewById(R.id.webView);
        // The shadow WebView records the last URL loaded, which must be the place's web address
        // received in the "url" extra.
        assertEquals("https://www.tacoronte.example/mercado", shadowOf(web).getLastLoadedUrl());

        navegador.findViewById(R.id.btnNavegadorExterno).performClick();
        Intent fuera = shadowOf(navegador).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, fuera.getAction());
        assertEquals("https://www.tacoronte.example/mercado", fuera.getDataString());

        // el usuario sigue un enlace de la página
        shadowOf(web).pushEntryToHistory("https://www.tacoronte.example/mercado");
        shadowOf(web).pushEntryToHistory("https://www.tacoronte.example/horarios");
        atras(navegador);
        assertEquals(1, shadowOf(web).getGoBackInvocations());
        assertFalse(navegador.isFinishing());
        atras(navegador);
        assertTrue(navegador.isFinishing());
    }

    @Test
    public void elBotonCerrarCierraLaWeb() {
        Navegador navegador = webDeLaFicha();

        navegador.findViewById(R.id.btnCerrar).performClick();
        assertTrue(navegador.isFinishing());
    }

    private static Navegador webDeLaFicha() {
        FichaMercado ficha = fichaDeMercado("Mercado del Agricultor de Tacoronte");
        ficha.findViewById(R.id.btnEnlace).performClick();
        return abierta(ficha, Navegador.class);
    }

    private static void atras(Navegador navegador) {
        // Only the ACTION_DOWN event of the back key is sent, so the activity has to react to that
        // alone.
        navegador.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
    }

    @Test
    public void elPaginadorDeFotosMuestraCadaDibujoPorSuNombreYQuitaLasPaginasLejanas() {
        SobreProyecto anfitrion = abre(SobreProyecto.class, null);
        // A bare ViewPager hosted in SobreProyecto tests the adapter apart from any screen layout.
        ViewPager paginador = new ViewPager(anfitrion);
        anfitrion.setContentView(paginador);
        // Pages are given as drawable resource names, and the adapter has to resolve each one to
        // its R.drawable id.
        paginador.setAdapter(new FotoPagerAdapter(anfitrion,
                new ArrayList<>(List.of("isla_tenerife", "isla_gomera", "isla_hierro"))));
        shadowOf(Looper.getMainLooper()).idle();
        // ViewPager keeps one page on each side of the current one by default, so at item 0 only
        // pages 0 and 1 exist; after moving to item 2, page 0 is removed and pages 1 and 2 remain.
        assertEquals(List.of(R.drawable.isla_tenerife, R.drawable.isla_gomera), fotos(paginador));

        paginador.setCurrentItem(2, false);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of(R.drawable.isla_gomera, R.drawable.isla_hierro), fotos(paginador));
    }

    /** Los dibujos que muestran las páginas del paginador, en su orden. */
    private static List<Integer> fotos(ViewPager paginador) {
        List<Integer> fotos = new ArrayList<>();
        // The expected lists assume that child order follows page order.
        for (int i = 0; i < paginador.getChildCount(); i++) {
            PhotoView foto = paginador.getChildAt(i).findViewById(R.id.banner_image);
            fotos.add(shadowOf(foto.getDrawable()).getCreatedFromResId());
        }
        return fotos;
    }
}
