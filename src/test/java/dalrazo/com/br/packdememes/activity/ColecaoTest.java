/*
 * Robolectric tests of the collection screens. Each test drives real activities and then checks
 * the DAO tables, files on disk and preferences they leave behind. setUp resets the static DAO
 * singletons before fetching fresh ones and presets tipo and atualizaBD; the update tests set
 * atualizaBD back to 0 themselves. The helpers build each activity from the intent the previous
 * screen started, asserting the target class first, and give lists a fixed 480 by 800 layout so
 * their rows exist to click.
 */
package dalrazo.com.br.packdememes.activity;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.preference.PreferenceManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.darsh.multipleimageselect.activities.AlbumSelectActivity;
import com.darsh.multipleimageselect.models.Image;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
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

import static dalrazo.com.br.packdememes.Apoio.comTexto;
import static dalrazo.com.br.packdememes.Apoio.abas;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ColecaoTest {
    private Application app;
    private SharedPreferences prefs;
    private PacksDAO packsDAO;
    private MemesDAO memesDAO;

    @Before
    public void setUp() throws Exception {
        // Must come before any getInstance call, or the DAOs would still point at the previous
        // test's database.
        Apoio.reset();
        app = RuntimeEnvironment.getApplication();
        prefs = PreferenceManager.getDefaultSharedPreferences(app);
        // atualizaBD 1 is the value the update screen stores after a finished download, as the
        // update test checks. commit writes it before any activity is built.
        prefs.edit().putString("tipo", "1").putInt("atualizaBD", 1).commit();
        packsDAO = PacksDAO.getInstance(app);
        memesDAO = MemesDAO.getInstance(app);
    }



    /**
     * Lets pending posts run, then forces an exact 480x800 measure and layout, so getChildAt
     * returns laid-out rows at known positions.
     */
    private static void desenha(View v) throws Exception {
        Apoio.roda(100);
        v.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        v.layout(0, 0, 480, 800);
    }

    private <T extends Activity> T abre(Class<T> classe, Intent intent) {
        // Fails with a clear class mismatch when the screen started a different activity than
        // expected; a null intent throws here.
        assertEquals(classe.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(classe, intent).setup().get();
    }

    private ActivityController<MainActivity> main() throws Exception {
        ActivityController<MainActivity> controle = Robolectric.buildActivity(MainActivity.class).setup();
        // After setup runs create, start and resume, 300 ms of looper time lets the work posted
        // during startup finish before the test looks at the screen.
        Apoio.roda(300);
        return controle;
    }

    private ConfiguracoesActivity configuracoesPeloMenu(ActivityController<MainActivity> controle) {
        // A RoboMenuItem with the settings id takes the same path as a tap. Pausing and stopping
        // main afterwards puts it in the background, so a later restart().resume() runs its resume
        // path again.
        controle.get().onOptionsItemSelected(new RoboMenuItem(R.id.action_settings));
        ConfiguracoesActivity conf = abre(ConfiguracoesActivity.class, shadowOf(controle.get()).getNextStartedActivity());
        controle.pause().stop();
        return conf;
    }

    private ConfiguracoesActivity configuracoes() {
        return Robolectric.buildActivity(ConfiguracoesActivity.class).setup().get();
    }

    private Intent clica(Activity activity, String texto) {
        // Clicks the view whose text matches exactly and returns the intent it started, or null if
        // it started none.
        comTexto(activity.getWindow().getDecorView(), texto).performClick();
        return shadowOf(activity).getNextStartedActivity();
    }

    private File imagem(File pasta, String nome) throws Exception {
        File arquivo = new File(pasta, nome);
        try (FileOutputStream saida = new FileOutputStream(arquivo)) {
            // Writes a real 20x20 PNG, so code that decodes or copies the picked image gets a
            // valid file.
            Bitmap.createBitmap(20, 20, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, saida);
        }
        return arquivo;
    }

    private static void toque(RecyclerView rv, int acao, float x, float y) {
        long t = SystemClock.uptimeMillis();
        MotionEvent e = MotionEvent.obtain(t, t, acao, x, y, 0);
        // Sending the events through dispatchTouchEvent lets the list's own touch handling see the
        // gesture as a finger would.
        rv.dispatchTouchEvent(e);
        e.recycle();
    }

    // arrasta a linha 0 pela alça até passar a linha 1, em passos, como o dedo
    private static void arrastaPrimeiraParaBaixo(RecyclerView rv) throws Exception {
        Apoio.roda(200);
        View linha = rv.getChildAt(0);
        View alca = linha.findViewById(R.id.handle);
        float x = alca.getLeft() + alca.getWidth() / 2f;
        // Coordinates are relative to the RecyclerView: the row's top is added to the handle's
        // offset inside the row to reach the handle's center.
        float y = linha.getTop() + alca.getTop() + alca.getHeight() / 2f;
        toque(rv, MotionEvent.ACTION_DOWN, x, y);
        // Six moves, each 0.3 row heights further down. With a 100 px row they land at y+5, 35,
        // 65, 95, 125 and 155, crossing row 1 gradually.
        for (int passo = 0; passo <= 5; passo++) {
            Apoio.roda(50);
            toque(rv, MotionEvent.ACTION_MOVE, x, y + 5 + linha.getHeight() * 0.3f * passo);
        }
        // The finger lifts 1.5 row heights below the start, past row 1.
        toque(rv, MotionEvent.ACTION_UP, x, y + linha.getHeight() * 1.5f);
        Apoio.roda(100);
    }

    @Test
    public void packProprio_criadoPeloFab_recebeImagensDaGaleriaEMostraNaAba() throws Exception {
        // Permissions are granted up front, so tapping add opens the picker directly; the next
        // test covers the permission request.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        ActivityController<MainActivity> controle = main();
        MainActivity main = controle.get();
        main.findViewById(R.id.main_fab).performClick();
        main.findViewById(R.id.layout_create_fab).performClick();
        AlertDialog nome = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        ((EditText) shadowOf(nome).getView()).setText("Meus Memes");
        nome.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Apoio.roda(300);
        // The new pack's tab follows the fixed Descobrir tab.
        assertEquals(Arrays.asList("Descobrir", "Meus Memes"), abas(main));

        comTexto(main.findViewById(R.id.tabs), "Meus Memes").performClick();
        Apoio.roda(300);
        main.findViewById(R.id.add_pack_meme).performClick();
        ShadowActivity.IntentForResult pedido = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(AlbumSelectActivity.class.getName(), pedido.intent.getComponent().getClassName());
        ArrayList<Image> escolhidas = new ArrayList<>();
        escolhidas.add(new Image(imagem(app.getCacheDir(), "foto1.png").getAbsolutePath()));
        escolhidas.add(new Image(imagem(app.getCacheDir(), "foto2.png").getAbsolutePath()));
        // The picker's result is delivered while main is paused and is followed by resume, the
        // order in which the platform delivers activity results.
        controle.pause();
        shadowOf(main).receiveResult(pedido.intent, Activity.RESULT_OK, new Intent().putParcelableArrayListExtra("images", escolhidas));
        controle.resume();
        Apoio.roda(300);

        // The pack just created is the only one stored with kind "1".
        int idPack = packsDAO.getPersonPacksIds("1")[0];
        List<Memes> memes = memesDAO.getPack(idPack, false, -1);
        assertEquals(2, memes.size());
        for (Memes m : memes) {
            // Each saved meme is copied into the files dir as meme_<id>.jpg, whatever the picked
            // file was called.
            assertTrue(new File(app.getFilesDir(), "meme_" + m.getId() + ".jpg").exists());
        }
        assertEquals("Meme adicionado!", ShadowToast.getTextOfLatestToast());
        RecyclerView grade = main.findViewById(R.id.gridview);
        assertEquals(2, grade.getAdapter().getItemCount());
    }

    @Test
    public void adicionarImagens_semPermissaoOuCancelado_naoSalvaNada() throws Exception {
        // Kind "1" makes pack 77 a user pack, like the one the FAB creates.
        packsDAO.save(new Packs(77, "Meus Memes", "1", ""));
        ActivityController<MainActivity> controle = main();
        MainActivity main = controle.get();
        main.findViewById(R.id.add_pack_meme).performClick();
        ShadowActivity.IntentForResult permissao = shadowOf(main).getNextStartedActivityForResult();
        assertEquals("android.content.pm.action.REQUEST_PERMISSIONS", permissao.intent.getAction());
        assertEquals("Precisamos ter acesso ao seu armazenamento para fazer essa operação.", ShadowToast.getTextOfLatestToast());

        // the user grants it: the system answers the request and the picker opens with no second tap
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        // onRequestPermissionsResult is called directly with both permissions granted. The picker
        // must then open without a second tap.
        main.onRequestPermissionsResult(permissao.requestCode, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE},
                new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        ShadowActivity.IntentForResult pedido = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(AlbumSelectActivity.class.getName(), pedido.intent.getComponent().getClassName());
        // A cancelled picker with a null intent must leave pack 77 empty.
        shadowOf(main).receiveResult(pedido.intent, Activity.RESULT_CANCELED, null);
        assertEquals(0, memesDAO.countPack(77));
    }

    @Test
    public void apagarPack_pelasConfiguracoes_perguntaETiraDaListaEDoBanco() throws Exception {
        packsDAO.save(new Packs(2, "Gatos", "0", ""));
        packsDAO.save(new Packs(77, "Meus Memes", "1", ""));
        memesDAO.save(new Memes("http://app-backend.example/meme/m111.jpg", "0", 111, 7, 2, 2, 0, 0));
        // Settings is built directly here; clicking its entry returns the intent that opens
        // ApagarActivity.
        ApagarActivity apagar = abre(ApagarActivity.class, clica(configuracoes(), "Apagar packs de memes"));
        RecyclerView lista = apagar.findViewById(R.id.rv);
        desenha(lista);
        // Rows follow the saved order, so Gatos is row 0.
        assertEquals("Gatos", ((TextView) lista.getChildAt(0).findViewById(R.id.titulo)).getText().toString());

        lista.getChildAt(0).findViewById(R.id.icone).performClick();
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        Apoio.roda(100);
        assertTrue(packsDAO.hasId(2));

        lista.getChildAt(0).findViewById(R.id.icone).performClick();
        AlertDialog pergunta = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertEquals("Tem certeza que deseja apagar esse Pack de Memes?", shadowOf(pergunta).getTitle().toString());
        pergunta.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The list is looked up and laid out again after the delete, before its rows are read.
        lista = apagar.findViewById(R.id.rv);
        desenha(lista);
        assertFalse(packsDAO.hasId(2));
        // Deleting a pack also removes its memes from the memes table.
        assertEquals(0, memesDAO.countPack(2));
        assertEquals(1, lista.getAdapter().getItemCount());
        assertEquals("Meus Memes", ((TextView) lista.getChildAt(0).findViewById(R.id.titulo)).getText().toString());
        // restartLayout is expected to be 1 after the delete.
        assertEquals(1, prefs.getInt("restartLayout", 0));
    }

    @Test
    public void apagarMemes_dePackProprio_tiraDoBancoDoArquivoEDosRecentes() throws Exception {
        packsDAO.save(new Packs(2, "Gatos", "0", ""));
        packsDAO.save(new Packs(77, "Meus Memes", "1", ""));
        RecentesDAO recentesDAO = RecentesDAO.getInstance(app);
        for (int id = 501; id <= 502; id++) {
            String url = Uri.fromFile(imagem(app.getFilesDir(), "meme_" + id + ".jpg")).toString();
            memesDAO.save(new Memes(url, "1", id, 0, 0, 77, 0, 0));
            recentesDAO.save(new Recentes(id, 0, true, url));
        }
        ConfiguracoesActivity conf = configuracoes();
        clica(conf, "Apagar memes de um pack seu");
        AlertDialog escolha = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        // Only pack 77 has kind "1", so the chooser lists a single entry.
        assertEquals(1, escolha.getListView().getAdapter().getCount());
        shadowOf(escolha).clickOnItem(0);
        PackActivity pack = abre(PackActivity.class, shadowOf(conf).getNextStartedActivity());
        assertEquals("Deletar Memes", pack.getSupportActionBar().getTitle().toString());
        RecyclerView grade = pack.findViewById(R.id.gridview);
        desenha(grade);
        assertEquals(2, grade.getAdapter().getItemCount());

        grade.getChildAt(0).findViewById(R.id.deleteIcon).performClick();
        desenha(grade);
        List<Memes> resto = memesDAO.getPack(77, true, -1);
        assertEquals(1, resto.size());
        // The grid order is not asserted, so the deleted id is whichever of 501 and 502 is no
        // longer in the table.
        int apagado = resto.get(0).getId() == 501 ? 502 : 501;
        assertFalse(new File(app.getFilesDir(), "meme_" + apagado + ".jpg").exists());
        assertTrue(new File(app.getFilesDir(), "meme_" + resto.get(0).getId() + ".jpg").exists());
        // One of the two recents rows remains: the deleted meme left the recents as well.
        assertEquals(1, recentesDAO.getRecentes(10).size());
        assertEquals(1, pack.<RecyclerView>findViewById(R.id.gridview).getAdapter().getItemCount());
        assertEquals(1, prefs.getInt("restartLayout", 0));
    }

    @Test
    public void ocultarMeme_apagaALampadaESomeDaAba_eAcenderMostraDeNovo() throws Exception {
        packsDAO.save(new Packs(2, "Gatos", "0", ""));
        memesDAO.save(new Memes("http://app-backend.example/meme/m111.jpg", "0", 111, 7, 2, 2, 0, 0));
        memesDAO.save(new Memes("http://app-backend.example/meme/m112.jpg", "0", 112, 44, 2, 2, 0, 0));
        ActivityController<MainActivity> controle = main();
        MainActivity main = controle.get();
        assertEquals(2, main.<RecyclerView>findViewById(R.id.gridview).getAdapter().getItemCount());
        // Opening settings through main's menu leaves main stopped, so it can be restarted later
        // to read the table again.
        ConfiguracoesActivity conf = configuracoesPeloMenu(controle);

        clica(conf, "Ocultar memes de um pack");
        shadowOf((AlertDialog) ShadowAlertDialog.getLatestDialog()).clickOnItem(0);
        PackActivity pack = abre(PackActivity.class, shadowOf(conf).getNextStartedActivity());
        // An instructions dialog opens together with the hiding screen.
        assertEquals("Instruções", shadowOf((AlertDialog) ShadowAlertDialog.getLatestDialog()).getTitle().toString());
        assertEquals("Ocultar Memes", pack.getSupportActionBar().getTitle().toString());
        RecyclerView grade = pack.findViewById(R.id.gridview);
        desenha(grade);
        View linha = grade.getChildAt(0);
        // Row 0 is meme 112, as isOculto confirms. Tapping the lit bulb hides it and shows the
        // unlit one.
        linha.findViewById(R.id.lampadaAcesa).performClick();
        assertEquals(View.VISIBLE, linha.findViewById(R.id.lampadaApagada).getVisibility());
        assertTrue(memesDAO.isOculto(112, 2));
        // getPack with false leaves hidden memes out, so one of the two remains.
        assertEquals(1, memesDAO.getPack(2, false, -1).size());

        // Restarting main makes its grid read the table again, now without the hidden meme.
        controle.restart().resume();
        Apoio.roda(300);
        assertEquals(1, main.<RecyclerView>findViewById(R.id.gridview).getAdapter().getItemCount());

        // The unlit bulb in the same row unhides the meme, bringing the count back to 2.
        linha.findViewById(R.id.lampadaApagada).performClick();
        assertEquals(2, memesDAO.getPack(2, false, -1).size());
    }

    @Test
    public void organizarPacks_arrastandoPelaAlca_mudaAOrdemDasAbas() throws Exception {
        packsDAO.save(new Packs(1, "Clássicos da Internet", "0", ""));
        packsDAO.save(new Packs(2, "Gatos", "0", ""));
        packsDAO.save(new Packs(77, "Meus Memes", "1", ""));
        ActivityController<MainActivity> controle = main();
        MainActivity main = controle.get();
        // Tabs follow save order after the fixed Descobrir tab, and the user pack is included.
        assertEquals(Arrays.asList("Descobrir", "Clássicos da Internet", "Gatos", "Meus Memes"), abas(main));
        ConfiguracoesActivity conf = configuracoesPeloMenu(controle);

        OrganizarActivity organizar = abre(OrganizarActivity.class, clica(conf, "Organizar packs de memes"));
        arrastaPrimeiraParaBaixo((RecyclerView) organizar.findViewById(R.id.rv));
        // The drag swaps the first two packs, and the new order is already saved when the gesture
        // ends.
        assertEquals(Arrays.asList("Gatos", "Clássicos da Internet", "Meus Memes"), Arrays.asList((Object[]) packsDAO.getAllPacksNames()));

        controle.restart().resume();
        Apoio.roda(300);
        // After the restart, main rebuilds its tabs in the saved order.
        assertEquals(Arrays.asList("Descobrir", "Gatos", "Clássicos da Internet", "Meus Memes"), abas(main));
    }

    @Test
    public void organizarFigurinhas_avisaEArrastaOsPacks() throws Exception {
        PackFigurinhasDAO figurinhasDAO = PackFigurinhasDAO.getInstance(app);
        figurinhasDAO.save(new PackFigurinhas(11, "Bichos", 0, ""));
        figurinhasDAO.save(new PackFigurinhas(12, "Frases", 0, ""));
        ConfiguracoesActivity conf = configuracoes();
        clica(conf, "Organizar packs de figurinhas");
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Apoio.roda(100);
        OrganizarActivity organizar = abre(OrganizarActivity.class, shadowOf(conf).getNextStartedActivity());
        arrastaPrimeiraParaBaixo((RecyclerView) organizar.findViewById(R.id.rv));
        // getPacks returns the saved order, so after the drag id 12 comes first.
        List<PackFigurinhas> ordem = figurinhasDAO.getPacks();
        assertEquals("Frases", ordem.get(0).getNome());
        assertEquals(12, ordem.get(0).getId());
        assertEquals("Bichos", ordem.get(1).getNome());
    }

    @Test
    public void atualizacao_cincoPaginas_salvaOsPacksNaPrimeiraVezOnline() throws Exception {
        // atualizaBD 0 marks the update as not done, so building AtualizacaoActivity starts the
        // download.
        prefs.edit().putInt("atualizaBD", 0).commit();
        packsDAO.save(new Packs(2, "Gatos", "0", ""));
        packsDAO.save(new Packs(77, "Meus Memes", "1", ""));
        AtualizacaoActivity atualizacao = Robolectric.buildActivity(AtualizacaoActivity.class).setup().get();
        // espera runs the looper for up to 20 s until pack 2 holds 4 memes; the user pack 77 must
        // stay empty.
        Apoio.espera(() -> memesDAO.countPack(2) == 4);
        assertEquals(1, prefs.getInt("atualizaBD", 0));
        assertEquals(0, memesDAO.countPack(77));

        ViewPager paginas = atualizacao.findViewById(R.id.container);
        // There are five intro pages; the enter button is expected to be visible on the last one.
        assertEquals(5, paginas.getAdapter().getCount());
        paginas.setCurrentItem(4);
        Apoio.roda(200);
        // The button is searched from two levels above the page's text, so the lookup finds the
        // one on this page and not another page's copy.
        View botao = ((View) comTexto(paginas, "Envio por lista!").getParent().getParent()).findViewById(R.id.entrar);
        assertEquals(View.VISIBLE, botao.getVisibility());
        botao.performClick();
        // The button stores atualizacao as "4" and finishes the activity.
        assertEquals("4", prefs.getString("atualizacao", ""));
        assertTrue(atualizacao.isFinishing());
    }

    @Test
    public void atualizacao_semInternetOuJaFeita_naoBaixaOsPacks() throws Exception {
        prefs.edit().putInt("atualizaBD", 0).commit();
        packsDAO.save(new Packs(2, "Gatos", "0", ""));
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo rede = cm.getActiveNetworkInfo();
        // Clearing the active network makes the app see no connection; the old NetworkInfo is kept
        // so it can be restored below.
        shadowOf(cm).setActiveNetworkInfo(null);
        Robolectric.buildActivity(AtualizacaoActivity.class).setup();
        // After 1.5 s pack 2 is still empty and atualizaBD is still 0.
        Apoio.roda(1500);
        assertEquals(0, memesDAO.countPack(2));
        assertEquals(0, prefs.getInt("atualizaBD", 0));

        // Second case: the network is back, but atualizaBD is already 1, so again nothing is
        // downloaded.
        prefs.edit().putInt("atualizaBD", 1).commit();
        shadowOf(cm).setActiveNetworkInfo(rede);
        Robolectric.buildActivity(AtualizacaoActivity.class).setup();
        Apoio.roda(1500);
        assertEquals(0, memesDAO.countPack(2));
    }
}
