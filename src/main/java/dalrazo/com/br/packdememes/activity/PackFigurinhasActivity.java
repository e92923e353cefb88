/*
 * Shows one sticker pack's stickers in a grid and drives adding stickers to it and activating it
 * elsewhere. Adding a sticker runs: gallery pick (request 2000), then a shape dialog, then a WEBP
 * copy in the app's files directory, then a UCrop crop, then a preview in showcrop, and finally
 * either the photo editor or SaveBitmapTask plus CreateSticker.saveSticker. Tapping a sticker
 * makes it the pack icon, which is rewritten as a 96x96 PNG on a background thread. The menu
 * toggles the pack in GBoard through StickerIndexingService, or sends it to WhatsApp after
 * CheckBitmapTask. stickerToCrop and tipoForma link these steps and are kept across recreation.
 */
package dalrazo.com.br.packdememes.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.ColorStateList;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SimpleAdapter;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.preference.PreferenceManager;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.darsh.multipleimageselect.activities.AlbumSelectActivity;
import com.darsh.multipleimageselect.models.Image;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.google.android.gms.ads.reward.RewardItem;
import com.google.android.gms.ads.reward.RewardedVideoAd;
import com.google.android.gms.ads.reward.RewardedVideoAdListener;
import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.yalantis.ucrop.UCrop;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import dalrazo.com.br.packdememes.R;
import dalrazo.com.br.packdememes.adapter.FigurinhasAdapter;
import dalrazo.com.br.packdememes.classe.Ads;
import dalrazo.com.br.packdememes.classe.Conexao;
import dalrazo.com.br.packdememes.classe.CroppedBitmap;
import dalrazo.com.br.packdememes.classe.Figurinha;
import dalrazo.com.br.packdememes.classe.ManageBitmap;
import dalrazo.com.br.packdememes.classe.Permissoes;
import dalrazo.com.br.packdememes.classe.Temas;
import dalrazo.com.br.packdememes.data.FigurinhasDAO;
import dalrazo.com.br.packdememes.data.GboardFigurinhasDAO;
import dalrazo.com.br.packdememes.data.PackFigurinhasDAO;
import dalrazo.com.br.packdememes.gboard.StickerIndexingService;
import dalrazo.com.br.packdememes.interfaces.ImgClickListener;
import dalrazo.com.br.packdememes.interfaces.OnTaskCompleted;
import dalrazo.com.br.packdememes.layout.CarregandoDialog;
import dalrazo.com.br.packdememes.layout.CreateSticker;
import dalrazo.com.br.packdememes.layout.GaleryManager;
import dalrazo.com.br.packdememes.layout.GridSpacingItemDecoration;
import dalrazo.com.br.packdememes.photoEditor.PhotoEditorActivity;
import dalrazo.com.br.packdememes.task.CheckBitmapTask;
import dalrazo.com.br.packdememes.task.SaveBitmapTask;
import dalrazo.com.br.packdememes.wpp.AddStickerPackActivity;
import dalrazo.com.br.packdememes.wpp.WhitelistCheck;

/**
 * Implements the rewarded video listener so that onRewarded can reset the saved-sticker counter
 * and open the gallery picker once the user has earned the reward.
 */
public class PackFigurinhasActivity extends AppCompatActivity implements RewardedVideoAdListener {
    /**
     * Default shared preferences; this screen reads qtdSalvosFigurinhas and temaID and writes
     * qtdSalvosFigurinhas, restartLayout and reloadFigurinhas.
     */
    SharedPreferences preferences;
    
    private FrameLayout adContainerView;
    private AdView adViewPortrait;
    private AdView adViewLandscape;
    private RewardedVideoAd mRewardedVideoAd;
    /**
     * One pair of flags per orientation. AlreadyLoaded stops a second load after success and
     * FailedToLoad stops a retry after failure. The AdListener callbacks in loadBanner set them
     * and loadBanner checks them.
     */
    private boolean isAdPortraitAlreadyLoaded = false;
    private boolean isAdLandscapeAlreadyLoaded = false;
    private boolean isAdPortraitFailedToLoad = false;
    private boolean isAdLandscapeFailedToLoad = false;

    /**
     * Looked up in onPrepareOptionsMenu, so ativar stays null until the menu has been prepared;
     * configuraAtivacaoMenu writes its title.
     */
    MenuItem ativar, info;
    /**
     * Re-read from gboardFigurinhasDAO and WhitelistCheck on every onResume. configuraNoGBoard
     * also flips isGBoardActivated directly after it enqueues work.
     */
    boolean isGBoardActivated, isWhatsAppActivated;

