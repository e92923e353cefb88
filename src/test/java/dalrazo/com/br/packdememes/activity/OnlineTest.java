/*
 * Robolectric tests that drive the online screens against a backend reached over HTTP: the
 * Descobrir tab of MainActivity, CategoriaActivity, PackActivity, MemeActivity, PesquisaActivity,
 * EventoActivity and EventoMemeActivity. They assert on list counts, texts, visibilities and the
 * intents each tap starts. Each test first runs setUp, which calls Apoio.reset and stores a "tipo"
 * preference before any activity is built. Loads are asynchronous, so tests pass conditions to
 * Apoio.espera or esperaRelogio before asserting, and they reuse abrePack and servidor from
 * PackActivityTest to open a pack or query the backend directly. The last two tests cut the
 * network or call Apoio.servidorFora to check the offline and server-down paths.
 */
package dalrazo.com.br.packdememes.activity;

import android.app.Application;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.preference.PreferenceManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.squareup.picasso.Picasso;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.util.List;

import dalrazo.com.br.packdememes.Apoio;
import dalrazo.com.br.packdememes.R;
import dalrazo.com.br.packdememes.adapter.SemInternetAdapter;
import dalrazo.com.br.packdememes.classe.Memes;
import dalrazo.com.br.packdememes.classe.PackFigurinhas;
import dalrazo.com.br.packdememes.classe.Recentes;
import dalrazo.com.br.packdememes.data.PackFigurinhasDAO;
import dalrazo.com.br.packdememes.data.RecentesDAO;
import dalrazo.com.br.packdememes.fragment.DescobrirFragment;
import dalrazo.com.br.packdememes.task.PackTask;

