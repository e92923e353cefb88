/*
 * Robolectric tests with native graphics for the sticker (figurinha) features: creating sticker
 * packs, adding stickers through gallery pick, shape choice, crop and confirm dialogs, hand
 * cropping, editing, enabling a pack in Gboard's index or in WhatsApp, and deleting packs or
 * stickers from settings. Every test works on pack ID, with real PNG files written into the app's
 * files directory so saved stickers can be decoded and checked pixel by pixel. Two shadows change
 * the platform for the whole class: one records the intents queued as jobs so rodaTrabalhos can
 * run StickerIndexingService by hand, the other makes MediaStore decode the real file. Their
 * static lists outlive a test, so setUp clears them. controlePack holds the current pack screen so
 * ateOCorte can recreate it when giraNoCorte is set.
 */
package dalrazo.com.br.packdememes.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.app.job.JobInfo;
import android.app.job.JobWorkItem;
import android.content.ContentProvider;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.ProviderInfo;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.preference.PreferenceManager;
import androidx.recyclerview.widget.RecyclerView;

import com.darsh.multipleimageselect.models.Image;
import com.google.firebase.appindexing.FirebaseAppIndex;
import com.google.firebase.appindexing.Indexable;
import com.yalantis.ucrop.UCrop;
import com.yalantis.ucrop.UCropActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowJobScheduler;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import dalrazo.com.br.packdememes.Apoio;
import dalrazo.com.br.packdememes.R;
import dalrazo.com.br.packdememes.classe.Figurinha;
import dalrazo.com.br.packdememes.classe.PackFigurinhas;
import dalrazo.com.br.packdememes.data.FigurinhasDAO;
import dalrazo.com.br.packdememes.data.GboardFigurinhasDAO;
import dalrazo.com.br.packdememes.data.PackFigurinhasDAO;
import dalrazo.com.br.packdememes.gboard.StickerIndexingService;
import dalrazo.com.br.packdememes.layout.CropSticker;
import dalrazo.com.br.packdememes.photoEditor.PhotoEditorActivity;

import static dalrazo.com.br.packdememes.Apoio.celula;
import static dalrazo.com.br.packdememes.Apoio.clicaMenu;
import static dalrazo.com.br.packdememes.Apoio.clicaTexto;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = {FigurinhasTest.FilaDeTrabalhos.class, FigurinhasTest.MediaStoreReal.class})
public class FigurinhasTest {
    // Fixed id of the pack built by packCom and opened by abrePack; a different id (such as 77 or
    // 999) is used where a second or unknown pack is needed.
    private static final int ID = 4242;
    private Application app;
    private PackFigurinhasDAO packDAO;
    private FigurinhasDAO figurinhasDAO;
    // Set by abrePack; ateOCorte recreates this controller to simulate a rotation while the crop
    // screen is open.
    private ActivityController<PackFigurinhasActivity> controlePack;
    // Only the round-and-free test sets this, and resets it right after ateOCorte.
    private boolean giraNoCorte;

    /** Keeps the intents StickerIndexingService.enqueueWork hands to the JobScheduler, for the test to run as the system would. */
    @Implements(className = "android.app.JobSchedulerImpl", isInAndroidSdk = false)
    public static class FilaDeTrabalhos extends ShadowJobScheduler.ShadowJobSchedulerImpl {
        /**
         * Static so the shadow instance and the test share it; it keeps intents in enqueue order
         * until rodaTrabalhos runs and clears them.
         */
        static final List<Intent> trabalhos = new ArrayList<>();

        @Implementation
        @Override
        public int enqueue(JobInfo job, JobWorkItem work) {
            // The intent is recorded before delegating, so the job is still scheduled as usual and
            // the test also gets a copy to replay.
            trabalhos.add(work.getIntent());
            return super.enqueue(job, work);
        }
    }

    /** Robolectric's MediaStore gives a blank 100x100 bitmap under native graphics; this one reads the file as Android does. */
    @Implements(MediaStore.Images.Media.class)
    public static class MediaStoreReal {
        @Implementation
        protected static Bitmap getBitmap(ContentResolver cr, Uri url) throws IOException {
            // decodeStream gives null for data it cannot decode; the stream is closed whether
            // decoding succeeds or throws.
            try (InputStream in = cr.openInputStream(url)) {
                return BitmapFactory.decodeStream(in);
            }
        }
    }