    RecyclerView gridView;
    List<Figurinha> figurinhaList;
    /**
     * icone is the sticker id stored as the pack icon and iconePosicao is its index in
     * figurinhaList. tipoForma is the index picked in the shape dialog: 0 square, 1 round, 2 free.
     */
    int idPackFigurinhas, icone, iconePosicao = 0, tipoForma = 0;
    String nomePackFigurinhas, temaDarkerColor, temaLighterColor;
    AppBarLayout appBarLayout;
    Toolbar toolbar;
    FloatingActionButton stickerFab;
    /**
     * Set by setLayout. True means the grid has no adapter yet, so later refreshes must call
     * setLayout instead of appending to figurinhaList.
     */
    boolean estavaVazio = false;
    FigurinhasDAO figurinhasDAO;
    PackFigurinhasDAO packFigurinhasDAO;
    GboardFigurinhasDAO gboardFigurinhasDAO;
    /**
     * URI of the WEBP working copy. UCrop uses it as both source and destination, and the save,
     * delete and editor steps all use its path afterwards.
     */
    Uri stickerToCrop;
    RelativeLayout sem_figurinhas;
    /**
     * Read once in onCreate. It decides both whether the rewarded ad is created and whether the
     * FAB flow tries to show it.
     */
    int qtdTotalFigurinhas;
    /**
     * Progress dialog opened when a shape is chosen. It is dismissed when the crop result arrives
     * or when writing the copy fails.
     */
    AlertDialog dialog_carregando;
    /**
     * Target of the icon written by the background thread in the sticker click handler. It is
     * reassigned on every click.
     */
    File file;
    Activity activity;

