/*
 * Robolectric tests for MainActivity that open it through its launcher intent, deep-link extras
 * and the manifest's static shortcuts, then check the intro redirect, tab list, FAB menu, create
 * dialogs, options-menu intents and favorites paging. Each test begins with setUp, which calls
 * Apoio.reset and then fetches the DAOs. Most tests call introVista so the intro is skipped, seed
 * rows through the DAOs, and then call abreMain. Helpers find the main screen's FAB views,
 * fragments by class, and the latest AlertDialog, so tests can drive the UI as a user would.
 */
package dalrazo.com.br.packdememes.activity;

import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.XmlResourceParser;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.util.Xml;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.preference.PreferenceManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import dalrazo.com.br.packdememes.Apoio;
import dalrazo.com.br.packdememes.R;
import dalrazo.com.br.packdememes.classe.Memes;
import dalrazo.com.br.packdememes.classe.PackFigurinhas;
import dalrazo.com.br.packdememes.classe.Packs;
import dalrazo.com.br.packdememes.classe.Recentes;
import dalrazo.com.br.packdememes.data.MemesDAO;
import dalrazo.com.br.packdememes.data.PackFigurinhasDAO;
import dalrazo.com.br.packdememes.data.PacksDAO;
import dalrazo.com.br.packdememes.data.RecentesDAO;
import dalrazo.com.br.packdememes.fragment.FavoritosFragment;
import dalrazo.com.br.packdememes.fragment.PackFragment;