import static dalrazo.com.br.packdememes.activity.PackActivityTest.abrePack;
import static dalrazo.com.br.packdememes.Apoio.celula;
import static dalrazo.com.br.packdememes.Apoio.esperaRelogio;
import static dalrazo.com.br.packdememes.activity.PackActivityTest.servidor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class OnlineTest {
    /**
     * Application from Robolectric, fetched again in every setUp and used for DAOs, preferences,
     * system services and Picasso.
     */
    private Application app;

    @Before
    public void setUp() throws Exception {
        Apoio.reset();
        app = RuntimeEnvironment.getApplication();
        // commit() writes synchronously, so "tipo" is already stored when the test builds its
        // first activity.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("tipo", "1").commit();
    }

    /**
     * The cast throws ClassCastException if id names a view that is not a TextView, and a missing
     * id gives NullPointerException.
     */
    private static String texto(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    /**
     * Calls Apoio.roda(300) first so the tab can attach, then returns the root view of the first
     * DescobrirFragment in the support fragment manager, failing the test if none is attached.
     */
    private static View descobrir(MainActivity main) throws Exception {
        Apoio.roda(300);
        for (Fragment f : main.getSupportFragmentManager().getFragments())
            if (f instanceof DescobrirFragment) return f.getView();
        throw new AssertionError("sem a aba Descobrir");
    }

    private static Intent intent(Class<?> classe, int id, String titulo) {
        Bundle b = new Bundle();
        b.putInt("id", id);
        b.putString("titulo", titulo);
        return new Intent(RuntimeEnvironment.getApplication(), classe).putExtras(b);
    }

    /**
     * Only the text changes and no button is pressed, so callers wait for results after typing.
     */
    private static void digita(PesquisaActivity a, String texto) {
        ((EditText) a.findViewById(R.id.pesquisa)).setText(texto);
    }

    @Test
    public void descobrir_categoriasEventosFigurinhasETodosOsPacks() throws Exception {
        // One saved sticker pack makes the Figurinhas header read "Figurinhas (1/10)" and its list
        // hold one item further down.
        PackFigurinhasDAO.getInstance(app).save(new PackFigurinhas(1, "Minhas", 0, ""));
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ShadowActivity sa = shadowOf(main);
        View tela = descobrir(main);
        RecyclerView rv = tela.findViewById(R.id.rv);
        // Five category rows are expected: row 0 is "Mais populares" with ten ranked packs, and
        // row 3 is "Animais".
        Apoio.espera(() -> rv.getAdapter() != null && rv.getAdapter().getItemCount() == 5);
        View linha = celula(rv, 0);
        assertEquals("Mais populares", texto(linha, R.id.titulo));
        RecyclerView packs = linha.findViewById(R.id.rv);
        assertEquals(10, packs.getAdapter().getItemCount());
        View primeiro = celula(packs, 0);
        assertEquals("Reações", texto(primeiro, R.id.titulo));
        assertEquals("1º", texto(primeiro, R.id.position));
        // The first ranked pack is id 10 and opens with tipo "0".
        primeiro.findViewById(R.id.card_view).performClick();
        Intent pack = sa.getNextStartedActivity();
        assertEquals(10, pack.getIntExtra("id", 0));
        assertEquals("0", pack.getStringExtra("tipo"));
        View animais = celula(rv, 3);
        assertEquals("Animais", texto(animais, R.id.titulo));
        // "mais" on the Animais row opens that category by its id, 5.
        animais.findViewById(R.id.mais).performClick();
        assertEquals(5, sa.getNextStartedActivity().getIntExtra("id", 0));

        RecyclerView eventos = tela.findViewById(R.id.rvEventos);
        // Waits on both the events adapter and the cover drawable, so the section visibility is
        // checked only after events have arrived.
        esperaRelogio(() -> eventos.getAdapter() != null && ((ImageView) tela.findViewById(R.id.capa)).getDrawable() != null);
        assertEquals(View.VISIBLE, tela.findViewById(R.id.linearEventos).getVisibility());
        View evento = celula(eventos, 0);
        assertEquals("Copa 2022", texto(evento, R.id.titulo));
        evento.findViewById(R.id.card_view).performClick();
        Intent ev = sa.getNextStartedActivity();
        assertEquals(EventoActivity.class.getName(), ev.getComponent().getClassName());
        assertEquals(1, ev.getIntExtra("id", 0));

        assertEquals("Figurinhas (1/10)", texto(tela, R.id.tituloFigurinha));
        assertEquals(1, ((RecyclerView) tela.findViewById(R.id.rvFigurinhas)).getAdapter().getItemCount());

        // "tudo" opens category 2, which the next test builds directly.
        tela.findViewById(R.id.tudo).performClick();
        Intent todos = sa.getNextStartedActivity();
        assertEquals(CategoriaActivity.class.getName(), todos.getComponent().getClassName());
        assertEquals(2, todos.getIntExtra("id", 0));
        assertEquals("Todos os Packs", todos.getStringExtra("titulo"));
    }

    @Test
    public void categoriaTodos_rankingToqueAbrePack_toqueLongoCompartilhaLink() throws Exception {
        // Category 2 ranks its packs, so each cell shows a position ("1º", "2º") and the list
        // holds ten packs.
        CategoriaActivity a = Robolectric.buildActivity(CategoriaActivity.class, intent(CategoriaActivity.class, 2, "Todos os Packs")).setup().get();
        ShadowActivity sa = shadowOf(a);
        RecyclerView rv = a.findViewById(R.id.rv);
        Apoio.espera(() -> rv.getAdapter() != null && rv.getAdapter().getItemCount() == 10);
        assertEquals("Todos os Packs", a.getSupportActionBar().getTitle());
        View primeiro = celula(rv, 0);
        assertEquals("Reações", texto(primeiro, R.id.titulo));
        assertEquals("1º", texto(primeiro, R.id.position));
        assertEquals("2º", texto(celula(rv, 1), R.id.position));

        primeiro.findViewById(R.id.card_view).performClick();
        Intent pack = sa.getNextStartedActivity();
        assertEquals(PackActivity.class.getName(), pack.getComponent().getClassName());
        assertEquals(10, pack.getIntExtra("id", 0));
        assertEquals("Reações", pack.getStringExtra("titulo"));

        // The long press sends a text link made from the pack id and a lower-case, accent-free
        // form of the title ("Reações" becomes "reacoes"); it arrives asynchronously, hence the
        // peek before taking it.
        primeiro.findViewById(R.id.card_view).performLongClick();
        Apoio.espera(() -> sa.peekNextStartedActivity() != null);
        Intent envio = sa.getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, envio.getAction());
        assertEquals("https://app-backend.example/10/reacoes", envio.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void categoriaComum_soSeusPacksSemPosicao() throws Exception {
        // Category 5 lists only its two packs and hides the position label that ranked category 2
        // shows.
        CategoriaActivity a = Robolectric.buildActivity(CategoriaActivity.class, intent(CategoriaActivity.class, 5, "Animais")).setup().get();
        RecyclerView rv = a.findViewById(R.id.rv);
        Apoio.espera(() -> rv.getAdapter() != null && rv.getAdapter().getItemCount() == 2);
        View primeiro = celula(rv, 0);
        assertEquals("Gatos", texto(primeiro, R.id.titulo));
        assertEquals(View.GONE, primeiro.findViewById(R.id.position).getVisibility());
    }

    @Test
    public void toqueNoMeme_abreVisualizadorNoTocado_eDeslizaParaOProximo() throws Exception {
        PackActivity pack = abrePack(3, "Cachorros");
        // Taps the cell at index 3; the viewer opens on page 3 of 20, and the 1-based title reads
        // "4 de 20".
        celula(pack.findViewById(R.id.gridview), 3).findViewById(R.id.picture).performClick();
        Intent it = shadowOf(pack).getNextStartedActivity();
        assertEquals(MemeActivity.class.getName(), it.getComponent().getClassName());

        MemeActivity a = Robolectric.buildActivity(MemeActivity.class, it).setup().get();
        ViewPager pager = a.findViewById(R.id.pager);
        assertEquals(3, pager.getCurrentItem());
        assertEquals(20, pager.getAdapter().getCount());
        assertEquals("4 de 20", a.getSupportActionBar().getTitle());
        // Moving to page 4 updates the title to "5 de 20"; a tap on the image then hides the app
        // bar.
        pager.setCurrentItem(4);
        assertEquals("5 de 20", a.getSupportActionBar().getTitle());
        pager.findViewById(R.id.imageView).performClick();
        assertEquals(View.GONE, a.findViewById(R.id.appbar).getVisibility());
    }

    /**
     * Asks the backend directly for the pack's memes with legendas=0 and scans the "source" array
     * for the meme id, failing the test if it is absent.
     */
    private static int popularidadeMeme(int pack, int meme) throws Exception {
        JSONArray memes = new JSONObject(servidor("savepack.php?id=" + pack + "&legendas=0")).getJSONArray("source");
        for (int i = 0; i < memes.length(); i++)
            if (memes.getJSONObject(i).getInt("id") == meme) return memes.getJSONObject(i).getInt("popularidade");
        throw new AssertionError("meme " + meme);
    }

    @Test
    public void toqueLongoNoMeme_compartilhaArquivo_guardaRecente_eContaPopularidade() throws Exception {
        // Read before the pack opens, so the later comparison only sees an increase caused by the
        // share.
        int antes = popularidadeMeme(3, 121);
        PackActivity pack = abrePack(3, "Cachorros");
        ShadowActivity sa = shadowOf(pack);
        RecyclerView grid = pack.findViewById(R.id.gridview);
        ImageView meme = celula(grid, 0).findViewById(R.id.picture);
        esperaRelogio(() -> meme.getDrawable() != null);
        // out of the memory cache, the meme loads over the network; a garbage collection meanwhile must not lose the share
        List<Memes> memes = ReflectionHelpers.getField(grid.getAdapter(), "mItems");
        Picasso.with(app).invalidate(memes.get(0).getImagem());
        meme.performLongClick();
        System.gc();

        esperaRelogio(() -> sa.peekNextStartedActivity() != null);
        Intent chooser = sa.getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent envio = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, envio.getAction());
        assertEquals("image/*", envio.getType());
        Uri uri = envio.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("dalrazo.com.br.packdememes.provider", uri.getAuthority());
        // The URI's last segment names a file under cacheDir/images; a non-zero length shows the
        // image bytes were written before sharing.
        File arquivo = new File(new File(app.getCacheDir(), "images"), uri.getLastPathSegment());
        assertTrue(arquivo.length() > 0);

        // Exactly one recent entry is stored, for meme 121, the first cell of pack 3.
        List<Recentes> recentes = RecentesDAO.getInstance(app).getRecentes(10);
        assertEquals(1, recentes.size());
        assertEquals(121, recentes.get(0).getId());
        // Polled, because the popularity increase may reach the server after the share intent has
        // started.
        Apoio.espera(() -> popularidadeMeme(3, 121) > antes);
    }

    @Test
    public void pesquisa_contagensDecidemAba_paginasAoRolar() throws Exception {
        PesquisaActivity a = Robolectric.buildActivity(PesquisaActivity.class).setup().get();
        RecyclerView rv = a.findViewById(R.id.recyclerView);
        // "cachorro" matches both packs and memes, so both tab labels show and the pack tab lists
        // its single match first.
        digita(a, "cachorro");
        Apoio.espera(() -> rv.getAdapter() != null && rv.getAdapter().getItemCount() == 1);
        assertEquals(View.VISIBLE, a.findViewById(R.id.show_search).getVisibility());
        assertEquals(View.VISIBLE, a.findViewById(R.id.txtPack).getVisibility());
        assertEquals(View.VISIBLE, a.findViewById(R.id.txtMeme).getVisibility());
        assertEquals("Cachorros", texto(celula(rv, 0), R.id.titulo));
        // tabs switched faster than the fetches: only the last tab's results fill the list
        a.findViewById(R.id.txtMeme).performClick();
        a.findViewById(R.id.txtPack).performClick();
        a.findViewById(R.id.txtMeme).performClick();
        Apoio.espera(() -> rv.getAdapter().getItemCount() == 20);
        // Runs on and asserts again, so a late answer for the pack tab, which would set the count
        // to 1, is caught.
        Apoio.roda(500);
        assertEquals(20, rv.getAdapter().getItemCount());

        a.findViewById(R.id.txtMeme).performClick();
        Apoio.espera(() -> rv.getAdapter().getItemCount() == 20);
        a.findViewById(R.id.txtPack).performClick();
        Apoio.espera(() -> rv.getAdapter().getItemCount() == 1);
        a.findViewById(R.id.txtMeme).performClick();
        Apoio.espera(() -> rv.getAdapter().getItemCount() == 20);
        // Binding cell 19, the last of the first 20, loads the next page: 20 + 4 = 24.
        celula(rv, 19);
        Apoio.espera(() -> rv.getAdapter().getItemCount() == 24);
        Apoio.roda(500);
        // A second check after more time catches a repeated page load, which would push the count
        // above 24.
        assertEquals(24, rv.getAdapter().getItemCount());
    }

    @Test
    public void pesquisa_soMemes_nadaAchado_eTextoCurto() throws Exception {
        PesquisaActivity a = Robolectric.buildActivity(PesquisaActivity.class).setup().get();
        RecyclerView rv = a.findViewById(R.id.recyclerView);
        // "gol" matches memes only: the pack tab hides and two memes are listed.
        digita(a, "gol");
        Apoio.espera(() -> a.findViewById(R.id.txtPack).getVisibility() == View.GONE && rv.getAdapter().getItemCount() == 2);
        assertEquals(View.VISIBLE, a.findViewById(R.id.txtMeme).getVisibility());

        // No match shows no_search with its image and hides the result area.
        digita(a, "zzz");
        ImageView semMeme = a.findViewById(R.id.sem_meme);
        esperaRelogio(() -> semMeme.getDrawable() != null);
        assertEquals(View.VISIBLE, a.findViewById(R.id.no_search).getVisibility());
        assertEquals(View.GONE, a.findViewById(R.id.show_search).getVisibility());

        // A one-letter query shows insert_search and clears no_search left from the previous
        // query.
        digita(a, "a");
        Apoio.espera(() -> a.findViewById(R.id.insert_search).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, a.findViewById(R.id.no_search).getVisibility());
    }

    @Test
    public void evento_capaCoresPacksMemesSite_eVerTodos() throws Exception {
        EventoActivity a = Robolectric.buildActivity(EventoActivity.class, intent(EventoActivity.class, 1, "Copa 2022")).setup().get();
        ShadowActivity sa = shadowOf(a);
        // Waits for the online panel and both images, so colors and lists below are already
        // filled.
        esperaRelogio(() -> a.findViewById(R.id.online).getVisibility() == View.VISIBLE
                && ((ImageView) a.findViewById(R.id.img)).getDrawable() != null
                && ((ImageView) a.findViewById(R.id.icon)).getDrawable() != null);
        assertEquals("Copa 2022", texto(a.findViewById(android.R.id.content), R.id.titulo));
        assertEquals("Os melhores memes da Copa", texto(a.findViewById(android.R.id.content), R.id.subtitulo));
        // Event 1's bar is rgb(0, 128, 0), and the same int must be passed as "cor" to
        // EventoMemeActivity.
        int verde = android.graphics.Color.rgb(0, 128, 0);
        assertEquals(verde, ((ColorDrawable) a.findViewById(R.id.bar).getBackground()).getColor());
        assertEquals(3, ((RecyclerView) a.findViewById(R.id.packs)).getAdapter().getItemCount());
        assertEquals(10, ((RecyclerView) a.findViewById(R.id.memes)).getAdapter().getItemCount());

        assertEquals(View.VISIBLE, a.findViewById(R.id.fabFrame).getVisibility());
        // main_fab opens the menu before layout_site_fab is tapped; the site link is the started
        // intent's data.
        a.findViewById(R.id.main_fab).performClick();
        a.findViewById(R.id.layout_site_fab).performClick();
        assertEquals("https://site.example/copa", sa.getNextStartedActivity().getDataString());

        a.findViewById(R.id.vertodos).performClick();
        Intent todos = sa.getNextStartedActivity();
        assertEquals(EventoMemeActivity.class.getName(), todos.getComponent().getClassName());
        assertEquals(verde, todos.getIntExtra("cor", 0));
        EventoMemeActivity memes = Robolectric.buildActivity(EventoMemeActivity.class, todos).setup().get();
        RecyclerView grid = memes.findViewById(R.id.gridview);
        Apoio.espera(() -> grid.getAdapter().getItemCount() == 15);
        assertEquals("Copa 2022", memes.getSupportActionBar().getTitle());
        // Binding the last of 15 cells with no growth after roda(500) shows that no extra page is
        // fetched once the list is complete.
        celula(grid, 14);
        Apoio.roda(500);
        assertEquals(15, grid.getAdapter().getItemCount());
    }

    @Test
    public void eventoSemSiteEPoucosMemes_semBotaoDeSiteNemVerTodos() throws Exception {
        // Event 2 has one pack, four memes and no site, so both the site button frame and
        // "vertodos" stay GONE; event 1 showed ten previews together with vertodos.
        EventoActivity a = Robolectric.buildActivity(EventoActivity.class, intent(EventoActivity.class, 2, "Dia dos Animais")).setup().get();
        Apoio.espera(() -> a.findViewById(R.id.online).getVisibility() == View.VISIBLE);
        assertEquals(1, ((RecyclerView) a.findViewById(R.id.packs)).getAdapter().getItemCount());
        assertEquals(4, ((RecyclerView) a.findViewById(R.id.memes)).getAdapter().getItemCount());
        assertEquals(View.GONE, a.findViewById(R.id.fabFrame).getVisibility());
        assertEquals(View.GONE, a.findViewById(R.id.vertodos).getVisibility());
    }

    @Test
    public void semInternet_descobrirCategoriaEventoEPesquisaMostramAviso() throws Exception {
        // The shadow ConnectivityManager reports no active network to every screen built after
        // this line.
        shadowOf((ConnectivityManager) app.getSystemService(ConnectivityManager.class)).setDefaultNetworkActive(false);
        View tela = descobrir(Robolectric.buildActivity(MainActivity.class).setup().get());
        // Offline lists get a SemInternetAdapter right after setup with no wait, and the events
        // section stays hidden.
        assertTrue(((RecyclerView) tela.findViewById(R.id.rv)).getAdapter() instanceof SemInternetAdapter);
        assertEquals(View.VISIBLE, tela.findViewById(R.id.online).getVisibility());
        assertEquals(View.GONE, tela.findViewById(R.id.linearEventos).getVisibility());

        CategoriaActivity cat = Robolectric.buildActivity(CategoriaActivity.class, intent(CategoriaActivity.class, 2, "Todos os Packs")).setup().get();
        assertTrue(((RecyclerView) cat.findViewById(R.id.rv)).getAdapter() instanceof SemInternetAdapter);

        EventoActivity ev = Robolectric.buildActivity(EventoActivity.class, intent(EventoActivity.class, 1, "Copa 2022")).setup().get();
        assertEquals(View.VISIBLE, ev.findViewById(R.id.offline).getVisibility());

        PesquisaActivity pesq = Robolectric.buildActivity(PesquisaActivity.class).setup().get();
        digita(pesq, "cachorro");
        // Search only shows the offline panel after the text change, hence the wait.
        Apoio.espera(() -> pesq.findViewById(R.id.offline).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, pesq.findViewById(R.id.show_search).getVisibility());

        // connected, but the server doesn't answer: the spinner stops and an error shows
        shadowOf((ConnectivityManager) app.getSystemService(ConnectivityManager.class)).setDefaultNetworkActive(true);
        // The network is back on first, so this failure comes from the server rather than
        // connectivity.
        Apoio.servidorFora();
        digita(pesq, "gol");
        Apoio.espera(() -> "Erro! Tente novamente mais tarde!".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(View.GONE, pesq.findViewById(R.id.progress).getVisibility());
    }

    @Test
    public void servidorFora_descobrirCategoriaEPackMostramAvisoEmVezDeCarregarSemFim() throws Exception {
        // The network stays up; only the server fails, and each list must swap to
        // SemInternetAdapter with its progress hidden.
        Apoio.servidorFora();
        View tela = descobrir(Robolectric.buildActivity(MainActivity.class).setup().get());
        Apoio.espera(() -> ((RecyclerView) tela.findViewById(R.id.rv)).getAdapter() instanceof SemInternetAdapter);
        assertEquals(View.GONE, tela.findViewById(R.id.progress).getVisibility());

        CategoriaActivity cat = Robolectric.buildActivity(CategoriaActivity.class, intent(CategoriaActivity.class, 2, "Todos os Packs")).setup().get();
        Apoio.espera(() -> ((RecyclerView) cat.findViewById(R.id.rv)).getAdapter() instanceof SemInternetAdapter);
        assertEquals(View.GONE, cat.findViewById(R.id.progress).getVisibility());

        // PackTask runs on standalone views instead of an activity; online starts GONE, so VISIBLE
        // afterwards shows the task itself set it.
        RecyclerView grade = new RecyclerView(app);
        RelativeLayout online = new RelativeLayout(app), progresso = new RelativeLayout(app);
        online.setVisibility(View.GONE);
        new PackTask(app, grade, 3, online, progresso, "0", 0).execute();
        Apoio.espera(() -> grade.getAdapter() instanceof SemInternetAdapter);
        assertEquals(View.GONE, progresso.getVisibility());
        assertEquals(View.VISIBLE, online.getVisibility());
    }
}
