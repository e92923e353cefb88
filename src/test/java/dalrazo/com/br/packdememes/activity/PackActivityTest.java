/*
 * Robolectric tests for PackActivity: paging and filters on an online pack, saving a pack through
 * the "Adicionar pack:" dialog, the info, share and sponsor actions, the offline and server-down
 * states, and shortcut creation through an icon pick, a uCrop screen and a naming dialog. The
 * package-private static helpers are shared with OnlineTest. servidor POSTs to the backend's JSON
 * endpoints so tests can read counters such as popularity before and after an action. setUp
 * matches OnlineTest's, resetting through Apoio and storing "tipo" before any activity is built.
 */
package dalrazo.com.br.packdememes.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ShortcutInfo;
import android.content.pm.ShortcutManager;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.appcompat.widget.Toolbar;
import androidx.preference.PreferenceManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.squareup.picasso.Cache;
import com.squareup.picasso.Picasso;
import com.yalantis.ucrop.UCropActivity;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import dalrazo.com.br.packdememes.Apoio;
import dalrazo.com.br.packdememes.R;
import dalrazo.com.br.packdememes.classe.Memes;
import dalrazo.com.br.packdememes.classe.Packs;
import dalrazo.com.br.packdememes.data.MemesDAO;
import dalrazo.com.br.packdememes.data.PacksDAO;