import static dalrazo.com.br.packdememes.Apoio.abas;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    private Context app;
    /**
     * Fetched in every setUp after Apoio.reset, so each test uses whatever getInstance returns for
     * the current application, not an object kept from an earlier test.
     */
    private PacksDAO packsDAO;
    private MemesDAO memesDAO;

    @Before
    public void setUp() throws Exception {
        Apoio.reset();
        app = RuntimeEnvironment.getApplication();
        packsDAO = PacksDAO.getInstance(app);
        memesDAO = MemesDAO.getInstance(app);
    }

    /** As "entrar" on the intro leaves the preferences. */
    static void introVista(Context app) {
        // commit writes synchronously, so MainActivity sees these values as soon as it is built;
        // the first test checks that the intro's entrar button stores the same "tipo" value.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("tipo", "1").putInt("atualizaBD", 1).commit();
    }

    /**
     * Returns the controller rather than the activity so a test can later drive pause, stop,
     * restart and resume, as the first test does.
     */
    private ActivityController<MainActivity> abreMain(Intent it) throws Exception {
        ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class, it).setup();
        Apoio.roda(400);
        return c;
    }

    private Intent main() {
        // Same shape as the launcher's start intent, with an explicit class; comExtras adds
        // deep-link extras on top of it.
        return new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setClass(app, MainActivity.class);
    }


    /**
     * Saves ids primeiro to primeiro+quantos-1 in pack idPack. For example, salvaMemes(1, 101, 3)
     * saves memes 101, 102 and 103, each with a URL ending in its own id.
     */
    private void salvaMemes(int idPack, int primeiro, int quantos) {
        for (int i = primeiro; i < primeiro + quantos; i++) {
            memesDAO.save(new Memes("http://app-backend.example/meme/m" + i + ".jpg", "0", i, 0, idPack, idPack, i % 2, 0));
        }
    }

    /**
     * Checks only the activity's top-level fragments, not child fragments, and returns null when
     * none is an instance of the class.
     */
    static <T extends Fragment> T fragmento(MainActivity a, Class<T> classe) {
        for (Fragment f : a.getSupportFragmentManager().getFragments()) {
            if (classe.isInstance(f)) return classe.cast(f);
        }
        return null;
    }

    /**
     * The latest dialog's custom view must be an EditText, or the cast throws ClassCastException.
     */
    private static void digitaEConfirma(String nome) {
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) shadowOf(d).getView()).setText(nome);
        confirma(d);
    }

    static void confirma(AlertDialog d) {
        d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Idling the main looper runs work posted by the button handler, so toasts, new tabs and
        // started activities are visible before the test asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The main screen's own FAB views (the pack tabs' layout has views with the same ids). */
    static View fab(MainActivity a, int id) {
        // Only direct children of the pager's parent are scanned, so views with the same id inside
        // tab pages are never returned; returns null when no child matches.
        ViewGroup tela = (ViewGroup) a.findViewById(R.id.pager).getParent();
        for (int i = 0; i < tela.getChildCount(); i++) {
            if (tela.getChildAt(i).getId() == id) return tela.getChildAt(i);
        }
        return null;
    }

    @Test
    public void inicio_primeiroUsoMostraAs9PaginasEEntrarMarcaAIntroComoVista() throws Exception {
        // With no preferences written, MainActivity's first started activity must be the intro.
        ActivityController<MainActivity> main = abreMain(main());
        Intent it = shadowOf(main.get()).getNextStartedActivity();
        assertEquals(IntroActivity.class.getName(), it.getComponent().getClassName());
        // Main is paused and stopped while the intro runs, and restarted at the end to check the
        // state after returning.
        main.pause().stop();

        IntroActivity intro = Robolectric.buildActivity(IntroActivity.class, it).setup().get();
        ViewPager pager = intro.findViewById(R.id.container);
        assertEquals(9, pager.getAdapter().getCount());
        assertEquals("Bem-Vindo!", ((TextView) pager.getChildAt(0).findViewById(R.id.titulo)).getText().toString());
        // Index 8 is the last of the 9 pages; false skips the scroll animation.
        pager.setCurrentItem(8, false);
        Apoio.roda(200);
        View entrar = null;
        // The ViewPager holds neighbouring pages as children too, so each child is checked, and
        // the one with a visible entrar must carry the last page's title. If none has it, entrar
        // stays null and the click throws.
        for (int i = 0; i < pager.getChildCount(); i++) {
            View pagina = pager.getChildAt(i);
            if (pagina.findViewById(R.id.entrar).getVisibility() == View.VISIBLE) {
                assertEquals("Em todo lugar!", ((TextView) pagina.findViewById(R.id.titulo)).getText().toString());
                entrar = pagina.findViewById(R.id.entrar);
            }
        }
        entrar.performClick();

        assertEquals("1", PreferenceManager.getDefaultSharedPreferences(app).getString("tipo", ""));
        assertTrue(intro.isFinishing());
        main.restart().resume();
        Apoio.roda(200);
        // No packs were saved, so only the "Descobrir" tab remains.
        assertEquals(Arrays.asList("Descobrir"), abas(main.get()));
    }

    @Test
    public void inicio_comPacksDeFigurinhasAvisaDoGboardSoUmaVez() throws Exception {
        introVista(app);
        // One saved sticker pack is enough to trigger the notice dialogs on launch.
        PackFigurinhasDAO.getInstance(app).save(new PackFigurinhas(7, "Figs", -1, ""));
        abreMain(main());
        AlertDialog aviso = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(shadowOf(aviso).getTitle().toString().startsWith("Novo! Envie figurinhas"));
        confirma(aviso);
        // Confirming the first dialog shows a second one, titled "Atenção".
        AlertDialog atencao = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Atenção", shadowOf(atencao).getTitle().toString());
        confirma(atencao);
        assertEquals("1", PreferenceManager.getDefaultSharedPreferences(app).getString("gboardFirstAlert", ""));

        // Clears the recorded dialogs so that null below proves the second launch opened no dialog
        // at all.
        ShadowAlertDialog.reset();
        abreMain(main());
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void abas_recentesFavoritosDescobrirPacks_eMenuDoFab() throws Exception {
        introVista(app);
        packsDAO.save(new Packs(1, "Clássicos da Internet", "0", ""));
        packsDAO.save(new Packs(50, "Meu pack", "1", ""));
        salvaMemes(1, 101, 3);
        memesDAO.setFavorito(101, 1, 1);
        RecentesDAO.getInstance(app).save(new Recentes(102, 1, false, "http://app-backend.example/meme/m102.jpg"));
        MainActivity a = abreMain(main()).get();
        // The recent meme 102 brings in "Recentes" and the favorite 101 brings in "Favoritos";
        // both come before "Descobrir", and the packs follow.
        assertEquals(Arrays.asList("Recentes", "Favoritos", "Descobrir", "Clássicos da Internet", "Meu pack"), abas(a));
        // Index 2 is "Descobrir", which is selected even though tabs come before it.
        assertEquals(2, ((ViewPager) a.findViewById(R.id.pager)).getCurrentItem());

        // Saved after the activity was built, so the tab appears only once the reload FAB rebuilds
        // the list: 5 tabs become 6, with "Cachorros" at index 5.
        packsDAO.save(new Packs(3, "Cachorros", "0", ""));
        fab(a, R.id.main_fab).performClick();
        assertEquals(View.VISIBLE, fab(a, R.id.layout_reload_fab).getVisibility());
        fab(a, R.id.layout_reload_fab).performClick();
        assertEquals(6, abas(a).size());
        assertEquals("Cachorros", abas(a).get(5));

        fab(a, R.id.main_fab).performClick();
        fab(a, R.id.layout_create_fab).performClick();
        assertEquals("Criar Pack de Memes", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
        // The padded name shows as the trimmed "Zoeira" in the new seventh tab. The fourth entry
        // of list() is expected to be this pack, with tags "1" like the user pack "Meu pack".
        digitaEConfirma("  Zoeira ");
        assertEquals("Zoeira", abas(a).get(6));
        assertEquals("1", packsDAO.list().get(3).getTags());

        fab(a, R.id.main_fab).performClick();
        fab(a, R.id.layout_create_sticker_fab).performClick();
        digitaEConfirma("Figs");
        // Confirming a sticker pack name saves one record and opens PackFigurinhasActivity with
        // the name in the "nome" extra.
        Intent it = shadowOf(a).getNextStartedActivity();
        assertEquals(PackFigurinhasActivity.class.getName(), it.getComponent().getClassName());
        assertEquals("Figs", it.getStringExtra("nome"));
        assertEquals(1, PackFigurinhasDAO.getInstance(app).getQuantidade());
    }

    @Test
    public void criarPackDeMemes_nomeVazioSoAvisa() throws Exception {
        introVista(app);
        MainActivity a = abreMain(main()).get();
        fab(a, R.id.main_fab).performClick();
        fab(a, R.id.layout_create_fab).performClick();
        // A name made only of spaces counts as empty, so the user only sees a toast: nothing is
        // saved and the tabs stay the same.
        digitaEConfirma("   ");
        assertEquals("Digite o nome do pack!", ShadowToast.getTextOfLatestToast());
        assertEquals(0, packsDAO.quantidade());
        assertEquals(Arrays.asList("Descobrir"), abas(a));
    }

    @Test
    public void menu_abreTelasEEntregaIntentsAOutrosApps() throws Exception {
        introVista(app);
        MainActivity a = abreMain(main()).get();
        a.onOptionsItemSelected(new RoboMenuItem(R.id.pesquisa));
        assertEquals(PesquisaActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        a.onOptionsItemSelected(new RoboMenuItem(R.id.teclado));
        assertEquals(TecladoActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        a.onOptionsItemSelected(new RoboMenuItem(R.id.action_settings));
        assertEquals(ConfiguracoesActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());

        a.onOptionsItemSelected(new RoboMenuItem(R.id.share));
        // Sharing wraps an ACTION_SEND with the store link inside a chooser, so the inner intent
        // is read from EXTRA_INTENT.
        Intent escolha = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, escolha.getAction());
        Intent envio = escolha.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, envio.getAction());
        assertEquals("https://play.google.com/store/apps/details?id=dalrazo.com.br.packdememes", envio.getStringExtra(Intent.EXTRA_TEXT));

        // With neither social app installed, both links open https page URLs.
        a.onOptionsItemSelected(new RoboMenuItem(R.id.facebook));
        assertEquals("https://www.facebook.com/example.page", shadowOf(a).getNextStartedActivity().getDataString());
        a.onOptionsItemSelected(new RoboMenuItem(R.id.twitter));
        assertEquals("https://twitter.com/example_account", shadowOf(a).getNextStartedActivity().getDataString());
        a.onOptionsItemSelected(new RoboMenuItem(R.id.avaliar));
        Intent loja = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, loja.getAction());
        assertEquals("market://details?id=dalrazo.com.br.packdememes", loja.getDataString());
    }

    @Test
    public void menu_comAppsInstaladosAbreOsApps_eSemLojaAvaliarAbreOSite() throws Exception {
        introVista(app);
        for (String pacote : new String[]{"com.facebook.katana", "com.twitter.android"}) {
            PackageInfo info = new PackageInfo();
            info.packageName = pacote;
            // Once these packages are installed, the facebook and twitter items switch to the
            // apps' own fb and twitter schemes.
            shadowOf(app.getPackageManager()).installPackage(info);
        }
        MainActivity a = abreMain(main()).get();
        a.onOptionsItemSelected(new RoboMenuItem(R.id.facebook));
        assertEquals("fb", shadowOf(a).getNextStartedActivity().getData().getScheme());
        a.onOptionsItemSelected(new RoboMenuItem(R.id.twitter));
        assertEquals("twitter", shadowOf(a).getNextStartedActivity().getData().getScheme());

        Intent site = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=dalrazo.com.br.packdememes"));
        ResolveInfo navegador = new ResolveInfo();
        navegador.activityInfo = new ActivityInfo();
        navegador.activityInfo.packageName = "navegador";
        navegador.activityInfo.name = "Navegador";
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(site, navegador);
        // With checkActivities on, starting an intent that has no resolving activity fails. Only
        // the browser resolves the https store page, so the market intent has nothing to handle it
        // and avaliar is expected to open the site.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        a.onOptionsItemSelected(new RoboMenuItem(R.id.avaliar));
        assertEquals(site.getDataString(), shadowOf(a).getNextStartedActivity().getDataString());
    }

    /** The n-th static shortcut's intent, read as the launcher reads it (manifest meta-data, then the XML). */
    private static Intent atalho(Context app, int n) throws Exception {
        // Android namespace needed by getAttributeValue to read the android: attributes.
        String ns = "http://schemas.android.com/apk/res/android";
        // Without GET_META_DATA, metaData would be null and the shortcuts resource id could not be
        // read.
        ActivityInfo info = app.getPackageManager().getActivityInfo(new ComponentName(app, MainActivity.class), PackageManager.GET_META_DATA);
        XmlResourceParser xml = app.getResources().getXml(info.metaData.getInt("android.app.shortcuts"));
        Intent it = null;
        int vistos = 0;
        // vistos counts shortcut tags, so only intent and extra tags inside the n-th shortcut
        // match; later shortcuts raise vistos past n. The intent tag must come before its extras,
        // or it is still null when they are added.
        while (xml.next() != XmlResourceParser.END_DOCUMENT) {
            if (xml.getEventType() != XmlResourceParser.START_TAG) continue;
            if (xml.getName().equals("shortcut")) vistos++;
            if (vistos == n && xml.getName().equals("intent")) {
                it = new Intent(xml.getAttributeValue(ns, "action"));
                it.setClassName(xml.getAttributeValue(ns, "targetPackage"), xml.getAttributeValue(ns, "targetClass"));
            }
            if (vistos == n && xml.getName().equals("extra")) {
                Bundle extras = new Bundle();
                app.getResources().parseBundleExtra("extra", Xml.asAttributeSet(xml), extras);
                it.putExtras(extras);
            }
        }
        // Null if there are fewer than n shortcuts.
        return it;
    }

    private Intent comExtras(int abre, int id, String titulo) {
        // abreActivity chooses the target, abreActivityId the item id, and abreActivityTitulo its
        // title.
        return main().putExtra("abreActivity", abre).putExtra("abreActivityId", id).putExtra("abreActivityTitulo", titulo);
    }

    @Test
    public void linksDiretos_abremCategoriaPackAbaEEvento_eAtalhosAbremOsDialogos() throws Exception {
        introVista(app);
        // Indexed by abre-1; code 3 has no screen because it selects a tab in MainActivity.
        Class<?>[] telas = {CategoriaActivity.class, PackActivity.class, null, EventoActivity.class};
        for (int abre : new int[]{1, 2, 4}) {
            // Codes 1, 2 and 4 each start their screen, passing the id and title on as "id" and
            // "titulo".
            Intent it = shadowOf(abreMain(comExtras(abre, 3, "Título")).get()).getNextStartedActivity();
            assertEquals(telas[abre - 1].getName(), it.getComponent().getClassName());
            assertEquals(3, it.getIntExtra("id", 0));
            assertEquals("Título", it.getStringExtra("titulo"));
        }

        packsDAO.save(new Packs(1, "Clássicos da Internet", "0", ""));
        packsDAO.save(new Packs(3, "Cachorros", "0", ""));
        // Code 3 with pack id 3 selects the "Cachorros" tab instead of starting a screen.
        MainActivity a = abreMain(comExtras(3, 3, "Cachorros")).get();
        ViewPager pager = a.findViewById(R.id.pager);
        assertEquals("Cachorros", pager.getAdapter().getPageTitle(pager.getCurrentItem()));

        // Shortcut 1 opens the meme pack dialog and shortcut 2 the sticker pack dialog.
        abreMain(atalho(app, 1));
        assertEquals("Criar Pack de Memes", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
        abreMain(atalho(app, 2));
        assertEquals("Criar Pack de Figurinhas", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
    }

    @Test
    public void linkParaAbaDePackApagado_avisa() throws Exception {
        introVista(app);
        // Pack 9 was never saved, so the tab link only shows a toast.
        abreMain(comExtras(3, 9, "Apagado"));
        assertEquals("Este pack foi excluído!", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void favoritos_estrelaNaAbaDoPack_eAbaFavoritosCarregaDe20Em20() throws Exception {
        introVista(app);
        packsDAO.save(new Packs(3, "Cachorros", "0", ""));
        // Saves 24 memes, ids 121 to 144, in pack 3.
        salvaMemes(3, 121, 24);
        MainActivity a = abreMain(main()).get();
        ((ViewGroup) ((ViewGroup) a.findViewById(R.id.tabs)).getChildAt(0)).getChildAt(1).performClick();
        Apoio.roda(200);
        RecyclerView grade = fragmento(a, PackFragment.class).getView().findViewById(R.id.gridview);
        View celula = grade.findViewHolderForAdapterPosition(0).itemView;
        // Starring cell 0 swaps the icons and saves the favorite right away.
        celula.findViewById(R.id.favOff).performClick();
        assertEquals(View.VISIBLE, celula.findViewById(R.id.favOn).getVisibility());
        assertEquals(1, memesDAO.getFavoritos(0).size());

        // 23 more favorites, ids 122 to 144, make 24 in all.
        for (int i = 122; i <= 144; i++) memesDAO.setFavorito(i, 3, 1);
        fab(a, R.id.main_fab).performClick();
        fab(a, R.id.layout_reload_fab).performClick();
        // The reload adds "Favoritos"; "Recentes" stays absent because nothing was opened.
        assertEquals(Arrays.asList("Favoritos", "Descobrir", "Cachorros"), abas(a));
        ((ViewGroup) ((ViewGroup) a.findViewById(R.id.tabs)).getChildAt(0)).getChildAt(0).performClick();
        Apoio.roda(200);
        RecyclerView favoritos = fragmento(a, FavoritosFragment.class).getView().findViewById(R.id.gridview);
        // The first load holds 20 items; scrolling to position 19, the last one loaded, brings in
        // the remaining 4, for 24.
        assertEquals(20, favoritos.getAdapter().getItemCount());
        favoritos.scrollToPosition(19);
        Apoio.roda(200);
        assertEquals(24, favoritos.getAdapter().getItemCount());
    }
}
