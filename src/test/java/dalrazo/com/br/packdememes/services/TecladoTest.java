/*
 * Checks the memes keyboard under Robolectric: TecladoActivity's three-page setup guide, and the
 * TecladoService input method, whose tabs list recents, favourites and each saved pack.
 * abreTeclado() starts the service with a fake InputConnection that records every committed image
 * in enviados, then returns the keyboard view. abas() reads the tab titles, and grade() taps a tab
 * and returns that page's grid. Tests seed packs, memes, favourites and recents through the DAOs,
 * then assert on tabs, grid sizes, toasts and the content sent to the field.
 */
package dalrazo.com.br.packdememes.services;

import android.app.Application;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.view.inputmethod.InputConnectionWrapper;
import android.view.inputmethod.InputContentInfo;
import android.view.inputmethod.InputMethod;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.view.inputmethod.EditorInfoCompat;
import androidx.fragment.app.Fragment;
import androidx.preference.PreferenceManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.squareup.picasso.Picasso;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.io.InputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import dalrazo.com.br.packdememes.Apoio;
import dalrazo.com.br.packdememes.R;
import dalrazo.com.br.packdememes.activity.MainActivity;
import dalrazo.com.br.packdememes.activity.TecladoActivity;
import dalrazo.com.br.packdememes.classe.Memes;
import dalrazo.com.br.packdememes.classe.Packs;
import dalrazo.com.br.packdememes.classe.Recentes;
import dalrazo.com.br.packdememes.data.MemesDAO;
import dalrazo.com.br.packdememes.data.PacksDAO;
import dalrazo.com.br.packdememes.data.RecentesDAO;

