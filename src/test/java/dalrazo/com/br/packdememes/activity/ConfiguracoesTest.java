/*
 * Robolectric tests that change settings through ConfiguracoesActivity and the screens it opens,
 * then check the effect on MainActivity's tabs, its recent-memes grid and the theme colors of
 * every screen. setUp resets the shared helper state, gets the default SharedPreferences and calls
 * MainActivityTest.introVista before any activity is built. In the two UI tests, MainActivity is
 * opened first and left in the background while another screen changes a setting. voltaA then
 * brings it back through pause, stop, restart and resume on the same instance, so the assertions
 * that follow test what that return path rebuilds, not a fresh launch. cores and coresDaBarra turn
 * a theme id and a screen into comparable color pairs.
 */
package dalrazo.com.br.packdememes.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.widget.NumberPicker;
import android.widget.Switch;
import android.widget.TextView;

import androidx.preference.PreferenceManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import dalrazo.com.br.packdememes.Apoio;
import dalrazo.com.br.packdememes.R;
import dalrazo.com.br.packdememes.classe.Memes;
import dalrazo.com.br.packdememes.classe.Packs;
import dalrazo.com.br.packdememes.classe.Recentes;
import dalrazo.com.br.packdememes.classe.Temas;
import dalrazo.com.br.packdememes.data.MemesDAO;
import dalrazo.com.br.packdememes.data.PacksDAO;
import dalrazo.com.br.packdememes.data.RecentesDAO;
import dalrazo.com.br.packdememes.fragment.RecentesFragment;