    /** WhatsApp's whitelist provider: every pack counts as added. */
    public static class WhatsAppFalso extends ContentProvider {
        @Override public boolean onCreate() { return true; }
        @Override public Cursor query(Uri uri, String[] p, String s, String[] a, String o) {
            // Answers every query, whatever its uri or selection, with one row whose result column
            // is 1.
            MatrixCursor c = new MatrixCursor(new String[]{"result"});
            c.addRow(new Object[]{1});
            return c;
        }
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues v) { return null; }
        @Override public int delete(Uri uri, String s, String[] a) { return 0; }
        @Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
    }

    @Before
    public void setUp() throws Exception {
        Apoio.reset();
        app = RuntimeEnvironment.getApplication();
        // Written with commit, not apply, so the value is on disk before any activity reads it.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("tipo", "1").commit();
        // Granting storage permissions up front means screens find them already granted instead of
        // asking.
        shadowOf(app).grantPermissions("android.permission.WRITE_EXTERNAL_STORAGE", "android.permission.READ_EXTERNAL_STORAGE");
        packDAO = PackFigurinhasDAO.getInstance(app);
        figurinhasDAO = FigurinhasDAO.getInstance(app);
        // Both lists are static and would otherwise carry jobs or index entries from a previous
        // test into this one's counts.
        FilaDeTrabalhos.trabalhos.clear();
        FirebaseAppIndex.indexados.clear();
    }

    private File imagem(String nome, int lado, int cor) throws Exception {
        // The file gets PNG data whatever extension its name has; BitmapFactory decodes by
        // content, so ".webp" names still load. A side of 0 would make createBitmap throw, which
        // is why packCom(0, 0, ...) is only used with n = 0.
        Bitmap b = Bitmap.createBitmap(lado, lado, Bitmap.Config.ARGB_8888);
        b.eraseColor(cor);
        File f = new File(app.getFilesDir(), nome);
        try (FileOutputStream out = new FileOutputStream(f)) {
            b.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return f;
    }

    /** A sticker pack with n stickers of the given side; the first one is the icon when comIcone. */
    private void packCom(int n, int lado, boolean comIcone) throws Exception {
        // Stickers are numbered from 1, and sticker i is tinted green 200 + i, e.g. 201 for the
        // first and 230 for the 30th, so each file differs. With comIcone the pack's icon points
        // to sticker 1 but gets its own separate 96px file.
        packDAO.save(new PackFigurinhas(ID, "Meu Pack", -1, ""));
        for (int i = 1; i <= n; i++)
            figurinhasDAO.save(new Figurinha(ID, i, imagem("fig" + i + ".webp", lado, Color.rgb(0, 200 + i, 0)).getPath()));
        if (comIcone)
            packDAO.setIcone(ID, 1, imagem("icone.png", 96, Color.GREEN).getPath(), true);
    }

    /** What another app reads at a content address of this app. */
    private byte[] le(String endereco) throws Exception {
        // Opens the address through the ContentResolver, so the bytes come from the app's
        // provider, not from reading the file path directly.
        try (InputStream in = app.getContentResolver().openInputStream(Uri.parse(endereco))) {
            return in.readAllBytes();
        }
    }

    private static byte[] arquivo(String caminho) throws Exception {
        return Files.readAllBytes(new File(caminho).toPath());
    }

    private PackFigurinhasActivity abrePack() {
        // The extras id and nome are the same ones the main screen is checked to send when it
        // opens a new pack.
        Intent i = new Intent(app, PackFigurinhasActivity.class).putExtra("id", ID).putExtra("nome", "Meu Pack");
        controlePack = Robolectric.buildActivity(PackFigurinhasActivity.class, i).setup();
        return controlePack.get();
    }

    private static AlertDialog dialogo() {
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    private static String titulo() {
        return shadowOf(dialogo()).getTitle().toString();
    }

    private static void botao(int qual) {
        // Idling the main looper after the click lets work the dialog's handler posts run before
        // the next assertion.
        dialogo().getButton(qual).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }



    /** FAB > "Sim" > picker returns a 400px blue image > shape > crop screen "Cortar" > back in the pack. */
    private File ateOCorte(PackFigurinhasActivity a, int forma) throws Exception {
        // Request code 2000 identifies the gallery pick; the result is delivered as an "images"
        // list with one 400px blue PNG.
        ShadowActivity sa = shadowOf(a);
        a.findViewById(R.id.sticker_fab).performClick();
        botao(DialogInterface.BUTTON_POSITIVE);
        ShadowActivity.IntentForResult galeria = sa.getNextStartedActivityForResult();
        assertEquals(2000, galeria.requestCode);
        ArrayList<Image> escolhidas = new ArrayList<>();
        escolhidas.add(new Image(imagem("galeria.png", 400, Color.BLUE).getPath()));
        sa.receiveResult(galeria.intent, Activity.RESULT_OK, new Intent().putParcelableArrayListExtra("images", escolhidas));

        // Shape items are chosen by index: tests use 0 for square, 1 for round and 2 for the free
        // shape, which opens CortarStickerActivity instead of finishing here.
        assertEquals("Selecione a forma da figurinha:", titulo());
        shadowOf(dialogo()).clickOnItem(forma);
        // The crop intent is started asynchronously after the shape click, so the test polls until
        // it appears.
        Apoio.espera(() -> sa.peekNextStartedActivityForResult() != null);
        Intent corte = sa.getNextStartedActivityForResult().intent;
        UCropActivity ucrop = Robolectric.buildActivity(UCropActivity.class, corte).setup().get();
        // The crop layout is the first child of the content view; its last child is clicked as the
        // crop confirm control.
        ViewGroup tela = (ViewGroup) ((ViewGroup) ucrop.findViewById(android.R.id.content)).getChildAt(0);
        tela.getChildAt(tela.getChildCount() - 1).performClick();
        if (giraNoCorte) // the device turns while the crop screen is open: the rebuilt pack screen gets the result
            controlePack.recreate().get().onActivityResult(UCrop.REQUEST_CROP, shadowOf(ucrop).getResultCode(), shadowOf(ucrop).getResultIntent());
        else
            sa.receiveResult(corte, shadowOf(ucrop).getResultCode(), shadowOf(ucrop).getResultIntent());
        // Gives back the cropped file uCrop wrote, so callers can check whether it is kept or
        // deleted.
        return new File(UCrop.getOutput(shadowOf(ucrop).getResultIntent()).getPath());
    }

    private static boolean perto(int p, int cor) {
        // Mostly opaque (alpha above 200) and every channel within 39 of the target; e.g. pixel
        // (0, 16, 240) matches BLUE (0, 0, 255) since 16 and 15 are both below 40.
        return Color.alpha(p) > 200 && Math.abs(Color.red(p) - Color.red(cor)) < 40
                && Math.abs(Color.green(p) - Color.green(cor)) < 40 && Math.abs(Color.blue(p) - Color.blue(cor)) < 40;
    }

    private static boolean temCor(Bitmap b, int cor) {
        // Checks every second row and column, a quarter of the pixels: 65,536 of them for a
        // 512x512 sticker.
        for (int y = 0; y < b.getHeight(); y += 2)
            for (int x = 0; x < b.getWidth(); x += 2)
                if (perto(b.getPixel(x, y), cor)) return true;
        return false;
    }

    @Test
    public void criarPackDeFigurinhas_peloFabDaTelaPrincipal_salvaEAbreOPack() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.main_fab).performClick();
        main.findViewById(R.id.layout_create_sticker_fab).performClick();

        assertEquals("Criar Pack de Figurinhas", titulo());
        ((EditText) shadowOf(dialogo()).getView()).setText("  Minhas Figurinhas ");
        botao(DialogInterface.BUTTON_POSITIVE);

        List<PackFigurinhas> packs = packDAO.getPacks();
        assertEquals(1, packs.size());
        assertEquals("Minhas Figurinhas", packs.get(0).getNome());
        // Saving also opens the pack screen with the saved pack's id and trimmed name.
        Intent aberto = shadowOf(main).getNextStartedActivity();
        assertEquals(PackFigurinhasActivity.class.getName(), aberto.getComponent().getClassName());
        assertEquals(packs.get(0).getId(), aberto.getIntExtra("id", 0));
        assertEquals("Minhas Figurinhas", aberto.getStringExtra("nome"));
    }

    @Test
    public void criarPackDeFigurinhas_nomeVazioNaoSalva_eNoMaximo10Packs() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.layout_create_sticker_fab).performClick();
        ((EditText) shadowOf(dialogo()).getView()).setText("   ");
        botao(DialogInterface.BUTTON_POSITIVE);
        assertEquals("Digite o nome do pack!", ShadowToast.getTextOfLatestToast());
        assertEquals(0, packDAO.getQuantidade());

        // Ten packs saved directly reach the limit, so the next create click shows the limit
        // dialog and neither saves an eleventh nor opens a screen.
        for (int i = 1; i <= 10; i++) packDAO.save(new PackFigurinhas(i, "Pack " + i, -1, ""));
        main.findViewById(R.id.layout_create_sticker_fab).performClick();
        assertEquals("Limite atingido!", titulo());
        botao(DialogInterface.BUTTON_NEUTRAL);
        assertEquals(10, packDAO.getQuantidade());
        assertNull(shadowOf(main).getNextStartedActivity());
    }

    @Test
    public void telaPrincipal_packComArquivoDaFigurinhaSumido_mostraOCartao() throws Exception {
        packCom(1, 512, false);
        // Deleting the sticker's file leaves the database row; the main grid must still list the
        // pack's card by name.
        new File(figurinhasDAO.getFigurinha(1)).delete();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Apoio.roda(300);
        View cartao = celula(main.findViewById(R.id.rvFigurinhas), 0);
        assertEquals("Meu Pack", ((TextView) cartao.findViewById(R.id.title)).getText().toString());
    }

    @Test
    public void adicionarFigurinha_quadrada_salvaNoPack_eToqueDefineOIcone() throws Exception {
        packCom(0, 0, false);
        PackFigurinhasActivity a = abrePack();
        // An empty pack shows the empty-state view until the first sticker is saved.
        assertEquals(View.VISIBLE, a.findViewById(R.id.sem_figurinhas).getVisibility());

        // Square shape: the 400px blue pick comes back cropped, is confirmed, and declining the
        // editor saves it straight into the pack on a background path, hence the wait on the
        // count.
        ateOCorte(a, 0);
        assertEquals("Deseja cortar desse jeito?", titulo());
        botao(DialogInterface.BUTTON_POSITIVE);
        assertEquals("Deseja editar a figurinha?", titulo());
        botao(DialogInterface.BUTTON_NEGATIVE);
        Apoio.espera(() -> figurinhasDAO.getQuantidade(ID) == 1);

        assertEquals("Figurinha adicionada!", ShadowToast.getTextOfLatestToast());
        // Each saved sticker increments this counter, here from 0 to 1.
        assertEquals(1, PreferenceManager.getDefaultSharedPreferences(app).getInt("qtdSalvosFigurinhas", 0));
        Figurinha salva = figurinhasDAO.getFigurinhas(ID).get(0);
        Bitmap sticker = BitmapFactory.decodeFile(salva.getFigurinha());
        // The saved sticker is scaled to 512x512 from the 400px pick, and its center stays blue.
        assertEquals(512, sticker.getWidth());
        assertEquals(512, sticker.getHeight());
        assertTrue(perto(sticker.getPixel(256, 256), Color.BLUE));
        RecyclerView grid = a.findViewById(R.id.gridview);
        assertEquals(View.VISIBLE, grid.getVisibility());
        assertEquals(1, grid.getAdapter().getItemCount());

        // Tapping a sticker's picture makes it the pack's icon; the icon file is written
        // asynchronously, so the test waits until it exists, is non-empty and decodes, then
        // expects it 96px wide.
        celula(grid, 0).findViewById(R.id.picture).performClick();
        assertEquals("Ícone alterado", ShadowToast.getTextOfLatestToast());
        assertEquals(salva.getIdFigurinha(), packDAO.getIcone(ID));
        File icone = new File(packDAO.getIconePath(ID));
        Apoio.espera(() -> icone.length() > 0 && BitmapFactory.decodeFile(icone.getPath()) != null);
        assertEquals(96, BitmapFactory.decodeFile(icone.getPath()).getWidth());
    }

    @Test
    public void adicionarFigurinha_formaRedondaELivre_eDesistirApagaOArquivo() throws Exception {
        packCom(1, 512, false);
        PackFigurinhasActivity a = abrePack();

        // With giraNoCorte the crop result reaches a recreated pack screen, so a is refreshed to
        // that new instance afterwards.
        giraNoCorte = true;
        File recortada = ateOCorte(a, 1);
        giraNoCorte = false;
        a = controlePack.get();
        Apoio.espera(() -> dialogo().isShowing() && "Deseja cortar desse jeito?".equals(titulo()));
        // Round shape: the preview's corner at (20, 20) is fully transparent while its center is
        // blue.
        Bitmap previa = ((BitmapDrawable) ((ImageView) shadowOf(dialogo()).getView().findViewById(R.id.dialog_imageview)).getDrawable()).getBitmap();
        assertEquals(0, Color.alpha(previa.getPixel(20, 20)));
        assertTrue(perto(previa.getPixel(256, 256), Color.BLUE));
        // Declining the crop deletes the cropped file and leaves the pack at the one sticker
        // packCom made.
        botao(DialogInterface.BUTTON_NEGATIVE);
        assertFalse(recortada.exists());
        assertEquals(1, figurinhasDAO.getQuantidade(ID));

        // Free shape hands off to CortarStickerActivity with the pack id and the path of an
        // existing picked file.
        ateOCorte(a, 2);
        Intent cortar = shadowOf(a).getNextStartedActivity();
        assertEquals(CortarStickerActivity.class.getName(), cortar.getComponent().getClassName());
        assertEquals(ID, cortar.getIntExtra("idPackSended", 0));
        assertTrue(new File(cortar.getStringExtra("selected")).exists());
    }

    @Test
    public void adicionarFigurinha_packCheio_eAnuncioPremiadoNuncaChega() throws Exception {
        // Thirty 16px stickers fill the pack: confirming the FAB dialog shows the full-pack title
        // and no gallery pick is started.
        packCom(30, 16, false);
        PackFigurinhasActivity a = abrePack();
        a.findViewById(R.id.sticker_fab).performClick();
        botao(DialogInterface.BUTTON_POSITIVE);
        assertEquals("Pack de Figurinhas cheio!", titulo());
        assertNull(shadowOf(a).getNextStartedActivityForResult());

        // With the counter at 10 and one sticker removed to make room, the "Espere um pouco!"
        // dialog must not appear and the counter must stay at 10.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putInt("qtdSalvosFigurinhas", 10).commit();
        figurinhasDAO.delete(figurinhasDAO.getFigurinhas(ID).get(0));
        PackFigurinhasActivity b = abrePack();
        Apoio.roda(200);
        b.findViewById(R.id.sticker_fab).performClick();
        botao(DialogInterface.BUTTON_POSITIVE);
        for (Dialog d : ShadowDialog.getShownDialogs())
            assertNotEquals("Espere um pouco!", String.valueOf(shadowOf((AlertDialog) d).getTitle()));
        assertEquals(10, PreferenceManager.getDefaultSharedPreferences(app).getInt("qtdSalvosFigurinhas", 0));
    }

    @Test
    public void editarFigurinha_textoComEmojiEDesenho_salvaNoPack() throws Exception {
        packCom(0, 0, false);
        PackFigurinhasActivity pack = abrePack();
        ateOCorte(pack, 0);
        // First positive confirms the crop, second accepts editing, which opens
        // PhotoEditorActivity.
        botao(DialogInterface.BUTTON_POSITIVE);
        botao(DialogInterface.BUTTON_POSITIVE);
        Intent editar = shadowOf(pack).getNextStartedActivity();
        assertEquals(PhotoEditorActivity.class.getName(), editar.getComponent().getClassName());

        PhotoEditorActivity a = Robolectric.buildActivity(PhotoEditorActivity.class, editar).setup().get();
        a.findViewById(R.id.texto).performClick();
        ((EditText) shadowOf(dialogo()).getView()).setText("Oi \uD83D\uDE00");
        botao(DialogInterface.BUTTON_POSITIVE);
        a.findViewById(R.id.cor).performClick();
        shadowOf(dialogo()).clickOnItem(2);
        a.findViewById(R.id.desenhar).performClick();
        View editor = ((ViewGroup) a.findViewById(R.id.editor)).getChildAt(0);
        long t = SystemClock.uptimeMillis();
        // One horizontal stroke from (40, 60) to (200, 60): a down event, 16 moves in steps of 10,
        // and an up event.
        editor.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 40, 60, 0));
        for (int x = 50; x <= 200; x += 10)
            editor.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, x, 60, 0));
        editor.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 200, 60, 0));

        // The menu item with id 1 saves; the editor finishes and the sticker is written in the
        // background.
        a.onOptionsItemSelected(new org.robolectric.fakes.RoboMenuItem(1));
        Apoio.espera(() -> figurinhasDAO.getQuantidade(ID) == 1);
        assertTrue(a.isFinishing());
        Bitmap salva = BitmapFactory.decodeFile(figurinhasDAO.getFigurinhas(ID).get(0).getFigurinha());
        assertEquals(512, salva.getWidth());
        // The saved 512px sticker must contain pixels near red and near white, found by the
        // sampled scan in temCor.
        assertTrue(temCor(salva, Color.RED));
        assertTrue(temCor(salva, Color.WHITE));
    }

    private static void desenha(View v, float[][] pontos) {
        long t = SystemClock.uptimeMillis();
        for (int i = 0; i < pontos.length; i++) {
            // First point is a press, last is a release, all others are moves; with a single point
            // only the press is sent, since index 0 is checked first.
            int acao = i == 0 ? MotionEvent.ACTION_DOWN : i == pontos.length - 1 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            v.dispatchTouchEvent(MotionEvent.obtain(t, t, acao, pontos[i][0], pontos[i][1], 0));
        }
    }

    private ActivityController<CortarStickerActivity> abreCorteAMao() throws Exception {
        packCom(0, 0, false);
        PackFigurinhasActivity pack = abrePack();
        ateOCorte(pack, 2);
        // Goes through the free shape so the hand-crop screen gets the intent the pack screen
        // really started.
        return Robolectric.buildActivity(CortarStickerActivity.class, shadowOf(pack).getNextStartedActivity()).setup();
    }

    private static float[][] circulo(float cx, float cy, float raio) {
        // Sixteen points 22.5 degrees apart around the center; the last is at 337.5 degrees, so
        // the outline is not closed by a repeated first point.
        float[][] pontos = new float[16][];
        for (int i = 0; i < 16; i++)
            pontos[i] = new float[]{cx + raio * (float) Math.cos(i * Math.PI / 8), cy + raio * (float) Math.sin(i * Math.PI / 8)};
        return pontos;
    }

    @Test
    public void cortarAMao_contornaVisualizaCortaESalva() throws Exception {
        ActivityController<CortarStickerActivity> controle = abreCorteAMao();
        // Stopping and restarting must not finish the screen, and recreating it must keep exactly
        // one crop fragment tagged "sticker".
        controle.pause().stop().restart().start().resume(); // leaving and coming back keeps the screen
        assertFalse(controle.get().isFinishing());
        CortarStickerActivity a = controle.recreate().get(); // so does turning the device, with one crop view
        assertEquals(1, a.getSupportFragmentManager().getFragments().size());
        View tela = a.getSupportFragmentManager().findFragmentByTag("sticker").getView();
        // A circle of radius 60 around the view's center is drawn, then confirmed, and declining
        // the editor saves the result.
        desenha(tela, circulo(tela.getWidth() / 2f, tela.getHeight() / 2f, 60));

        assertEquals("Deseja cortar desse jeito?", titulo());
        botao(DialogInterface.BUTTON_POSITIVE);
        Apoio.espera(() -> "Deseja editar a figurinha?".equals(titulo()) && dialogo().isShowing());
        botao(DialogInterface.BUTTON_NEGATIVE);
        Apoio.espera(() -> figurinhasDAO.getQuantidade(ID) == 1);

        assertTrue(a.isFinishing());
        String arquivo = figurinhasDAO.getFigurinhas(ID).get(0).getFigurinha();
        assertTrue(new File(arquivo).exists());
        Bitmap salva = BitmapFactory.decodeFile(arquivo);
        assertEquals(512, salva.getWidth());
        // Outside the drawn outline the saved 512px sticker is transparent, e.g. at (2, 2), while
        // its center keeps the blue of the pick.
        assertEquals(0, Color.alpha(salva.getPixel(2, 2)));
        assertTrue(perto(salva.getPixel(256, 256), Color.BLUE));
    }

    @Test
    public void cortarAMao_areaPequenaAvisa_refazerLimpa_eVoltarDoEditorSemSalvarApagaOArquivo() throws Exception {
        ActivityController<CortarStickerActivity> controle = abreCorteAMao();
        CortarStickerActivity a = controle.get();
        View tela = a.getSupportFragmentManager().findFragmentByTag("sticker").getView();
        float[][] linha = new float[14][];
        // Fourteen points on x = 100 from y = 50 to 180 enclose no area, so the screen shows the
        // too-small toast instead of the confirm dialog.
        for (int i = 0; i < 14; i++) linha[i] = new float[]{100, 50 + 10 * i};
        desenha(tela, linha);
        assertEquals("Área muito pequena, tente novamente!", ShadowToast.getTextOfLatestToast());

        desenha(tela, circulo(150, 150, 50));
        // Declining the crop confirm clears CropSticker.points, so the next outline starts empty.
        botao(DialogInterface.BUTTON_NEGATIVE);
        assertTrue(CropSticker.points.isEmpty());

        desenha(tela, circulo(150, 150, 50));
        botao(DialogInterface.BUTTON_POSITIVE);
        Apoio.espera(() -> "Deseja editar a figurinha?".equals(titulo()) && dialogo().isShowing());
        botao(DialogInterface.BUTTON_POSITIVE);
        String foto = a.getIntent().getStringExtra("selected");
        Intent editar = shadowOf(a).getNextStartedActivity();
        assertEquals(PhotoEditorActivity.class.getName(), editar.getComponent().getClassName());
        // Accepting the editor passes the picked file path and pack id to PhotoEditorActivity.
        assertEquals(foto, editar.getStringExtra("selectedImagePath"));
        assertEquals(ID, editar.getIntExtra("idPack", 0));

        // When the screen comes back from the editor it is already finishing; the manual finish
        // below then lets its cleanup delete the picked file, with nothing saved to the pack.
        controle.pause().resume();
        assertTrue(a.isFinishing());
        a.finish(); // Robolectric's onBackPressed skips the activity's own finish(), which Android then calls
        assertFalse(new File(foto).exists());
        assertEquals(0, figurinhasDAO.getQuantidade(ID));
    }

    @Test
    public void gboard_ativaEDesativaOPackNoIndice() throws Exception {
        packCom(2, 512, true);
        PackFigurinhasActivity a = abrePack();
        // Item 0 of the enable dialog is the Gboard option; enabling records the pack and changes
        // the menu item's title.
        clicaMenu(a, R.id.ativar);
        assertEquals("Ativar no GBoard", shadowOf(dialogo()).getItems()[0].toString());
        shadowOf(dialogo()).clickOnItem(0);

        assertTrue(GboardFigurinhasDAO.getInstance(app).hasPack(ID));
        assertEquals("Ativar/Desativar", ((Toolbar) a.findViewById(R.id.toolbar)).getMenu().findItem(R.id.ativar).getTitle().toString());
        // The index is filled only when the recorded jobs are run: one entry for the pack plus one
        // per sticker, 3 for two stickers.
        rodaTrabalhos();
        assertTrue(FirebaseAppIndex.indexados.containsKey("pdmstickers://sticker/pack/packDeMemes" + ID));
        assertTrue(FirebaseAppIndex.indexados.containsKey("pdmstickers://sticker/pack" + ID + "fig2"));
        assertEquals(3, FirebaseAppIndex.indexados.size());
        assertEquals("Pack de Figurinhas adicionado ao GBoard", ShadowToast.getTextOfLatestToast());
        // Gboard opens every indexed image through the app (the pack's image is its icon, sticker 1)
        for (Indexable item : FirebaseAppIndex.indexados.values()) {
            // Sticker 2's entry maps to its own file; the pack entry and sticker 1's entry both
            // map to sticker 1, which is the icon.
            int fig = item.url.endsWith("fig2") ? 2 : 1;
            assertArrayEquals(arquivo(figurinhasDAO.getFigurinha(fig)), le((String) item.valores.get("image")));
        }

        // The same menu then offers disabling; after its jobs run the pack is gone from the DAO
        // and the index is empty.
        clicaMenu(a, R.id.ativar);
        assertEquals("Desativar no GBoard", shadowOf(dialogo()).getItems()[0].toString());
        shadowOf(dialogo()).clickOnItem(0);
        rodaTrabalhos();
        assertFalse(GboardFigurinhasDAO.getInstance(app).hasPack(ID));
        assertTrue(FirebaseAppIndex.indexados.isEmpty());
        assertEquals("Pack de Figurinhas removido do GBoard", ShadowToast.getTextOfLatestToast());
    }

    private void rodaTrabalhos() throws Exception {
        // onHandleWork is not public, so it is called by reflection, once per recorded intent in
        // enqueue order; idling afterwards lets the service's toast show.
        StickerIndexingService servico = Robolectric.buildService(StickerIndexingService.class).create().get();
        for (Intent trabalho : FilaDeTrabalhos.trabalhos)
            ReflectionHelpers.callInstanceMethod(servico, "onHandleWork", ReflectionHelpers.ClassParameter.from(Intent.class, trabalho));
        FilaDeTrabalhos.trabalhos.clear();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void gboard_packVazioOuSemIconeNaoAtiva() throws Exception {
        packCom(0, 0, false);
        PackFigurinhasActivity a = abrePack();
        clicaMenu(a, R.id.ativar);
        // An empty pack gets the empty-pack dialog; with one sticker but no icon it gets the
        // choose-icon dialog, and in neither case is the pack stored or a job queued.
        shadowOf(dialogo()).clickOnItem(0);
        assertEquals("O pack está vazio!", titulo());

        figurinhasDAO.save(new Figurinha(ID, 1, imagem("fig1.webp", 512, Color.GREEN).getPath()));
        clicaMenu(a, R.id.ativar);
        shadowOf(dialogo()).clickOnItem(0);
        assertEquals("Escolha um ícone!", titulo());
        assertFalse(GboardFigurinhasDAO.getInstance(app).hasPack(ID));
        assertTrue(FilaDeTrabalhos.trabalhos.isEmpty());
    }

    /** Overwrites a sticker file with a w x h opaque picture. */
    private static void retangulo(String arquivo, int w, int h) throws Exception {
        Bitmap b = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        b.eraseColor(Color.GREEN);
        try (FileOutputStream out = new FileOutputStream(arquivo)) {
            b.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    /** Transparent pixels before and after the picture, down the middle column (or along the middle row). */
    private static int[] margens(Bitmap b, boolean naVertical) {
        // Counts pixels with alpha below 128 from each end along column 256, or row 256, of a
        // 512px sticker. For a 200x100 picture fitted into 512x512 by scaling, the result is
        // 512x256 with 128 transparent rows above and below.
        int antes = 0, depois = 0;
        while (Color.alpha(naVertical ? b.getPixel(256, antes) : b.getPixel(antes, 256)) < 128) antes++;
        while (Color.alpha(naVertical ? b.getPixel(256, 511 - depois) : b.getPixel(511 - depois, 256)) < 128) depois++;
        return new int[]{antes, depois};
    }

    @Test
    public void whatsApp_ajustaAsFigurinhasPara512EEntregaOPack() throws Exception {
        packCom(3, 300, true);
        // Stickers 1 and 2 become non-square (wide and tall) so the resize to 512 must pad them;
        // sticker 3 stays 300px square.
        retangulo(figurinhasDAO.getFigurinha(1), 200, 100);
        retangulo(figurinhasDAO.getFigurinha(2), 100, 200);
        PackFigurinhasActivity a = abrePack();
        clicaMenu(a, R.id.ativar);
        assertEquals("Ativar no WhatsApp", shadowOf(dialogo()).getItems()[1].toString());
        // Item 1 is the WhatsApp option; preparing the pack runs asynchronously, so the test waits
        // for the started intent.
        shadowOf(dialogo()).clickOnItem(1);

        Apoio.espera(() -> shadowOf(a).peekNextStartedActivityForResult() != null);
        ShadowActivity.IntentForResult wpp = shadowOf(a).getNextStartedActivityForResult();
        // Request code 200, the enable action, and extras carrying the pack id as a string, its
        // name and the app's package name as provider authority.
        assertEquals(200, wpp.requestCode);
        assertEquals("com.whatsapp.intent.action.ENABLE_STICKER_PACK", wpp.intent.getAction());
        assertEquals(String.valueOf(ID), wpp.intent.getStringExtra("sticker_pack_id"));
        assertEquals("Meu Pack", wpp.intent.getStringExtra("sticker_pack_name"));
        assertEquals(app.getPackageName(), wpp.intent.getStringExtra("sticker_pack_authority"));
        // Every sticker file in the pack is rewritten in place at 512x512 before the intent is
        // sent.
        for (Figurinha f : figurinhasDAO.getFigurinhas(ID)) {
            Bitmap b = BitmapFactory.decodeFile(f.getFigurinha());
            assertEquals(512, b.getWidth());
            assertEquals(512, b.getHeight());
        }

        // WhatsApp reads the pack at the authority it was given
        String wppProvedor = "content://" + wpp.intent.getStringExtra("sticker_pack_authority");
        ContentResolver cr = app.getContentResolver();
        try (Cursor pack = cr.query(Uri.parse(wppProvedor + "/metadata/" + ID), null, null, null, null)) {
            assertTrue(pack.moveToFirst());
            assertEquals("Meu Pack", pack.getString(pack.getColumnIndexOrThrow("sticker_pack_name")));
            // The metadata row reports data version "1", and its tray icon file name read back
            // through the provider gives the icon's exact bytes.
            assertEquals("1", pack.getString(pack.getColumnIndexOrThrow("image_data_version")));
            String bandeja = pack.getString(pack.getColumnIndexOrThrow("sticker_pack_icon"));
            assertArrayEquals(arquivo(packDAO.getIconePath(ID)), le(wppProvedor + "/stickers_asset/" + ID + "/" + bandeja));
        }
        // The reloadFigurinhas preference must be 0 after the pack is served.
        assertEquals(0, PreferenceManager.getDefaultSharedPreferences(app).getInt("reloadFigurinhas", -1));
        try (Cursor stickers = cr.query(Uri.parse(wppProvedor + "/stickers/" + ID), null, null, null, null)) {
            // Three sticker rows come back; the third one's file name resolves to sticker 3's
            // bytes. An unknown pack id such as 999 gives an empty cursor instead of an error.
            assertEquals(3, stickers.getCount());
            stickers.moveToPosition(2);
            String nome = stickers.getString(stickers.getColumnIndexOrThrow("sticker_file_name"));
            assertArrayEquals(arquivo(figurinhasDAO.getFigurinha(3)), le(wppProvedor + "/stickers_asset/" + ID + "/" + nome));
        }
        try (Cursor nenhum = cr.query(Uri.parse(wppProvedor + "/metadata/999"), null, null, null, null)) {
            assertEquals(0, nenhum.getCount());
        }
        int[] largo = margens(BitmapFactory.decodeFile(figurinhasDAO.getFigurinha(1)), true);
        int[] alto = margens(BitmapFactory.decodeFile(figurinhasDAO.getFigurinha(2)), false);
        // Padding is centered: each side must be over 100 pixels, and the two sides may differ by
        // at most 2.
        assertTrue(largo[0] > 100 && Math.abs(largo[0] - largo[1]) <= 2);
        assertTrue(alto[0] > 100 && Math.abs(alto[0] - alto[1]) <= 2);
    }

    @Test
    public void whatsApp_figurinhaSemArquivo_ajustaAsOutrasEEntregaOPack() throws Exception {
        packCom(3, 300, true);
        // With sticker 2's file gone, the pack is still handed over and sticker 3 is still resized
        // to 512.
        new File(figurinhasDAO.getFigurinha(2)).delete();
        PackFigurinhasActivity a = abrePack();
        clicaMenu(a, R.id.ativar);
        shadowOf(dialogo()).clickOnItem(1);
        Apoio.espera(() -> shadowOf(a).peekNextStartedActivityForResult() != null);
        assertEquals(512, BitmapFactory.decodeFile(figurinhasDAO.getFigurinha(3)).getWidth());
    }

    @Test
    public void whatsApp_menosDe3FigurinhasOuSemIconeNaoEntrega() throws Exception {
        packCom(2, 512, true);
        PackFigurinhasActivity a = abrePack();
        clicaMenu(a, R.id.ativar);
        // Two stickers are too few; after a third is added and the icon cleared, the choose-icon
        // dialog appears and no intent is started even after waiting.
        shadowOf(dialogo()).clickOnItem(1);
        assertEquals("Adicione mais figurinhas!", titulo());

        figurinhasDAO.save(new Figurinha(ID, 3, imagem("fig3.webp", 512, Color.GREEN).getPath()));
        packDAO.setIcone(ID, -1, "", false);
        clicaMenu(a, R.id.ativar);
        shadowOf(dialogo()).clickOnItem(1);
        assertEquals("Escolha um ícone!", titulo());
        Apoio.roda(200);
        assertNull(shadowOf(a).getNextStartedActivityForResult());
    }

    private ConfiguracoesActivity configuracoes() {
        return Robolectric.buildActivity(ConfiguracoesActivity.class).setup().get();
    }


    @Test
    public void configuracoes_apagarPackDeFigurinhas_eApagarFigurinhaIcone() throws Exception {
        packCom(2, 512, true);
        // A second pack, id 77, gives the delete screens two rows; item and row 0 are expected to
        // be pack ID.
        packDAO.save(new PackFigurinhas(77, "Outro", -1, ""));
        ConfiguracoesActivity conf = configuracoes();

        clicaTexto(conf, "Apagar figurinhas de um pack");
        shadowOf(dialogo()).clickOnItem(0);
        Intent i = shadowOf(conf).getNextStartedActivity();
        ApagarStickersActivity apagarFig = Robolectric.buildActivity(ApagarStickersActivity.class, i).setup().get();
        RecyclerView grid = apagarFig.findViewById(R.id.gridview);
        String icone = packDAO.getIconePath(ID), primeira = figurinhasDAO.getFigurinha(1);
        // Deleting sticker 1, which is also the icon, removes its file and the icon file and
        // resets the icon to -1 with an empty path.
        celula(grid, 0).findViewById(R.id.deleteIcon).performClick();
        assertEquals(1, grid.getAdapter().getItemCount());
        assertEquals(1, figurinhasDAO.getQuantidade(ID));
        assertFalse(new File(primeira).exists());
        assertFalse(new File(icone).exists());
        assertEquals(-1, packDAO.getIcone(ID));
        assertEquals("", packDAO.getIconePath(ID));

        clicaTexto(conf, "Apagar packs de figurinhas");
        ApagarPackStickerActivity apagar = Robolectric.buildActivity(ApagarPackStickerActivity.class, shadowOf(conf).getNextStartedActivity()).setup().get();
        RecyclerView lista = apagar.findViewById(R.id.rv);
        assertEquals(2, lista.getAdapter().getItemCount());
        String restante = figurinhasDAO.getFigurinha(2);
        // Confirming deletion of pack ID leaves one pack, removes its remaining sticker rows and
        // files, and refreshes the list to one row.
        celula(lista, 0).findViewById(R.id.icone).performClick();
        assertEquals("Tem certeza que deseja apagar esse Pack de Figurinhas?", titulo());
        botao(DialogInterface.BUTTON_POSITIVE);
        assertEquals(1, packDAO.getQuantidade());
        assertEquals(0, figurinhasDAO.getQuantidade(ID));
        assertFalse(new File(restante).exists());
        assertEquals(1, ((RecyclerView) apagar.findViewById(R.id.rv)).getAdapter().getItemCount());
    }

    @Test
    public void packAtivoNoGboardOuNoWhatsAppNaoPodeSerApagado() throws Exception {
        packCom(3, 512, true);
        // While the pack is in the Gboard table, both the sticker-delete entry and the pack-delete
        // screen show the disable-first dialog and start nothing.
        GboardFigurinhasDAO.getInstance(app).add(ID);
        ConfiguracoesActivity conf = configuracoes();
        clicaTexto(conf, "Apagar figurinhas de um pack");
        shadowOf(dialogo()).clickOnItem(0);
        assertEquals("Desative no GBoard!", titulo());
        assertNull(shadowOf(conf).getNextStartedActivity());

        ApagarPackStickerActivity apagar = Robolectric.buildActivity(ApagarPackStickerActivity.class).setup().get();
        celula(apagar.findViewById(R.id.rv), 0).findViewById(R.id.icone).performClick();
        assertEquals("Desative no GBoard!", titulo());

        GboardFigurinhasDAO.getInstance(app).delete(ID);
        // The WhatsApp check needs both the installed package and a registered, created whitelist
        // provider; WhatsAppFalso then reports the pack as added.
        PackageInfo wpp = new PackageInfo();
        wpp.packageName = "com.whatsapp";
        shadowOf(app.getPackageManager()).installPackage(wpp);
        ProviderInfo provedor = new ProviderInfo();
        provedor.authority = "com.whatsapp.provider.sticker_whitelist_check";
        provedor.packageName = "com.whatsapp";
        provedor.name = WhatsAppFalso.class.getName();
        shadowOf(app.getPackageManager()).addOrUpdateProvider(provedor);
        Robolectric.buildContentProvider(WhatsAppFalso.class).create(provedor);

        celula(apagar.findViewById(R.id.rv), 0).findViewById(R.id.icone).performClick();
        // Blocked by the WhatsApp check, the pack and its three stickers remain.
        assertEquals("Desative no WhatsApp!", titulo());
        assertEquals(1, packDAO.getQuantidade());
        assertEquals(3, figurinhasDAO.getQuantidade(ID));
    }
}