import static dalrazo.com.br.packdememes.Apoio.celula;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class TecladoTest {
    /**
     * Base URL for meme images; each test appends <id>.jpg.
     */
    private static final String MEMES = "http://app-backend.example/meme/m";
    private Application app;
    /**
     * Collects every InputContentInfo the keyboard commits. It is shared by all keyboards opened
     * within one test.
     */
    private final List<InputContentInfo> enviados = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        Apoio.reset();
        app = RuntimeEnvironment.getApplication();
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("tipo", "1").putInt("atualizaBD", 1).commit();
    }

    private void salvaColecao() {
        // One pack, 3 Cachorros, with memes 121 and 122, plus 122 marked favourite and a recent
        // 123. This gives the tabs Recentes, Favoritos and Cachorros with 1, 1 and 2 items.
        PacksDAO.getInstance(app).save(new Packs(3, "Cachorros", "0", ""));
        MemesDAO memes = MemesDAO.getInstance(app);
        memes.save(new Memes(MEMES + "121.jpg", "0", 121, 5, 3, 3, 0, 0));
        memes.save(new Memes(MEMES + "122.jpg", "0", 122, 4, 3, 3, 0, 0));
        memes.setFavorito(122, 3, 1);
        RecentesDAO.getInstance(app).save(new Recentes(123, 3, false, MEMES + "123.jpg"));
    }

    private static EditorInfo campo(String pacote, String... tipos) {
        EditorInfo campo = new EditorInfo();
        campo.packageName = pacote;
        // With no MIME types given, the field accepts no images, and the no-images test expects
        // such a field to be refused with a toast.
        EditorInfoCompat.setContentMimeTypes(campo, tipos);
        return campo;
    }

    /** Starts the input method as the system does: token, startInput, then showWindow creates and starts the input view. */
    private ViewGroup abreTeclado(EditorInfo campo) {
        // The wrapper has no target. Only commitContent is overridden, to record the content and
        // report success, so the keyboard's send path can be observed.
        InputConnection conexao = new InputConnectionWrapper(null, true) {
            @Override
            public boolean commitContent(InputContentInfo info, int flags, Bundle opts) {
                enviados.add(info);
                return true;
            }
        };
        TecladoService servico = Robolectric.buildService(TecladoService.class).create().get();
        // A fresh Binder is set as the window's token through reflection so that showWindow below
        // can proceed as it would with a system token.
        ReflectionHelpers.callInstanceMethod(servico.getWindow(), "setToken", ClassParameter.from(IBinder.class, new Binder()));
        ((InputMethod) servico.onCreateInputMethodInterface()).startInput(conexao, campo);
        servico.showWindow(true);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        // After 100 ms of main-looper time the input view exists, and the service's keyboardView
        // field is returned.
        return servico.keyboardView;
    }

    private static List<String> abas(ViewGroup teclado) {
        // The tab strip's first child holds one TextView per tab, read in display order.
        LinearLayout abas = (LinearLayout) ((ViewGroup) teclado.findViewById(R.id.tabs)).getChildAt(0);
        List<String> titulos = new ArrayList<>();
        for (int i = 0; i < abas.getChildCount(); i++) titulos.add(((TextView) abas.getChildAt(i)).getText().toString());
        return titulos;
    }

    /** Taps the tab and returns the grid of the page then shown. */
    private static RecyclerView grade(ViewGroup teclado, int aba) throws Exception {
        ((ViewGroup) ((ViewGroup) teclado.findViewById(R.id.tabs)).getChildAt(0)).getChildAt(aba).performClick();
        // ViewPager children are not kept in page order, so the page is found by its left edge:
        // tab 2 on a 1080-pixel-wide pager sits at 2160. The one-slot array lets the polling
        // lambda hand out the match. Polling stops once the pager's current item is the tapped tab
        // and that page has been laid out.
        ViewPager pager = teclado.findViewById(R.id.pager);
        View[] pagina = new View[1];
        Apoio.espera(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            for (int i = 0; i < pager.getChildCount(); i++)
                if (pager.getChildAt(i).getLeft() == aba * pager.getWidth()) pagina[0] = pager.getChildAt(i);
            return pager.getCurrentItem() == aba && pagina[0] != null;
        });
        return pagina[0].findViewById(R.id.gridview);
    }


    @Test
    public void telaDoTeclado_tresPaginas_passo3AbreAjustesEPasso5MostraAjuda() throws Exception {
        TecladoActivity a = Robolectric.buildActivity(TecladoActivity.class).setup().get();
        ViewPager pager = a.findViewById(R.id.container);
        assertEquals(3, pager.getAdapter().getCount());
        pager.setCurrentItem(2);
        Apoio.roda(200);

        View pagina3 = null;
        // The third page is found by its fragment's section_number argument rather than by its
        // position in the fragment list.
        for (Fragment f : a.getSupportFragmentManager().getFragments())
            if (f.getArguments().getInt("section_number") == 3) pagina3 = f.getView();
        RecyclerView passos = pagina3.findViewById(R.id.recyclerView);
        assertEquals(5, passos.getAdapter().getItemCount());
        // Step 3 is adapter position 2, and its link must open the system input method settings.
        TextView passo3 = celula(passos, 2).findViewById(R.id.clickText);
        assertEquals("Clique aqui para habilitar!", passo3.getText().toString());
        passo3.performClick();
        assertEquals(Settings.ACTION_INPUT_METHOD_SETTINGS, shadowOf(a).getNextStartedActivity().getAction());

        // Scrolling to step 5 first lets celula reach position 4. That step shows a help dialog
        // titled Como alternar entre teclados and starts no activity.
        passos.scrollToPosition(4);
        celula(passos, 4).findViewById(R.id.clickText).performClick();
        assertEquals("Como alternar entre teclados", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
        assertNull(shadowOf(a).getNextStartedActivity());
    }

    @Test
    public void teclado_abasDeRecentesEPacks_tocarNoMemeEnviaAImagemAoCampo() throws Exception {
        salvaColecao();
        ViewGroup teclado = abreTeclado(campo("com.exemplo.chat", "image/*"));
        assertEquals(Arrays.asList("Recentes", "Favoritos", "Cachorros"), abas(teclado));
        assertEquals(1, grade(teclado, 0).getAdapter().getItemCount());
        assertEquals(1, grade(teclado, 1).getAdapter().getItemCount());
        RecyclerView pack = grade(teclado, 2);
        assertEquals(2, pack.getAdapter().getItemCount());

        // Position 1 of the pack grid is meme 121, whose cached image is dropped next; the wait
        // first lets its drawable load.
        ImageView meme = celula(pack, 1).findViewById(R.id.picture);
        Apoio.esperaRelogio(() -> meme.getDrawable() != null);
        // out of the memory cache, the tapped meme loads over the network; a garbage collection meanwhile must not lose it
        Picasso.with(app).invalidate(MEMES + "121.jpg");
        meme.performClick();
        System.gc();
        Apoio.esperaRelogio(() -> !enviados.isEmpty());
        InputContentInfo enviado = enviados.get(0);
        // The sent image is described as image/jpg and served from the app's own
        // <package>.provider authority, and the stream behind it must decode to a bitmap.
        assertEquals("image/jpg", enviado.getDescription().getMimeType(0));
        assertEquals(app.getPackageName() + ".provider", enviado.getContentUri().getAuthority());
        try (InputStream in = app.getContentResolver().openInputStream(enviado.getContentUri())) {
            assertNotNull(BitmapFactory.decodeStream(in));
        }
    }

    @Test
    public void teclado_abaComMaisDeUmaPaginaAoLadoDeOutra_mostraAProximaPaginaNoFim() throws Exception {
        PacksDAO.getInstance(app).save(new Packs(3, "Cachorros", "0", ""));
        PacksDAO.getInstance(app).save(new Packs(4, "Gatos", "0", ""));
        MemesDAO memes = MemesDAO.getInstance(app);
        // Pack 3 gets 24 memes, ids 101..124, and pack 4 gets one, so the first tab's grid starts
        // with one page of 20.
        for (int i = 1; i <= 24; i++) memes.save(new Memes(MEMES + (100 + i) + ".jpg", "0", 100 + i, 0, 3, 3, 0, 0));
        memes.save(new Memes(MEMES + "200.jpg", "0", 200, 0, 4, 4, 0, 0));
        ViewGroup teclado = abreTeclado(campo("com.exemplo.chat", "image/*"));
        assertEquals(Arrays.asList("Cachorros", "Gatos"), abas(teclado));
        RecyclerView pack = grade(teclado, 0);
        assertEquals(20, pack.getAdapter().getItemCount());

        // scrolled by hand to the end: the next page comes and the same grid shows it
        Apoio.esperaRelogio(() -> {
            pack.scrollBy(0, 1000);
            return pack.findViewHolderForAdapterPosition(23) != null;
        });
    }

    @Test
    public void teclado_favoritosAoLadoDePackProprioDeId0_naoRecebemOsMemesDoPack() throws Exception {
        PacksDAO.getInstance(app).save(new Packs(0, "Meus", "1", "")); // own packs draw their id from 0..999999
        MemesDAO memes = MemesDAO.getInstance(app);
        memes.save(new Memes(MEMES + "121.jpg", "0", 121, 5, 3, 3, 0, 0));
        memes.setFavorito(121, 3, 1);
        // Memes 201 and 202 belong to own pack 0. Meme 121 belongs to pack 3, which has no pack
        // row and so no tab. The favourites tab must show just 121, while Meus shows its two.
        memes.save(new Memes(MEMES + "201.jpg", "1", 201, 0, 0, 0, 0, 0));
        memes.save(new Memes(MEMES + "202.jpg", "1", 202, 0, 0, 0, 0, 0));
        ViewGroup teclado = abreTeclado(campo("com.exemplo.chat", "image/*"));
        assertEquals(Arrays.asList("Favoritos", "Meus"), abas(teclado));
        assertEquals(2, grade(teclado, 1).getAdapter().getItemCount());
        assertEquals(1, grade(teclado, 0).getAdapter().getItemCount());
    }

    @Test
    public void teclado_campoSemImagensOuDoFacebook_avisaQueNaoEnvia() throws Exception {
        salvaColecao();
        // A field with no MIME types gets the refusal toast on tapping the favourite. So does a
        // com.facebook.orca field that does accept images. The half-second run afterwards confirms
        // that nothing was committed.
        ViewGroup teclado = abreTeclado(campo("com.exemplo.notas"));
        celula(grade(teclado, 1), 0).findViewById(R.id.picture).performClick();
        assertEquals("Este aplicativo não é compatível com o teclado de memes ou com o meme escolhido.", ShadowToast.getTextOfLatestToast());

        ShadowToast.reset();
        teclado = abreTeclado(campo("com.facebook.orca", "image/*"));
        celula(grade(teclado, 1), 0).findViewById(R.id.picture).performClick();
        assertEquals("Este aplicativo não é compatível com o teclado de memes ou com o meme escolhido.", ShadowToast.getTextOfLatestToast());
        Apoio.roda(500);
        assertTrue(enviados.isEmpty());
    }

    @Test
    public void teclado_semPacks_ofereceAbrirOApp() throws Exception {
        ViewGroup teclado = abreTeclado(campo("com.exemplo.chat", "image/*"));
        // With no packs, favourites or recents, the keyboard shows a single page titled Adicione
        // packs de memes!.
        assertEquals("Adicione packs de memes!", abas(teclado).get(0));
        ViewPager pager = teclado.findViewById(R.id.pager);
        assertEquals(1, pager.getAdapter().getCount());

        pager.findViewById(R.id.open_app).performClick();
        Intent aberto = shadowOf(app).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), aberto.getComponent().getClassName());
        // The open-app button starts MainActivity with FLAG_ACTIVITY_NEW_TASK, which Android
        // requires when an activity is started from a non-activity context such as this service.
        assertTrue((aberto.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
    }

    @Test
    public void teclado_semPacksComFavoritoERecente_abasRecentesEFavoritos() throws Exception {
        // This meme 122 differs from salvaColecao's only in its last argument, 1. With no
        // setFavorito call it still fills the Favoritos tab, and with no pack rows only Recentes
        // and Favoritos appear.
        MemesDAO.getInstance(app).save(new Memes(MEMES + "122.jpg", "0", 122, 4, 3, 3, 0, 1));
        RecentesDAO.getInstance(app).save(new Recentes(123, 3, false, MEMES + "123.jpg"));
        ViewGroup teclado = abreTeclado(campo("com.exemplo.chat", "image/*"));
        assertEquals(Arrays.asList("Recentes", "Favoritos"), abas(teclado));
        assertEquals(1, grade(teclado, 1).getAdapter().getItemCount());
    }
}