import static dalrazo.com.br.packdememes.Apoio.clicaTexto;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ConfiguracoesTest {
    private Context app;
    /**
     * Read directly by the theme test to see which theme id was stored after each choice or random
     * draw.
     */
    private SharedPreferences prefs;

    @Before
    public void setUp() throws Exception {
        // Reset runs first so nothing left by an earlier test leaks into the preferences or DAOs
        // read below.
        Apoio.reset();
        app = RuntimeEnvironment.getApplication();
        prefs = PreferenceManager.getDefaultSharedPreferences(app);
        MainActivityTest.introVista(app);
    }

    /**
     * Builds MainActivity through create, start and resume, then lets Apoio.roda(400) run before
     * returning, so callers see the screen after that wait rather than right after onResume.
     */
    private static ActivityController<MainActivity> abreMain() throws Exception {
        ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup();
        Apoio.roda(400);
        return c;
    }


    /**
     * The activity is not recreated: the same instance and views are kept, so anything a test
     * reads afterwards shows only what the restart and resume callbacks refreshed.
     */
    private static void voltaA(ActivityController<?> tela) throws Exception {
        tela.pause().stop().restart().resume();
        Apoio.roda(300);
    }

    /**
     * Order is lighter then darker, matching the order asserted against the app bar gradient; the
     * darker one (index 1) is also the one expected on the FAB tint.
     */
    private static int[] cores(int tema) {
        return new int[]{Color.parseColor(Temas.getLighterColor(tema)), Color.parseColor(Temas.getDarkerColor(tema))};
    }

    private static int[] coresDaBarra(Activity a) {
        // Assumes the app bar background is a GradientDrawable; any other drawable makes the cast
        // throw and the test fail.
        return ((GradientDrawable) a.findViewById(R.id.appbar).getBackground()).getColors();
    }

    @Test
    public void favRecentes_escondeAba_quantidadeDeRecentes_eApagarRecentes() throws Exception {
        // Four memes, ids 101 to 104, are stored in one pack and also recorded as recents; only
        // meme 101 is marked favorite, so both the Recentes and Favoritos tabs should appear on
        // launch.
        PacksDAO.getInstance(app).save(new Packs(1, "Clássicos da Internet", "0", ""));
        MemesDAO memesDAO = MemesDAO.getInstance(app);
        for (int i = 101; i <= 104; i++) {
            memesDAO.save(new Memes("http://app-backend.example/meme/m" + i + ".jpg", "0", i, 0, 1, 1, 0, 0));
            RecentesDAO.getInstance(app).save(new Recentes(i, 1, false, "http://app-backend.example/meme/m" + i + ".jpg"));
        }
        memesDAO.setFavorito(101, 1, 1);
        ActivityController<MainActivity> main = abreMain();
        assertEquals(Arrays.asList("Recentes", "Favoritos", "Descobrir", "Clássicos da Internet"), Apoio.abas(main.get()));

        ActivityController<ConfiguracoesActivity> conf = Robolectric.buildActivity(ConfiguracoesActivity.class).setup();
        // clicaTexto returns the Intent the settings screen started, which is then used to build
        // the next screen as the system would.
        Intent it = clicaTexto(conf.get(), "Favoritos e recentes");
        FavRecentesActivity tela = Robolectric.buildActivity(FavRecentesActivity.class, it).setup().get();
        ((Switch) tela.findViewById(R.id.switchFavoritos)).performClick();
        // Setting the picker to 2 and confirming caps the shown recents at 2, and the label text
        // must end with the new value.
        tela.findViewById(R.id.textQtdRecentes).performClick();
        AlertDialog dialogo = ShadowAlertDialog.getLatestAlertDialog();
        ((NumberPicker) shadowOf(dialogo).getView()).setValue(2);
        MainActivityTest.confirma(dialogo);
        assertTrue(((TextView) tela.findViewById(R.id.textQtdRecentes)).getText().toString().endsWith("definida é: 2"));

        voltaA(main);
        // After returning, the Favoritos tab is gone although meme 101 is still a favorite, and
        // the grid holds 2 items out of the 4 stored recents.
        assertEquals(Arrays.asList("Recentes", "Descobrir", "Clássicos da Internet"), Apoio.abas(main.get()));
        RecyclerView grade = MainActivityTest.fragmento(main.get(), RecentesFragment.class).getView().findViewById(R.id.gridview);
        assertEquals(2, grade.getAdapter().getItemCount());

        clicaTexto(tela, "Apagar todos os recentes");
        // Confirming the delete dialog empties the recents table; after the next return the
        // Recentes tab is dropped as well, leaving only Descobrir and the pack tab.
        MainActivityTest.confirma(ShadowAlertDialog.getLatestAlertDialog());
        assertFalse(RecentesDAO.getInstance(app).hasRecentes());
        voltaA(main);
        assertEquals(Arrays.asList("Descobrir", "Clássicos da Internet"), Apoio.abas(main.get()));
    }

    @Test
    public void tema_escolherUmDos67RepintaAsTelas_eAleatorioMudaACadaAbertura() throws Exception {
        ActivityController<MainActivity> main = abreMain();
        ActivityController<ConfiguracoesActivity> conf = Robolectric.buildActivity(ConfiguracoesActivity.class).setup();
        Intent it = clicaTexto(conf.get(), "Mudar tema");
        TemaActivity tema = Robolectric.buildActivity(TemaActivity.class, it).setup().get();
        Apoio.roda(100);
        RecyclerView grade = tema.findViewById(R.id.rv);
        // The grid lists 67 themes; clicking adapter position 4 must store theme id 5, so
        // positions are zero-based while stored ids start at 1.
        assertEquals(67, grade.getAdapter().getItemCount());
        grade.findViewHolderForAdapterPosition(4).itemView.performClick();

        assertEquals("Tema alterado", ShadowToast.getTextOfLatestToast());
        assertEquals(5, prefs.getInt("temaID", 0));
        // The theme screen repaints itself at once, before any other screen is checked.
        assertArrayEquals(cores(5), coresDaBarra(tema));
        voltaA(main);
        assertArrayEquals(cores(5), coresDaBarra(main.get()));
        FloatingActionButton fab = (FloatingActionButton) MainActivityTest.fab(main.get(), R.id.main_fab);
        assertEquals(cores(5)[1], fab.getBackgroundTintList().getDefaultColor());
        // Settings, MainActivity brought back, and a brand-new MainActivity must all show the same
        // pair of theme colors.
        voltaA(conf);
        assertArrayEquals(cores(5), coresDaBarra(conf.get()));
        assertArrayEquals(cores(5), coresDaBarra(abreMain().get()));

        tema.findViewById(R.id.allTemas).performClick();
        // Clicking the random-theme option stores staticTema as false; each later launch of
        // MainActivity then draws a theme id, stores it and paints the bar with it.
        assertFalse(prefs.getBoolean("staticTema", true));
        List<Integer> sorteados = new ArrayList<>();
        for (int i = 0; i < 3; i++) {
            MainActivity outra = abreMain().get();
            sorteados.add(prefs.getInt("temaID", 0));
            assertArrayEquals(cores(prefs.getInt("temaID", 0)), coresDaBarra(outra));
        }
        // The three draws are only required not to all equal 5, so the check fails only if every
        // launch lands on the previously fixed theme.
        assertNotEquals(Arrays.asList(5, 5, 5), sorteados);
    }

    @Test
    public void emailEPrivacidade_entregamIntentsAOutrosApps() {
        ConfiguracoesActivity conf = Robolectric.buildActivity(ConfiguracoesActivity.class).setup().get();
        // The e-mail entry must give an ACTION_SENDTO intent with a mailto address, and the
        // privacy entry an ACTION_VIEW of the policy page, both handed to other apps.
        Intent email = clicaTexto(conf, "Fale conosco por e-mail");
        assertEquals(Intent.ACTION_SENDTO, email.getAction());
        assertEquals("mailto", email.getData().getScheme());
        assertTrue(email.getDataString().endsWith("contato@site.example"));
        Intent politica = clicaTexto(conf, "Política de privacidade");
        assertEquals(Intent.ACTION_VIEW, politica.getAction());
        assertEquals("https://site.example/politica-de-privacidade", politica.getDataString());
    }
}