import static dalrazo.com.br.packdememes.Apoio.esperaRelogio;
import static dalrazo.com.br.packdememes.Apoio.celula;
import static dalrazo.com.br.packdememes.Apoio.clicaMenu;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PackActivityTest {
    private Application app;

    @Before
    public void setUp() throws Exception {
        Apoio.reset();
        app = RuntimeEnvironment.getApplication();
        // commit() writes synchronously, so every activity built later reads the stored "tipo".
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("tipo", "1").commit();
    }

    /**
     * These extras are what PackActivity receives; the tests pass tipo "0" for an online pack, and
     * the settings path produces "2".
     */
    static Intent intentPack(int id, String titulo, String tipo) {
        Bundle b = new Bundle();
        b.putInt("id", id);
        b.putString("titulo", titulo);
        b.putString("tipo", tipo);
        return new Intent(RuntimeEnvironment.getApplication(), PackActivity.class).putExtras(b);
    }

    /**
     * Waits until the grid has at least one item, so callers can touch cells straight away.
     */
    static PackActivity abrePack(int id, String titulo) throws Exception {
        PackActivity a = Robolectric.buildActivity(PackActivity.class, intentPack(id, titulo, "0")).setup().get();
        RecyclerView grid = a.findViewById(R.id.gridview);
        Apoio.espera(() -> grid.getAdapter().getItemCount() > 0);
        return a;
    }



    /**
     * endpoint includes its query string; the response is read line by line and joined without
     * separators, which JSON parsing tolerates. HttpURLConnection.getInputStream throws
     * IOException on an error status, which fails the calling test.
     */
    static String servidor(String endpoint) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL("http://app-backend.example/admin/database/json/android/" + endpoint).openConnection();
        c.setRequestMethod("POST");
        c.setDoOutput(true);
        StringBuilder sb = new StringBuilder();
        try (BufferedReader r = new BufferedReader(new InputStreamReader(c.getInputStream()))) {
            String linha;
            while ((linha = r.readLine()) != null) sb.append(linha);
        }
        return sb.toString();
    }

    /**
     * Reads "popularidade" from the first element of info.php's "source" array; an empty array
     * throws JSONException.
     */
    static int popularidadePack(int id) throws Exception {
        return new JSONObject(servidor("info.php?id=" + id)).getJSONArray("source").getJSONObject(0).getInt("popularidade");
    }


    @Test
    public void packOnline_paginaPorPagina_filtroDeLegenda_eAdicionarCriaAba() throws Exception {
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        Apoio.roda(300);
        ViewPager pager = main.get().findViewById(R.id.pager);
        // No pack is saved yet, so the main pager has a single page.
        assertEquals(1, pager.getAdapter().getCount());

        PackActivity a = abrePack(3, "Cachorros");
        RecyclerView grid = a.findViewById(R.id.gridview);
        assertEquals(20, grid.getAdapter().getItemCount());
        a.findViewById(R.id.main_fab).performClick();
        a.findViewById(R.id.layout_with_fab).performClick();
        Apoio.espera(() -> grid.getAdapter().getItemCount() == 12);
        // layout_with_fab leaves 12 memes with even ids and layout_without_fab 12 with odd ids
        // starting at 121; 12 + 12 = 24, the full count reached by paging below.
        for (int id : a.ids) assertEquals(0, id % 2);
        a.findViewById(R.id.main_fab).performClick();
        a.findViewById(R.id.layout_without_fab).performClick();
        Apoio.espera(() -> grid.getAdapter().getItemCount() == 12 && a.ids.get(0) == 121);
        for (int id : a.ids) assertEquals(1, id % 2);
        a.findViewById(R.id.main_fab).performClick();
        a.findViewById(R.id.layout_all_fab).performClick();
        Apoio.espera(() -> grid.getAdapter().getItemCount() == 20);
        // Binding cell 19 loads the second page: 20 grows to 24 and stays there.
        celula(grid, 19);
        Apoio.espera(() -> grid.getAdapter().getItemCount() == 24);
        Apoio.roda(500);
        assertEquals(24, grid.getAdapter().getItemCount());

        int popAntes = popularidadePack(3);
        a.findViewById(R.id.add_pack_online).performClick();
        AlertDialog escolha = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Adicionar pack:", shadowOf(escolha).getTitle().toString());
        // Item 0 saves all 24 memes of pack 3, not only the 20 shown, and raises the pack's
        // popularity on the server.
        shadowOf(escolha).clickOnItem(0);
        MemesDAO memesDAO = MemesDAO.getInstance(app);
        // Both are polled together because the save and the server update finish asynchronously.
        Apoio.espera(() -> memesDAO.countPack(3) == 24 && popularidadePack(3) > popAntes);
        assertTrue(PacksDAO.getInstance(app).hasId(3));
        assertEquals(View.GONE, a.findViewById(R.id.add_pack).getVisibility());
        assertEquals(1, PreferenceManager.getDefaultSharedPreferences(app).getInt("qtdSalvosPack", 0));

        // The pager shows the new page titled "Cachorros" only after MainActivity is paused and
        // resumed.
        main.pause().resume();
        assertEquals(2, pager.getAdapter().getCount());
        assertEquals("Cachorros", pager.getAdapter().getPageTitle(1));
    }

    @Test
    public void adicionarSoComLegenda_salvaSoOsMemesComLegenda() throws Exception {
        PackActivity a = abrePack(2, "Gatos");
        a.findViewById(R.id.add_pack_online).performClick();
        // Item 2 stores two memes for pack 2, and getLegenda(2) returns 2 as well.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2);
        MemesDAO memesDAO = MemesDAO.getInstance(app);
        Apoio.espera(() -> memesDAO.countPack(2) == 2);
        assertEquals(2, memesDAO.getLegenda(2));
    }

    @Test
    public void depoisDe10Packs_anuncioNuncaCarrega_naoPedeAnuncioNemZeraContagem() throws Exception {
        // With qtdSalvosPack already at 10, the tap shows only the choice dialog (one shown
        // dialog) and the counter stays at 10.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putInt("qtdSalvosPack", 10).commit();
        PackActivity a = abrePack(6, "Segunda-feira");
        Apoio.roda(200);
        a.findViewById(R.id.add_pack_online).performClick();
        assertEquals("Adicionar pack:", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
        assertEquals(1, ShadowDialog.getShownDialogs().size());
        assertEquals(10, PreferenceManager.getDefaultSharedPreferences(app).getInt("qtdSalvosPack", 0));
    }

    @Test
    public void infoCompartilharEPatrocinio() throws Exception {
        PackActivity a = abrePack(4, "Futebol Raiz");
        ShadowActivity sa = shadowOf(a);

        clicaMenu(a, R.id.info);
        Apoio.espera(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog info = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Futebol Raiz", shadowOf(info).getTitle().toString());
        String msg = shadowOf(info).getMessage().toString();
        // Passing msg as the assertion message prints the whole dialog text if any part is
        // missing.
        assertTrue(msg, msg.contains("Total de Memes: 6") && msg.contains("Categorias: Futebol") && msg.contains("Tags: futebol, bola, varzea"));

        clicaMenu(a, R.id.share);
        // The toast is checked right after the tap; the link arrives later, hence the wait on the
        // next intent.
        assertEquals("Carregando...", ShadowToast.getTextOfLatestToast());
        Apoio.espera(() -> sa.peekNextStartedActivity() != null);
        Intent envio = sa.getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, envio.getAction());
        // The link ends in the id and the title in lower case with a hyphen for the space
        // ("Futebol Raiz" becomes "futebol-raiz").
        assertEquals("https://app-backend.example/4/futebol-raiz", envio.getStringExtra(Intent.EXTRA_TEXT));

        Apoio.espera(() -> a.findViewById(R.id.fabFrame_patrocinio).getVisibility() == View.VISIBLE);
        a.findViewById(R.id.main_fab_patrocinio).performClick();
        // Pack 4 has a site and a Facebook link but no Twitter link, so only the first two layouts
        // show; each tap starts its link as intent data.
        assertEquals(View.VISIBLE, a.findViewById(R.id.layout_site_fab).getVisibility());
        assertEquals(View.VISIBLE, a.findViewById(R.id.layout_facebook_fab).getVisibility());
        assertTrue(a.findViewById(R.id.layout_twitter_fab).getVisibility() != View.VISIBLE);
        a.findViewById(R.id.layout_site_fab).performClick();
        assertEquals("https://site.example/futebolraiz", sa.getNextStartedActivity().getDataString());
        a.findViewById(R.id.layout_facebook_fab).performClick();
        assertEquals("https://www.facebook.com/futebolraiz", sa.getNextStartedActivity().getDataString());
    }

    @Test
    public void packSemPatrocinio_naoMostraBotaoDePatrocinio() throws Exception {
        PackActivity a = abrePack(1, "Clássicos da Internet");
        // roda(500) gives the screen time to load before the sponsor button is checked to be GONE.
        Apoio.roda(500);
        assertEquals(View.GONE, a.findViewById(R.id.fabFrame_patrocinio).getVisibility());
    }

    @Test
    public void semInternet_packMostraOfflineEAvisos() throws Exception {
        shadowOf((ConnectivityManager) app.getSystemService(ConnectivityManager.class)).setDefaultNetworkActive(false);
        PackActivity a = Robolectric.buildActivity(PackActivity.class, intentPack(3, "Cachorros", "0")).setup().get();
        // The offline panel shows right after setup; adding the pack shows a dialog and saves
        // nothing, and info shows "Sem Internet!".
        assertEquals(View.VISIBLE, a.findViewById(R.id.offline).getVisibility());
        a.findViewById(R.id.add_pack_online).performClick();
        assertEquals("Você está Offline", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
        assertFalse(PacksDAO.getInstance(app).hasId(3));
        clicaMenu(a, R.id.info);
        assertEquals("Sem Internet!", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());

        // connected, but the server doesn't answer: the same panel instead of an endless spinner
        shadowOf((ConnectivityManager) app.getSystemService(ConnectivityManager.class)).setDefaultNetworkActive(true);
        Apoio.servidorFora();
        PackActivity b = Robolectric.buildActivity(PackActivity.class, intentPack(3, "Cachorros", "0")).setup().get();
        Apoio.espera(() -> b.findViewById(R.id.offline).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, b.findViewById(R.id.progress).getVisibility());
    }

    /** Picks a shape and crops with the uCrop replacement; returns the crop request and its result. */
    static Intent[] formaECorte(PackActivity a, int forma) throws Exception {
        // the icon is fetched again, as when the list's copy has left the memory cache; the image loader holds
        // its target weakly, so a collection while it loads must not lose it
        Field cache = Picasso.class.getDeclaredField("cache");
        // The field is read by reflection, and setAccessible is needed to read it when it is not
        // public.
        cache.setAccessible(true);
        ((Cache) cache.get(Picasso.with(a))).clear();
        // Clicks the latest dialog, the shape choice opened by the icon tap; the index picks the
        // shape (0 from the menu, 1 from settings).
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(forma);
        System.gc();
        ShadowActivity sa = shadowOf(a);
        // The crop screen is started for a result, so the for-result queue is read rather than the
        // plain one.
        esperaRelogio(() -> sa.peekNextStartedActivityForResult() != null);
        Intent corte = sa.getNextStartedActivityForResult().intent;
        UCropActivity ucrop = Robolectric.buildActivity(UCropActivity.class, corte).setup().get();
        // Taps the third child of the crop screen's root layout, which depends on that layout's
        // view order, then reads the result it set.
        ViewGroup tela = (ViewGroup) ((ViewGroup) ucrop.findViewById(android.R.id.content)).getChildAt(0);
        tela.getChildAt(2).performClick();
        // Returns the request and its result; nomeia feeds both to receiveResult.
        return new Intent[]{corte, shadowOf(ucrop).getResultIntent()};
    }

    /** Hands the crop back to the pack screen and names the shortcut in the dialog it shows. */
    static void nomeia(PackActivity a, Intent[] corte, String nome) {
        // Delivers RESULT_OK with the crop result as if the crop screen had finished, which opens
        // the naming dialog checked next.
        shadowOf(a).receiveResult(corte[0], Activity.RESULT_OK, corte[1]);
        AlertDialog dialogo = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Digite o nome do atalho:", shadowOf(dialogo).getTitle().toString());
        ((EditText) shadowOf(dialogo).getView()).setText(nome);
        dialogo.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling the main looper runs the work posted by the click before callers read toasts or
        // pinned shortcuts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void atalhoPeloMenu_criaAtalhoFixadoQueReabreOPack() throws Exception {
        PackActivity a = abrePack(3, "Cachorros");
        clicaMenu(a, R.id.atalho);
        // The menu item switches the pack screen into icon-picking mode with its own title, which
        // returns to "Cachorros" once the shortcut is made.
        assertEquals("Escolha o ícone:", a.getSupportActionBar().getTitle());
        celula(a.findViewById(R.id.gridview), 0).findViewById(R.id.picture).performClick();
        nomeia(a, formaECorte(a, 0), "Doguinhos");

        assertEquals("Atalho criado na sua área de trabalho!", ShadowToast.getTextOfLatestToast());
        assertEquals("Cachorros", a.getSupportActionBar().getTitle());
        List<ShortcutInfo> fixados = app.getSystemService(ShortcutManager.class).getPinnedShortcuts();
        assertEquals(1, fixados.size());
        assertEquals("Doguinhos", fixados.get(0).getShortLabel().toString());

        // The pinned shortcut launches MainActivity, which forwards straight to PackActivity for
        // pack 3 with tipo "0".
        MainActivity main = Robolectric.buildActivity(MainActivity.class, fixados.get(0).getIntent()).setup().get();
        Intent aberto = shadowOf(main).getNextStartedActivity();
        assertEquals(PackActivity.class.getName(), aberto.getComponent().getClassName());
        assertEquals(3, aberto.getIntExtra("id", 0));
        assertEquals("0", aberto.getStringExtra("tipo"));
    }

    @Test
    public void atalhoPelasConfiguracoes_nomeVazioOuSemSuporteSoAvisam_depoisCriaAtalhoRedondo() throws Exception {
        // Seeds pack 3 locally with memes 121 to 124, so the settings path lists four memes.
        PacksDAO.getInstance(app).save(new Packs(3, "Cachorros", "0", ""));
        for (int id = 121; id <= 124; id++)
            MemesDAO.getInstance(app).save(new Memes("http://app-backend.example/meme/m" + id + ".jpg", "0", id, 0, 3, 3, 0, 0));
        ConfiguracoesActivity config = Robolectric.buildActivity(ConfiguracoesActivity.class).setup().get();
        ArrayList<View> item = new ArrayList<>();
        // findViewsWithText finds the settings row by its visible label.
        config.getWindow().getDecorView().findViewsWithText(item, "Criar atalho para um pack", View.FIND_VIEWS_WITH_TEXT);
        item.get(0).performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        Intent it = shadowOf(config).getNextStartedActivityForResult().intent;
        // The settings path starts PackActivity for a result with tipo "2".
        assertEquals("2", it.getStringExtra("tipo"));

        PackActivity a = Robolectric.buildActivity(PackActivity.class, it).setup().get();
        RecyclerView grid = a.findViewById(R.id.gridview);
        assertEquals(4, grid.getAdapter().getItemCount());
        celula(grid, 1).findViewById(R.id.picture).performClick();
        Intent[] corte = formaECorte(a, 1);
        // A name of only spaces counts as empty, so only a toast appears and nothing is pinned.
        nomeia(a, corte, "  ");
        assertEquals("Digite o nome do atalho!", ShadowToast.getTextOfLatestToast());
        ShortcutManager sm = app.getSystemService(ShortcutManager.class);
        shadowOf(sm).setIsRequestPinShortcutSupported(false);
        // The same crop result is reused for each naming attempt; with pinning unsupported the app
        // shows "OPS" and pins nothing.
        nomeia(a, corte, "Cachorros");
        assertEquals("OPS", ShadowToast.getTextOfLatestToast());
        assertTrue(sm.getPinnedShortcuts().isEmpty());

        shadowOf(sm).setIsRequestPinShortcutSupported(true);
        nomeia(a, corte, "Cachorros");
        assertEquals(1, sm.getPinnedShortcuts().size());
        // The shortcut made from settings carries abreActivity 2, and the qtdAtalhos counter goes
        // to 1.
        assertEquals(2, sm.getPinnedShortcuts().get(0).getIntent().getIntExtra("abreActivity", 0));
        assertEquals(1, PreferenceManager.getDefaultSharedPreferences(app).getInt("qtdAtalhos", 0));
    }
}