    /**
     * Guards configuraAtivacaoMenu in onResume, because ativar is only set after
     * onPrepareOptionsMenu has run.
     */
    boolean isMenuCreated = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pack_figurinha);

        activity = this;
        preferences = PreferenceManager.getDefaultSharedPreferences(activity);
        // Restores the crop state, because the activity may be recreated while UCrop is in front.
        // The crop branch of onActivityResult needs both stickerToCrop and tipoForma.
        if (savedInstanceState != null) {
            stickerToCrop = savedInstanceState.getParcelable("stickerToCrop");
            tipoForma = savedInstanceState.getInt("tipoForma");
        }

        packFigurinhasDAO = PackFigurinhasDAO.getInstance(activity);
        figurinhasDAO = FigurinhasDAO.getInstance(activity);
        gboardFigurinhasDAO = GboardFigurinhasDAO.getInstance(activity);

        // Running count of saved stickers, defaulting to 0. onRewarded resets it to 0.
        qtdTotalFigurinhas = preferences.getInt("qtdSalvosFigurinhas", 0);

        // After 10 saved stickers, adding another one requires watching a rewarded ad
        if (qtdTotalFigurinhas>=10) {
            // mRewardedVideoAd is only created in this branch and stays null otherwise. The FAB
            // handler only touches it under the same qtdTotalFigurinhas >= 10 test.
            mRewardedVideoAd = MobileAds.getRewardedVideoAdInstance(this);
            mRewardedVideoAd.setRewardedVideoAdListener(this);
            loadRewardedVideoAd();
        }

        appBarLayout = findViewById(R.id.appbar);
        toolbar = findViewById(R.id.toolbar);
        stickerFab = findViewById(R.id.sticker_fab);
        gridView = findViewById(R.id.gridview);
        sem_figurinhas = findViewById(R.id.sem_figurinhas);

        // Theme id, defaulting to 1. Temas supplies the toolbar gradient and the colour strings
        // that are later parsed with Color.parseColor for the FAB and the UCrop screen.
        int idtema = preferences.getInt("temaID", 1);

        Drawable gradiente = Temas.getGradiente(idtema);
        temaDarkerColor = Temas.getDarkerColor(idtema);
        temaLighterColor = Temas.getLighterColor(idtema);

        appBarLayout.setBackground(gradiente);

        setSupportActionBar(toolbar);

        MobileAds.initialize(this, new OnInitializationCompleteListener() {
            @Override
            public void onInitializationComplete(InitializationStatus initializationStatus) {
            }
        });

        adContainerView = findViewById(R.id.ad_view_container);

        // One AdView per orientation, both using the same banner unit. loadBanner attaches
        // whichever one matches the current orientation.
        adViewLandscape = new AdView(this);
        adViewLandscape.setAdUnitId(getString(R.string.banner_ad_unit_id));

        adViewPortrait = new AdView(this);
        adViewPortrait.setAdUnitId(getString(R.string.banner_ad_unit_id));

        loadBanner();

        Bundle bundle = getIntent().getExtras();
        // The launching intent must carry "id" and "nome" extras. The id keys every DAO call on
        // this screen, and the name becomes the toolbar title and the WhatsApp pack name.
        idPackFigurinhas = bundle.getInt("id");
        nomePackFigurinhas = bundle.getString("nome");

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(nomePackFigurinhas);

        stickerFab.setBackgroundTintList(ColorStateList.valueOf(Color.parseColor(temaDarkerColor)));

        // Clicking the FAB asks for confirmation, then refuses if the pack is full. Otherwise it
        // shows the rewarded ad only when there is a connection, the count is at least 10 and the
        // ad is loaded; in every other case it goes straight to the picker.
        stickerFab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                builder.setTitle("Adicione figurinhas da galeria!")
                        .setMessage("Deseja adicionar figurinhas da sua galeria neste pack?")
                        .setNegativeButton("Cancelar", null)
                        .setPositiveButton("Sim", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                int qtd_packList = figurinhasDAO.getQuantidade(idPackFigurinhas);
                                // The count comes from the DAO for this pack. For example, 30
                                // stored stickers shows the full-pack dialog and 29 continues.
                                if (qtd_packList >= 30) {
                                    AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                                    builder.setTitle("Pack de Figurinhas cheio!");
                                    builder.setMessage("Este pack está cheio! Escolha outro pack para enviar figurinhas!\nO WhatsApp define um limite de 30 figurinhas por pack.");
                                    builder.setNeutralButton("OK", null);
                                    builder.setCancelable(true);
                                    builder.show();
                                } else {
                                    if (Conexao.verificaConexao(activity)) {
                                        if (qtdTotalFigurinhas >=10) {
                                            if (mRewardedVideoAd.isLoaded()) {
                                                AlertDialog.Builder builder2 = new AlertDialog.Builder(activity);
                                                builder2.setTitle("Espere um pouco!")
                                                        .setMessage("Manter esse aplicativo no ar é bastante caro, e por isso nós temos que exibir alguns anúncios para que possamos perpetuar o app!\nIremos exibir um anúncio, e caso você assista até o final, você poderá adicionar uma figurinha neste pack!\nPode deixar que isso não vai acontecer sempre!")
                                                        .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                                            @Override
                                                            public void onClick(DialogInterface dialog, int which) {
                                                                // The picker is not opened here. onRewarded opens it
                                                                // once the reward is granted, and closing the ad
                                                                // early reaches only the empty
                                                                // onRewardedVideoAdClosed.
                                                                mRewardedVideoAd.show();
                                                            }
                                                        });
                                                builder2.create().show();
                                            } else {
                                                showDialogSelectSticker();
                                            }
                                        } else {
                                            showDialogSelectSticker();
                                        }
                                    } else {
                                        showDialogSelectSticker();
                                    }
                                }
                            }
                        });
                AlertDialog dialog = builder.create();
                dialog.show();
            }
        });

        setLayout();
    }

    /**
     * The request and the adaptive size are only built while at least one orientation has not
     * loaded. The view for the current orientation is then attached and loaded only if it has
     * neither loaded nor failed; otherwise the existing view is shown as is.
     */
    private void loadBanner() {
        AdRequest adRequest = null;
        AdSize adSize = null;

        if (!isAdLandscapeAlreadyLoaded || !isAdPortraitAlreadyLoaded) {
            adRequest = new AdRequest.Builder().build();
            adSize = Ads.getAdSize(this.getWindowManager(), this);
        }

        // Clears the container so exactly one AdView is attached before the matching one is added.
        adContainerView.removeAllViews();
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            adContainerView.addView(adViewLandscape);
            if (!isAdLandscapeAlreadyLoaded && !isAdLandscapeFailedToLoad) {
                adViewLandscape.setAdSize(adSize);
                adViewLandscape.loadAd(adRequest);

                // The listener is set right after loadAd. Its callbacks arrive later and record
                // success or failure for this orientation only.
                adViewLandscape.setAdListener(new AdListener() {
                    @Override
                    public void onAdLoaded() {
                        super.onAdLoaded();

                        isAdLandscapeAlreadyLoaded = true;
                    }

                    @Override
                    public void onAdFailedToLoad(LoadAdError loadAdError) {
                        super.onAdFailedToLoad(loadAdError);

                        isAdLandscapeFailedToLoad = true;
                    }
                });
            }
        } else {
            adContainerView.addView(adViewPortrait);
            if (!isAdPortraitAlreadyLoaded && !isAdPortraitFailedToLoad) {
                adViewPortrait.setAdSize(adSize);
                adViewPortrait.loadAd(adRequest);

                adViewPortrait.setAdListener(new AdListener() {
                    @Override
                    public void onAdLoaded() {
                        super.onAdLoaded();

                        isAdPortraitAlreadyLoaded = true;
                    }

                    @Override
                    public void onAdFailedToLoad(LoadAdError loadAdError) {
                        super.onAdFailedToLoad(loadAdError);

                        isAdPortraitFailedToLoad = true;
                    }
                });
            }
        }
    }

    /**
     * Opens the album picker limited to one image under request code 2000. It does nothing when
     * the storage check returns false; onRequestPermissionsResult calls it again after the
     * permission is granted.
     */
    private void showDialogSelectSticker() {
        if (Permissoes.verificarPermissaoArmazenamento(this)) {
            Intent i = new Intent(activity, AlbumSelectActivity.class);
            i.putExtra("limit", 1);
            startActivityForResult(i, 2000);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Retries only for the storage request code, and only when the first result is
        // PERMISSION_GRANTED. A denial or an empty result does nothing.
        if (requestCode == Permissoes.getRequestExternalStorage()) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                showDialogSelectSticker();
            }
        }
    }

    private void loadRewardedVideoAd() {
        // Loads the rewarded ad unit from Ads.getRewardedCode. It is called once from onCreate,
        // and there is no reload after the ad is shown.
        mRewardedVideoAd.loadAd(Ads.getRewardedCode(),
                new AdRequest.Builder().build());
    }

    /**
     * Builds the screen from the DAO count. A non-empty pack gets a grid with the icon position
     * computed and a click handler that changes the icon. An empty pack hides the grid and banners
     * and shows the placeholder.
     */
    private void setLayout() {
        int qtd = figurinhasDAO.getQuantidade(idPackFigurinhas);
        if (qtd != 0) {
            estavaVazio = false;
            sem_figurinhas.setVisibility(View.GONE);
            gridView.setVisibility(View.VISIBLE);
            adViewLandscape.setVisibility(View.VISIBLE);
            adViewPortrait.setVisibility(View.VISIBLE);
            
            int orientation = this.getResources().getConfiguration().orientation;
            int spacingInPixels = getResources().getDimensionPixelSize(R.dimen.spacing);
            // Portrait uses 3 columns; any other orientation uses 6. The spacing decoration uses
            // the same column count.
            if (orientation == Configuration.ORIENTATION_PORTRAIT) {
                gridView.setLayoutManager(new GridLayoutManager(this, 3));
                gridView.addItemDecoration(new GridSpacingItemDecoration(3, spacingInPixels, false));
            } else {
                gridView.setLayoutManager(new GridLayoutManager(this, 6));
                gridView.addItemDecoration(new GridSpacingItemDecoration(6, spacingInPixels, false));
            }
            
            icone = packFigurinhasDAO.getIcone(idPackFigurinhas);
            figurinhaList = figurinhasDAO.getFigurinhas(idPackFigurinhas);

            // Counts the stickers before the one whose id equals icone. For example, if the icon
            // is the third sticker the loop stops with iconePosicao at 2. If no id matches, the
            // counter advances once for every sticker.
            for (Figurinha figurinha : figurinhaList) {
                if (figurinha.getIdFigurinha() == icone) {
                    break;
                }
                iconePosicao++;
            }

            FigurinhasAdapter adapter = new FigurinhasAdapter(activity, figurinhaList, false, new ImgClickListener() {
                @Override
                public void onImgClick(int id, int idPack, int position) {
                    // The position reported by the adapter indexes figurinhaList, so the list must
                    // stay in the adapter's order.
                    int idFigurinha = figurinhaList.get(position).getIdFigurinha();
                    String figurinha = figurinhaList.get(position).getFigurinha();
                    String strIcone = packFigurinhasDAO.getIconePath(idPackFigurinhas);
                    
                    file = new File(strIcone);
                    
                    // An empty icon path means no icon has been set yet, so a new timestamped PNG
                    // path in the files directory is used instead.
                    if (strIcone.equals("")) {
                        long millis = System.currentTimeMillis();
                        file = new File(activity.getFilesDir(), "icone_" + millis + ".png");
                        file.getParentFile().mkdirs();
                        strIcone = file.getAbsolutePath();
                    }

                    // Writes the icon file off the UI thread. The lines after start() run at once,
                    // so setIcone records the path without waiting for the write.
                    Thread thread = new Thread(new Runnable() {
                        @Override
                        public void run() {
                            int quality = 100;
                            try {
                                Bitmap bitmap;
                                // Rewrite the 96x96 icon, lowering quality until it is under 50 KB
                                do {
                                    // The sticker is decoded again and scaled to 96x96 on every
                                    // pass, and each pass overwrites the file (append is false).
                                    Bitmap bmp = BitmapFactory.decodeFile(figurinha);
                                    bitmap = Bitmap.createScaledBitmap(bmp, 96, 96, true);

                                    FileOutputStream outputStream = new FileOutputStream(file, false);
                                    bitmap.compress(Bitmap.CompressFormat.PNG, quality, outputStream);
                                    outputStream.flush();
                                    outputStream.close();

                                    Uri uri = Uri.fromFile(file);
                                    Intent sendBroadcast = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, uri);
                                    activity.sendBroadcast(sendBroadcast);

                                    quality--;
                                } while (file.length() / 1024 >= 50);
                            } catch (IOException e) {
                                // An IOException ends the loop and is only logged. The path has
                                // already been stored by setIcone at that point.
                                Log.e("IOException", e.getLocalizedMessage());
                            }
                        }
                    });
                    thread.start();

                    packFigurinhasDAO.setIcone(idPackFigurinhas, idFigurinha, strIcone, true);

                    // Redraws both the old icon cell and the new one, then moves iconePosicao to
                    // the tapped position so the next tap redraws the right old cell.
                    gridView.getAdapter().notifyItemChanged(iconePosicao);
                    gridView.getAdapter().notifyItemChanged(position);
                    iconePosicao = position;

                    SharedPreferences.Editor ed = preferences.edit();
                    // Stores restartLayout = 1 in preferences after every icon change.
                    ed.putInt("restartLayout", 1);
                    ed.apply();

                    Toast.makeText(activity, "Ícone alterado", Toast.LENGTH_SHORT).show();
                }
            });

            gridView.setAdapter(adapter);
        } else {
            // An empty pack also hides both banners, so ads appear only when the grid does.
            estavaVazio = true;
            gridView.setVisibility(View.GONE);
            adViewLandscape.setVisibility(View.GONE);
            adViewPortrait.setVisibility(View.GONE);
            sem_figurinhas.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Handles the picker result. Because the limit is 1, only the first entry of the "images"
        // list is used.
        if (requestCode == 2000 && resultCode == RESULT_OK && data != null) {
            ArrayList<Image> images = data.getParcelableArrayListExtra("images");

            // GaleryManager turns the picked image's URI into a file path, which is decoded once
            // into the bitmap captured by the dialog below.
            String path = GaleryManager.getPath(Uri.parse(images.get(0).path), this);

            final Bitmap yourSelectedImage = BitmapFactory.decodeFile(path);

            // Parallel arrays. The row index the user taps becomes tipoForma: 0 square, 1 round, 2
            // free.
            int [] icones = {R.drawable.ic_aspect_ratio_black_24dp, R.drawable.ic_filter_tilt_shift_black_24dp, R.drawable.ic_gesture_black_24dp};
            CharSequence[] values = { "Forma quadrática", "Forma arredondada", "Forma livre"};

            AlertDialog.Builder builder = new AlertDialog.Builder(activity);
            builder.setTitle("Selecione a forma da figurinha:");

            List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();

            for (int i=0; i<3; i++) {
                Map<String, Object> item = new HashMap<String, Object>();
                item.put( "image", icones[i]);
                item.put( "text", values[i]);
                list.add( item);
            }

            // SimpleAdapter binds each map's "image" key to R.id.icon and its "text" key to
            // R.id.text in every dialog row.
            SimpleAdapter adapter = new SimpleAdapter(activity, list, R.layout.alert_dialog_sticker_options, new String[] {"image", "text"}, new int[] {R.id.icon,  R.id.text});

            builder.setAdapter(adapter, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    tipoForma = which;
                    // The progress dialog shows before the thread starts and stays up until the
                    // crop result or an IOException dismisses it.
                    dialog_carregando = CarregandoDialog.setProgressDialog(activity);

                    // Writes a full-quality WEBP copy of the picked image, points stickerToCrop at
                    // it and launches UCrop from this background thread.
                    Thread t = new Thread(new Runnable() {
                        @Override
                        public void run() {
                            long millis = System.currentTimeMillis();
                            File file = new File(activity.getFilesDir(), "sticker_" + millis + ".webp");

                            try {
                                file.getParentFile().mkdirs();
                                FileOutputStream outputStream = new FileOutputStream(file);
                                yourSelectedImage.compress(Bitmap.CompressFormat.WEBP, 100, outputStream);
                                outputStream.flush();
                                outputStream.close();

                                stickerToCrop = Uri.fromFile(file);
                                Intent sendBroadcast = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, stickerToCrop);
                                sendBroadcast(sendBroadcast);

                                // The same URI is both input and output, so a successful crop
                                // overwrites the working copy in place.
                                UCrop ucrop =  UCrop.of(stickerToCrop, stickerToCrop);
                                UCrop.Options options = new UCrop.Options();
                                options.setToolbarTitle("Selecione o trecho a ser cortado:");

                                // The circular overlay is shown only for the round shape.
                                if (tipoForma == 1 ) {
                                    options.setCircleDimmedLayer(true);
                                }
                                
                                options.setActiveWidgetColor(Color.parseColor(temaDarkerColor));
                                options.setToolbarColor(Color.parseColor(temaDarkerColor));
                                options.setStatusBarColor(Color.parseColor(temaDarkerColor));

                                options.setCompressionFormat(Bitmap.CompressFormat.WEBP);
                                options.setCompressionQuality(100);

                                // Round locks the crop to 1:1. Square and free both get a
                                // free-style frame; for example, tipoForma 0 reaches the else
                                // branch.
                                if (tipoForma == 1) {
                                    ucrop.withAspectRatio(1, 1);
                                } else {
                                    options.setFreeStyleCropEnabled(true);
                                }

                                ucrop.withOptions(options);
                                ucrop.start(activity);
                            } catch (IOException e) {
                                Log.e("IOException", e.getLocalizedMessage());
                                dialog_carregando.dismiss();
                            }
                        }
                    });
                    t.start();
                }
                }).setNegativeButton("Cancelar", null);

            builder.setCancelable(true);
            AlertDialog alert = builder.create();
            alert.show();
        } else if (requestCode == UCrop.REQUEST_CROP) {
            if (dialog_carregando != null)
                dialog_carregando.dismiss();
            if (resultCode == RESULT_OK) {
                final Uri resultUri = UCrop.getOutput(data);
                try {
                    // Reads the cropped image from the URI that UCrop reports.
                    Bitmap bitmap = MediaStore.Images.Media.getBitmap(getContentResolver(), resultUri);
                    // Round: the bitmap is clipped to a circle. The clipped bitmap is written to
                    // the working path, and the size-adjusted version is previewed after the task
                    // completes.
                    if (tipoForma == 1) {
                        final Bitmap circleBitmap = CroppedBitmap.getCroppedBitmap(bitmap);
                        final Bitmap finalBitmap = ManageBitmap.adjustSize(circleBitmap);

                        SaveBitmapTask saveBitmapTask = new SaveBitmapTask(
                                new OnTaskCompleted() {
                                    @Override
                                    public void onTaskCompleted() {
                                        showcrop(finalBitmap);
                                    }
                                },
                                this, circleBitmap, stickerToCrop.getPath(), false);
                        saveBitmapTask.execute();
                    } else if (tipoForma == 2) {
                        Intent intent = new Intent(activity, CortarStickerActivity.class);
                        intent.putExtra("selected", stickerToCrop.getPath());
                        intent.putExtra("idPackSended", idPackFigurinhas);
                        activity.startActivity(intent);
                    } else {
                        // Square, the remaining case: the cropped bitmap is size-adjusted and
                        // previewed directly.
                        showcrop(ManageBitmap.adjustSize(bitmap));
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Shows a non-cancellable preview. "Não" deletes the working file. "Sim" asks whether to edit:
     * declining saves the sticker and refreshes the grid, while accepting opens
     * PhotoEditorActivity with the working path and pack id.
     */
    private void showcrop(final Bitmap sticker){
        AlertDialog.Builder dialog = new AlertDialog.Builder(activity);
        View mView = LayoutInflater.from(activity).inflate(R.layout.alert_dialog_sticker, null);

        ImageView imageView = mView.findViewById(R.id.dialog_imageview);
        imageView.setImageBitmap(sticker);
        dialog.setView(mView);
        dialog.setTitle("Deseja cortar desse jeito?");
        dialog.setNegativeButton("Não", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Rejecting the crop removes the working copy from the files directory.
                File mFile = new File(stickerToCrop.getPath());
                mFile.delete();
            }
        });
        dialog.setPositiveButton("Sim", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                builder.setTitle("Deseja editar a figurinha?")
                        .setMessage("Você pode acrescentar textos, emojis, figurinhas e desenhos!")
                        .setNegativeButton("Não", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                SaveBitmapTask saveBitmapTask = new SaveBitmapTask(
                                        new OnTaskCompleted() {
                                            @Override
                                            public void onTaskCompleted() {
                                                // Runs after SaveBitmapTask finishes writing, so
                                                // saveSticker receives a path that already holds the
                                                // final bitmap.
                                                CreateSticker.saveSticker(activity, stickerToCrop.getPath(), false, idPackFigurinhas);

                                                // If the grid exists, it reloads from the DAO and
                                                // appends only the last row when the sizes differ;
                                                // for example, 4 shown and 5 stored appends the item
                                                // at index 4. If the pack was empty, setLayout
                                                // builds the grid for the first time.
                                                if (!estavaVazio) {
                                                    List<Figurinha> figurinhaListAux = figurinhasDAO.getFigurinhas(idPackFigurinhas);
                                                    if (figurinhaListAux.size() != figurinhaList.size()) {
                                                        figurinhaList.add(figurinhaListAux.get(figurinhaListAux.size() - 1));
                                                        gridView.getAdapter().notifyDataSetChanged();
                                                    }
                                                } else {
                                                    setLayout();
                                                }
                                            }
                                        },
                                        activity, sticker, stickerToCrop.getPath(), true);
                                saveBitmapTask.execute();
                            }
                        })
                        .setPositiveButton("Sim", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                Toast.makeText(activity, "Carregando...", Toast.LENGTH_SHORT).show();
                                Intent intent = new Intent(activity, PhotoEditorActivity.class);
                                intent.putExtra("selectedImagePath", stickerToCrop.getPath());
                                intent.putExtra("idPack", idPackFigurinhas);
                                // The editor takes over saving. onResume picks up the new sticker
                                // when this screen returns.
                                startActivity(intent);
                            }
                        });
                builder.create().show();
            }
        });
        dialog.setCancelable(false);
        dialog.show();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_pack_figurinhas, menu);
        return true;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // Menu items are fetched on every prepare, so ativar always points at the current menu
        // before its title is set.
        ativar = menu.findItem(R.id.ativar);
        info = menu.findItem(R.id.info);
        configuraAtivacaoMenu();

        isMenuCreated = true;
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home) {
            // The toolbar's up arrow behaves like back.
            super.onBackPressed();
        } else if (id == R.id.ativar) {
            // Entry 0 is always GBoard and entry 1 is always WhatsApp. The text says Ativar or
            // Desativar according to the current flag, and the chosen index picks the handler.
            String[] aplicativos = new String[2];
            if (!isGBoardActivated) {
                aplicativos[0] = "Ativar" + " no GBoard";
            } else {
                aplicativos[0] = "Desativar" + " no GBoard";
            }

            if (!isWhatsAppActivated) {
                aplicativos[1] = "Ativar" + " no WhatsApp";
            } else {
                aplicativos[1] = "Desativar" + " no WhatsApp";
            }

            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle("Escolha um aplicativo:")
                    .setItems(aplicativos, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            if (which == 0) {
                                configuraNoGBoard();
                            } else {
                                configuraNoWhatsApp();
                            }
                        }
                    })
                    .setNegativeButton("Cancelar", null);
            AlertDialog dialog = builder.create();
            dialog.show();
        } else {
            // Any other item, which is the info entry in this menu, shows the GBoard help dialog.
            AlertDialog.Builder builder = new AlertDialog.Builder(activity);
            builder.setTitle("Use suas figurinhas em outros apps pelo GBoard.")
                    .setView(R.layout.dialog_info_gboard)
                    .setPositiveButton("OK", null);

            AlertDialog alert = builder.create();
            alert.show();
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Activation needs at least one sticker and a chosen icon. It then enqueues
     * StickerIndexingService with isActivate true and records the pack in gboardFigurinhasDAO.
     * Deactivation enqueues isActivate false and deletes the record. Both paths update the flag
     * and refresh the menu title.
     */
    private void configuraNoGBoard() {
        if (!isGBoardActivated) {
            int quantidade = figurinhasDAO.getQuantidade(idPackFigurinhas);
            if (quantidade > 0) {
                String strIcone = packFigurinhasDAO.getIconePath(idPackFigurinhas);
                if (strIcone.equals("")) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(this);
                    builder.setTitle("Escolha um ícone!")
                            .setMessage("Clique em alguma das figurinhas para escolher o ícone do pack e depois clique em ativar.")
                            .setNeutralButton("OK", null);
                    AlertDialog alert = builder.create();
                    alert.show();
                } else {
                    Intent i = new Intent(this, StickerIndexingService.class);
                    i.putExtra("idPackFigurinhas", idPackFigurinhas);
                    i.putExtra("isActivate", true);
                    StickerIndexingService.enqueueWork(this, i);
                    gboardFigurinhasDAO.add(idPackFigurinhas);
                    isGBoardActivated = true;

                    configuraAtivacaoMenu();
                }
            } else {
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setTitle("O pack está vazio!")
                        .setMessage("Adicione figurinhas para poder ativar esse pack no seu teclado GBoard.")
                        .setNeutralButton("OK", null);
                AlertDialog alert = builder.create();
                alert.show();
            }
        } else {
            Intent i = new Intent(this, StickerIndexingService.class);
            i.putExtra("idPackFigurinhas", idPackFigurinhas);
            i.putExtra("isActivate", false);
            StickerIndexingService.enqueueWork(this, i);
            gboardFigurinhasDAO.delete(idPackFigurinhas);
            isGBoardActivated = false;

            configuraAtivacaoMenu();
        }
    }

    /**
     * Activation needs at least 3 stickers and a chosen icon; for example, 2 stickers shows the
     * "add more" dialog. CheckBitmapTask then runs over figurinhaList, and when it completes it
     * sets reloadFigurinhas and calls addStickerPackToWhatsApp. Deactivation only explains how to
     * remove the pack inside WhatsApp.
     */
    private void configuraNoWhatsApp() {
        if (!isWhatsAppActivated) {
            int qtd = figurinhasDAO.getQuantidade(idPackFigurinhas);
            if (qtd < 3) {
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setTitle("Adicione mais figurinhas!")
                        .setMessage("Você deve ter pelo menos 3 figurinhas para poder ativar esse pack!\nO WhatsApp não reconhece packs com apenas uma ou duas figuinhas.")
                        .setNeutralButton("OK", null);
                AlertDialog alert = builder.create();
                alert.show();
            } else {
                String strIcone = packFigurinhasDAO.getIconePath(idPackFigurinhas);
                if (strIcone.equals("")) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(this);
                    builder.setTitle("Escolha um ícone!")
                            .setMessage("Clique em alguma das figurinhas para escolher o ícone do pack e depois clique em ativar.")
                            .setNeutralButton("OK", null);
                    AlertDialog alert = builder.create();
                    alert.show();
                } else {
                    CheckBitmapTask checkBitmapTask = new CheckBitmapTask(
                            new OnTaskCompleted() {
                                @Override
                                public void onTaskCompleted() {
                                    SharedPreferences.Editor editor = preferences.edit();
                                    editor.putInt("reloadFigurinhas", 1);
                                    editor.apply();
                                    AddStickerPackActivity.addStickerPackToWhatsApp(String.valueOf(idPackFigurinhas), nomePackFigurinhas, activity);
                                }
                            },
                            this, figurinhaList);
                    checkBitmapTask.execute();
                }
            }
        } else {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle("Desativar Pack")
                    .setMessage("Só é possível desativar um pack de figurinhas no próprio WhatsApp!\nAbra o teclado de figurinhas do WhatsApp, selecione '+', depois vá em minhas figurinhas e apague o pack desejado!")
                    .setNeutralButton("OK", null);
            AlertDialog alert = builder.create();
            alert.show();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Keeps the working URI and shape choice so the crop result can still be handled after
        // recreation.
        outState.putParcelable("stickerToCrop", stickerToCrop);
        outState.putInt("tipoForma", tipoForma);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Both states are re-read on every resume so the menu title reflects changes made outside
        // this screen.
        isGBoardActivated = gboardFigurinhasDAO.hasPack(idPackFigurinhas);
        isWhatsAppActivated = WhitelistCheck.isWhitelisted(this, String.valueOf(idPackFigurinhas));

        if (isMenuCreated) {
            configuraAtivacaoMenu();
        }

        // Refreshes after returning from the editor or CortarStickerActivity. A visible grid
        // appends the newest row after 1 second; an empty pack is rebuilt by setLayout after 1
        // second.
        if (!estavaVazio) {
            if (figurinhaList.size() != 0) {
                final List<Figurinha> figurinhaListAux = figurinhasDAO.getFigurinhas(idPackFigurinhas);
                // f is the number of stored stickers minus the number shown. For example, 6 stored
                // and 5 shown gives f = 1, and the last stored sticker is appended. Only one row
                // is appended, whatever the value of f.
                int f = figurinhaListAux.size() - figurinhaList.size();
                if (f != 0) {
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            figurinhaList.add(figurinhaListAux.get(figurinhaListAux.size() - 1));
                            gridView.getAdapter().notifyDataSetChanged();
                        }
                    }, 1000);

                }
            }
        } else {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    setLayout();
                }
            }, 1000);
        }
    }

    /**
     * Both flags true gives "Desativar", both false gives "Ativar", and exactly one true gives
     * "Ativar/Desativar".
     */
    public void configuraAtivacaoMenu() {
        if (isWhatsAppActivated && isGBoardActivated) {
            ativar.setTitle("Desativar");
        } else if (!isWhatsAppActivated && !isGBoardActivated) {
            ativar.setTitle("Ativar");
        } else {
            ativar.setTitle("Ativar/Desativar");
        }
    }

    @Override
    public void onRewarded(RewardItem rewardItem) {
        SharedPreferences.Editor ed = preferences.edit();
        ed.putInt("qtdSalvosFigurinhas",0);
        ed.apply();

        showDialogSelectSticker();
    }

    @Override
    public void onRewardedVideoAdLeftApplication() { }

    @Override
    public void onRewardedVideoAdClosed() { }

    @Override
    public void onRewardedVideoAdFailedToLoad(int i) { }

    @Override
    public void onRewardedVideoCompleted() {

    }

    @Override
    public void onRewardedVideoAdLoaded() {

    }

    @Override
    public void onRewardedVideoAdOpened() {

    }

    @Override
    public void onRewardedVideoStarted() {

    }
}
