/*
 * Shows the memes of one pack in a grid. Depending on the "tipo" extra, the user can browse a
 * remote pack, delete or hide locally stored memes, or pick a meme as the icon of a home-screen
 * shortcut. restartLayout reads the intent extras, resets the shared lists and offset, and sets up
 * an adapter plus an endless-scroll listener; further pages come from the server through
 * PackTaskInside or from MemesDAO through loadInternMore. Creating a shortcut runs in a fixed
 * order: criarAtalho enters picking mode, a grid tap opens showDialogSelectShape, Picasso hands
 * the bitmap to getTarget, UCrop crops it, and onActivityResult pins the shortcut. Saving a pack
 * goes through add_pack, which may first require a rewarded video, then savePack; theme colors and
 * the saved-pack and shortcut counters live in the default SharedPreferences.
 */
package dalrazo.com.br.packdememes.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ShortcutInfo;
import android.content.pm.ShortcutManager;
import android.content.res.ColorStateList;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.Icon;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.preference.PreferenceManager;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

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
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;
import com.yalantis.ucrop.UCrop;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import dalrazo.com.br.packdememes.R;
import dalrazo.com.br.packdememes.adapter.ImageAdapter;
import dalrazo.com.br.packdememes.classe.Ads;
import dalrazo.com.br.packdememes.classe.Alertas;
import dalrazo.com.br.packdememes.classe.Conexao;
import dalrazo.com.br.packdememes.classe.CroppedBitmap;
import dalrazo.com.br.packdememes.classe.Memes;
import dalrazo.com.br.packdememes.classe.Packs;
import dalrazo.com.br.packdememes.classe.Temas;
import dalrazo.com.br.packdememes.data.MemesDAO;
import dalrazo.com.br.packdememes.data.PacksDAO;
import dalrazo.com.br.packdememes.interfaces.ImgClickListener;
import dalrazo.com.br.packdememes.layout.EndlessRecyclerOnScrollListener;
import dalrazo.com.br.packdememes.layout.GridSpacingItemDecoration;
import dalrazo.com.br.packdememes.task.InfoTask;
import dalrazo.com.br.packdememes.task.PopTask;
import dalrazo.com.br.packdememes.task.SalvarMemesTask;
import dalrazo.com.br.packdememes.task.ShareTask;
import dalrazo.com.br.packdememes.task.SocialTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Also serves as its own RewardedVideoAdListener, so the rewarded video created in onCreate
 * reports back to onRewarded in this class.
 */
public class PackActivity extends AppCompatActivity implements RewardedVideoAdListener {
    RelativeLayout offline, progress;
    CoordinatorLayout online;
    Activity activity;
    MemesDAO memesDAO;
    PacksDAO packsDAO;
    RecyclerView gridView;
    LinearLayout add_pack;
    Button add_pack_online, add_pack_meme;
    String titulo;
    int idPack;
    /**
     * Caption filter sent with each server request; the three FAB submenu entries set it to 0, 2
     * or 1 and then rebuild the grid.
     */
    int legendas = 0;
    /**
     * Once true, onPrepareOptionsMenu hides the info, shortcut and share items; every tipo other
     * than "0" sets it, and nothing in this class sets it back to false.
     */
    boolean hideMenu = false;
    /**
     * Number of memes already in memesList, used as the paging offset of the next server or DAO
     * request; restartLayout resets it to 0.
     */
    int offset = 0;
    List<Memes> memesList = new ArrayList<>();
    private String tipo;
    MenuItem info, atalho, compartilhar;
    GradientDrawable shape;
    String temaDarkerColor, temaLighterColor;
    /**
     * ids, isGallery, referencias and imagens are filled index-aligned with memesList for
     * server-loaded memes, so grid position N maps to entry N in each list; all four are sent
     * whole to MemeActivity.
     */
    ArrayList<Integer> ids = new ArrayList<>();
    ArrayList<Integer> isGallery = new ArrayList<>();
    ArrayList<Integer> referencias = new ArrayList<>();
    ArrayList<String> imagens = new ArrayList<>();
    /**
     * Record whether the add button and sponsor FAB were visible before criarAtalho hid them, so
     * cancelarAtalho restores only what had been showing.
     */
    boolean should_add_pack_visible = true;
    boolean should_social_fab_visible = false;

    private Animation fab_open, fab_close, fab_open_inverted, fab_close_inverted;
    private FloatingActionButton mainFab, mainFabPatrocinio;
    private LinearLayout layoutFabAll;
    private LinearLayout layoutFabWith;
    private LinearLayout layoutFabWithout;
    private FrameLayout layoutFabFramePatrocinio;
    private LinearLayout layoutFabFacebook, layoutFabTwitter, layoutFabYoutube, layoutFabInstagram, layoutFabSite;

    private ProgressBar progressFrameFabLoad;
    FrameLayout frameFabLoad;

    private boolean fabExpanded = false;

    /**
     * Icon of the caption filter currently chosen; closeSubMenusFab puts it back on the main FAB
     * after the close icon shown while the submenu is expanded.
     */
    private int selecionada = R.drawable.ic_all_inclusive_white_24dp;
    /**
     * True while the user is picking a meme for a shortcut icon; it reroutes grid taps to the
     * shape dialog and makes the Up button leave picking mode.
     */
    boolean isAtalho = false;
    /**
     * Decides the abreActivity extra of the shortcut: true gives 3, false gives 2. Only the tipo
     * "2" tap handler assigns it, so in other modes it keeps its default false.
     */
    private boolean isSelectedGallery;
    /**
     * File URI of the saved icon bitmap; UCrop reads from it and writes the crop back to this same
     * URI.
     */
    Uri iconeToCrop;
    /**
     * Keeps a strong reference to the Picasso Target, since Picasso holds targets weakly and a
     * local one could be collected before the bitmap arrives.
     */
    Target alvoAtalho;
    int tipoForma = 0;//0 = quadrático, 1 = redondo

    private TextView textFacebook, textTwitter, textYoutube, textInstagram, textSite;

    AppBarLayout appBarLayout;
    Toolbar toolbar;
    SharedPreferences preferences;

    private RewardedVideoAd mRewardedVideoAd;

    /**
     * Saved-pack counter read once in onCreate; at 10 or more, a rewarded video is loaded and
     * add_pack may require it before saving.
     */
    int qtdSalvos;

    private FrameLayout adContainerView;
    /**
     * Separate banner views per orientation, so the ad loaded for one orientation is not replaced
     * when the other is requested.
     */
    private AdView adViewLandscape, adViewPortrait;

    //Estado de carregamento dos banners por orientação
    private boolean isAdPortraitAlreadyLoaded = false;
    private boolean isAdLandscapeAlreadyLoaded = false;
    private boolean isAdPortraitFailedToLoad = false;
    private boolean isAdLandscapeFailedToLoad = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pack);

        preferences = PreferenceManager.getDefaultSharedPreferences(this);

        // The rewarded ad instance exists only when the counter has reached 10; add_pack checks
        // the same threshold before touching mRewardedVideoAd.
        qtdSalvos = preferences.getInt("qtdSalvosPack", 0);

        if (qtdSalvos >= 10) {
            mRewardedVideoAd = MobileAds.getRewardedVideoAdInstance(this);
            mRewardedVideoAd.setRewardedVideoAdListener(this);

            loadRewardedVideoAd();
        }

        appBarLayout = findViewById(R.id.appbar);
        toolbar = findViewById(R.id.toolbar);
        // temaID (default 1) picks the toolbar gradient here and the darker and lighter colors
        // below, which tint the progress bars, the add-pack bar and every FAB.
        int idTema = preferences.getInt("temaID", 1);
        Drawable backGrd = Temas.getGradiente(idTema);
        appBarLayout.setBackground(backGrd);
        setSupportActionBar(toolbar);

        //Implementação de Banner
        MobileAds.initialize(this, new OnInitializationCompleteListener() {
            // The initialization result is ignored; banners are requested right after, without
            // waiting for this callback.
            @Override
            public void onInitializationComplete(InitializationStatus initializationStatus) {
            }
        });

        // Para exibir bannes adaptativos de verdade, é necessário implementar o código abaixo
        adContainerView = findViewById(R.id.ad_view_container);

        // Um AdView para cada orientação; cada um só é carregado uma vez.
        adViewLandscape = new AdView(this);
        adViewLandscape.setAdUnitId(getString(R.string.banner_ad_unit_id));

        adViewPortrait = new AdView(this);
        adViewPortrait.setAdUnitId(getString(R.string.banner_ad_unit_id));

        // Runs only after the container is found and both AdViews exist, because loadBanner adds
        // one of them to the container.
        loadBanner();

        memesDAO = MemesDAO.getInstance(this);
        packsDAO = PacksDAO.getInstance(this);
        gridView = findViewById(R.id.gridview);
        offline = findViewById(R.id.offline);
        progress = findViewById(R.id.progress);
        online = findViewById(R.id.online);
        add_pack = findViewById(R.id.add_pack);
        add_pack_online = findViewById(R.id.add_pack_online);
        add_pack_meme = findViewById(R.id.add_pack_meme);
        ProgressBar pb = findViewById(R.id.progressBar);

        temaDarkerColor = Temas.getDarkerColor(idTema);
        temaLighterColor = Temas.getLighterColor(idTema);

        // MULTIPLY blends the darker theme color into the spinner drawable.
        pb.getIndeterminateDrawable().setColorFilter(Color.parseColor(temaDarkerColor), PorterDuff.Mode.MULTIPLY);

        // Pill-shaped gradient (corner radius 100 px) from the lighter to the darker theme color,
        // shared by the add-pack bar and the page-loading frame.
        shape = new GradientDrawable();
        shape.setColors(new int[]{Color.parseColor(temaLighterColor), Color.parseColor(temaDarkerColor)});
        shape.setGradientType(GradientDrawable.LINEAR_GRADIENT);
        shape.setOrientation(GradientDrawable.Orientation.LEFT_RIGHT);
        shape.setCornerRadius(100);

        add_pack.setBackground(shape);

        // Two columns in portrait and four otherwise; the same count goes to the spacing
        // decoration so the gaps match the columns.
        int orientation = this.getResources().getConfiguration().orientation;
        int spanCount;
        if (orientation == Configuration.ORIENTATION_PORTRAIT)
            spanCount = 2;
        else
            spanCount = 4;

        gridView.setLayoutManager(new GridLayoutManager(this, spanCount));
        int spacing = getResources().getDimensionPixelSize(R.dimen.spacing);
        gridView.addItemDecoration(new GridSpacingItemDecoration(spanCount, spacing, false));

        fab_open = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.fab_open);
        fab_open_inverted = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.fab_open_inverted);
        fab_close = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.fab_close);
        fab_close_inverted = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.fab_close_inverted);

        mainFab = findViewById(R.id.main_fab);
        mainFab = findViewById(R.id.main_fab);
        layoutFabAll = findViewById(R.id.layout_all_fab);
        layoutFabWith = findViewById(R.id.layout_with_fab);
        layoutFabWithout = findViewById(R.id.layout_without_fab);

        FloatingActionButton fabAll = findViewById(R.id.fab_all);
        FloatingActionButton fabLegenda = findViewById(R.id.fab_legenda);
        FloatingActionButton fabSemLegenda = findViewById(R.id.fab_sem_legenda);

        fabAll.setBackgroundTintList(ColorStateList.valueOf(Color.parseColor(temaLighterColor)));
        fabLegenda.setBackgroundTintList(ColorStateList.valueOf(Color.parseColor(temaLighterColor)));
        fabSemLegenda.setBackgroundTintList(ColorStateList.valueOf(Color.parseColor(temaLighterColor)));

        mainFab.setBackgroundTintList(ColorStateList.valueOf(Color.parseColor(temaDarkerColor)));

        // Toggles the caption-filter submenu; fabExpanded records which state is showing.
        mainFab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (fabExpanded) {
                    closeSubMenusFab();
                } else {
                    openSubMenusFab();
                }
            }
        });

        mainFabPatrocinio = findViewById(R.id.main_fab_patrocinio);
        layoutFabFramePatrocinio = findViewById(R.id.fabFrame_patrocinio);
        layoutFabFacebook = findViewById(R.id.layout_facebook_fab);
        layoutFabTwitter = findViewById(R.id.layout_twitter_fab);
        layoutFabYoutube = findViewById(R.id.layout_youtube_fab);
        layoutFabInstagram = findViewById(R.id.layout_instagram_fab);
        layoutFabSite = findViewById(R.id.layout_site_fab);

        progressFrameFabLoad = findViewById(R.id.progressFrameFabLoad);
        frameFabLoad = findViewById(R.id.frameFabLoad);
        progressFrameFabLoad.getIndeterminateDrawable().setColorFilter(Color.WHITE, PorterDuff.Mode.MULTIPLY);
        frameFabLoad.setBackground(shape);

        mainFabPatrocinio.setBackgroundTintList(ColorStateList.valueOf(Color.parseColor(temaDarkerColor)));

        textFacebook = findViewById(R.id.text_facebook);
        textTwitter = findViewById(R.id.text_twitter);
        textYoutube = findViewById(R.id.text_youtube);
        textInstagram = findViewById(R.id.text_instagram);
        textSite = findViewById(R.id.text_site);

        // Each submenu entry closes the menu, stores its icon and caption filter, and calls
        // restartLayout, which clears the grid and fetches again from offset 0 with the new
        // filter.
        layoutFabAll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                closeSubMenusFab();
                mainFab.setImageResource(R.drawable.ic_all_inclusive_white_24dp);
                selecionada = R.drawable.ic_all_inclusive_white_24dp;
                legendas = 0;
                restartLayout();
            }
        });

        layoutFabWith.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                closeSubMenusFab();
                mainFab.setImageResource(R.drawable.ic_speaker_notes_white_24dp);
                selecionada = R.drawable.ic_speaker_notes_white_24dp;
                legendas = 2;
                restartLayout();
            }
        });

        layoutFabWithout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                closeSubMenusFab();
                mainFab.setImageResource(R.drawable.ic_speaker_notes_off_white_24dp);
                selecionada = R.drawable.ic_speaker_notes_off_white_24dp;
                legendas = 1;
                restartLayout();
            }
        });

        // First load of the grid; it also sets the activity, titulo, tipo and idPack fields that
        // the menu handlers and tasks rely on.
        restartLayout();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Rebuilds the gradient from the colors computed in onCreate; temaID is not read again
        // here, so the result matches the gradient set at creation.
        shape = new GradientDrawable();
        shape.setColors(new int[]{Color.parseColor(temaLighterColor), Color.parseColor(temaDarkerColor)});
        shape.setGradientType(GradientDrawable.LINEAR_GRADIENT);
        shape.setOrientation(GradientDrawable.Orientation.LEFT_RIGHT);
        shape.setCornerRadius(100);

        add_pack.setBackground(shape);
    }

    private void loadRewardedVideoAd() {
        // Ads.getRewardedCode() supplies the ad unit; a completed view is reported through
        // onRewarded.
        mRewardedVideoAd.loadAd(Ads.getRewardedCode(),
                new AdRequest.Builder().build());
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_pack, menu);
        return true;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // Keeps references to the menu items so criarAtalho and cancelarAtalho can toggle them
        // later; these fields stay null until the menu has been prepared.
        info = menu.findItem(R.id.info);
        atalho = menu.findItem(R.id.atalho);
        compartilhar = menu.findItem(R.id.share);

        if (hideMenu) {
            info.setVisible(false);
            atalho.setVisible(false);
            compartilhar.setVisible(false);
        }

        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // Respond to the action bar's Up/Home button
            case android.R.id.home:
                // In picking mode, the Up button leaves picking mode instead of closing the
                // screen, except in tipo "2", where picking is the whole purpose of the screen.
                if (isAtalho && !tipo.equals("2")) {
                    cancelarAtalho();
                } else
                    super.onBackPressed();

                break;
            case R.id.info:
                if (Conexao.verificaConexao(activity)) {
                    new InfoTask(idPack, titulo, activity).execute();
                } else {
                    Alertas.semInternet(activity);
                }

                break;
            case R.id.atalho:
                // false because the menu exists by the time an item is selected, so criarAtalho
                // may hide the info and shortcut items.
                criarAtalho(false);

                break;
            // Any other item, the share item included, starts ShareTask for this pack when online.
            default:
                if (Conexao.verificaConexao(activity)) {
                    Toast.makeText(activity, "Carregando...", Toast.LENGTH_SHORT).show();
                    new ShareTask(idPack, 0, activity).execute();
                } else {
                    Alertas.semInternet(activity);
                }
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Puts the AdView for the current orientation into the container and loads it unless that
     * orientation has already loaded or failed. Example: the first call in portrait, with all
     * flags false, builds a request, adds adViewPortrait and loads it; if that load fails,
     * isAdPortraitFailedToLoad blocks further attempts for this activity instance.
     */
    private void loadBanner() {
        // Create an ad request.
        AdRequest adRequest = null;
        AdSize adSize = null;

        // The request and size are built only while at least one orientation still lacks an ad;
        // when both have loaded they stay null, but then neither load branch runs, so null is
        // never passed to loadAd.
        if (!isAdLandscapeAlreadyLoaded || !isAdPortraitAlreadyLoaded) {
            adRequest = new AdRequest.Builder().build();
            adSize = Ads.getAdSize(getWindowManager(), this);
        }

        // Clearing first leaves only the current orientation's AdView in the container, since a
        // view can have only one parent.
        adContainerView.removeAllViews();

        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            adContainerView.addView(adViewLandscape);

            if (!isAdLandscapeAlreadyLoaded && !isAdLandscapeFailedToLoad) {
                adViewLandscape.setAdSize(adSize);
                adViewLandscape.loadAd(adRequest);
                adViewLandscape.setAdListener(
                        new AdListener() {
                            @Override
                            public void onAdLoaded() {
                                super.onAdLoaded();
                                isAdLandscapeAlreadyLoaded = true;
                            }

                            @Override
                            public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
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
                adViewPortrait.setAdListener(
                        new AdListener() {
                            @Override
                            public void onAdLoaded() {
                                super.onAdLoaded();
                                isAdPortraitAlreadyLoaded = true;
                            }

                            @Override
                            public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
                                super.onAdFailedToLoad(loadAdError);
                                isAdPortraitFailedToLoad = true;
                            }
                        });
            }
        }
    }

    /**
     * Rebuilds the whole screen from the intent extras: fresh lists and offset 0, old scroll
     * listeners removed, then one branch per tipo that picks the data source, the tap behavior and
     * the visible controls. New list objects replace the old ones, so each adapter created below
     * is handed the new memesList.
     */
    private void restartLayout() {
        memesList = new ArrayList<>();
        ids = new ArrayList<>();
        isGallery = new ArrayList<>();
        referencias = new ArrayList<>();
        imagens = new ArrayList<>();
        offset = 0;
        // Without this, every rebuild would stack another scroll listener, and one scroll would
        // start several loads.
        gridView.clearOnScrollListeners();
        activity = this;
        // Expects an extras bundle carrying titulo, tipo and id; a missing bundle throws here, and
        // a missing tipo throws at tipo.equals.
        Bundle bundle = getIntent().getExtras();
        titulo = bundle.getString("titulo");
        tipo = bundle.getString("tipo");
        idPack = bundle.getInt("id");

        // Hands the sponsor FAB views, their labels and the inverted animations to SocialTask on
        // every rebuild.
        new SocialTask(idPack, titulo, activity, layoutFabFramePatrocinio, layoutFabFacebook, layoutFabTwitter, layoutFabYoutube, layoutFabInstagram, layoutFabSite, mainFabPatrocinio, fab_open_inverted, fab_close_inverted, textFacebook, textTwitter, textYoutube, textInstagram, textSite).execute();

        // Remote pack: it needs a connection, loads pages from the server, and lets the user open
        // a meme or save the pack.
        if (tipo.equals("0")) {
            if (Conexao.verificaConexao(this)) {
                // A pack already saved locally hides the add button; otherwise the grid gets top
                // padding equal to its bottom padding, leaving room for the button.
                if (packsDAO.hasId(idPack))
                    add_pack.setVisibility(View.GONE);
                else
                    gridView.setPadding(0, gridView.getPaddingBottom(), 0, gridView.getPaddingBottom());
                gridView.setAdapter(new ImageAdapter(activity, memesList, new ImgClickListener() {
                    @Override
                    public void onImgClick(int idMeme, int idPack, int position) {
                        // position indexes imagens, which PackTaskInside fills in step with
                        // memesList.
                        if (isAtalho) {
                            String source = imagens.get(position);
                            showDialogSelectShape(source);
                        } else {
                            // MemeActivity receives the four aligned lists plus the tapped
                            // position.
                            Intent intent = new Intent(activity, MemeActivity.class);
                            Bundle bData = new Bundle();
                            bData.putInt("position", position);
                            bData.putIntegerArrayList("ids", ids);
                            bData.putIntegerArrayList("isGallery", isGallery);
                            bData.putIntegerArrayList("referencias", referencias);
                            bData.putStringArrayList("imagens", imagens);
                            intent.putExtras(bData);
                            activity.startActivity(intent);
                        }
                    }
                }, 0));
                // First page, requested with the offset of 0 set above.
                new PackTaskInside(gridView, idPack, online, progress, legendas, frameFabLoad).execute();

                // Each scroll to the end shows the small loader and fetches the next page; the new
                // task reads offset when it is constructed.
                gridView.addOnScrollListener(new EndlessRecyclerOnScrollListener() {
                    @Override
                    public void onLoadMore() {
                        frameFabLoad.setVisibility(View.VISIBLE);
                        new PackTaskInside(gridView, idPack, online, progress, legendas, frameFabLoad).execute();
                    }
                });

            } else {
                progress.setVisibility(View.GONE);
                offline.setVisibility(View.VISIBLE);
            }

            getSupportActionBar().setTitle(titulo);
        } else if (tipo.equals("1")) {
            // Local delete mode: a tap deletes that meme through MemesDAO, sets the restartLayout
            // preference and rebuilds the grid from offset 0.
            hideMenu = true;
            mainFab.setVisibility(View.GONE);
            mainFabPatrocinio.setVisibility(View.GONE);
            add_pack.setVisibility(View.GONE);
            gridView.setAdapter(new ImageAdapter(activity, memesList, new ImgClickListener() {
                @Override
                public void onImgClick(int idMeme, int idPack, int position) {
                    memesDAO.delete(idMeme, idPack, activity);
                    SharedPreferences.Editor editor = preferences.edit();
                    // This preference key is only written in this class, never read.
                    editor.putInt("restartLayout", 1);
                    editor.apply();
                    restartLayout();
                }
            }, 2));

            loadInternMore(true);

            gridView.addOnScrollListener(new EndlessRecyclerOnScrollListener() {
                @Override
                public void onLoadMore() {
                    loadInternMore(true);
                }
            });

            progress.setVisibility(View.GONE);
            online.setVisibility(View.VISIBLE);
            add_pack_online.setVisibility(View.GONE);
            add_pack_meme.setVisibility(View.GONE);

            getSupportActionBar().setTitle("Deletar Memes");
        } else if (tipo.equals("2")) {
            // Shortcut-only mode: picking starts at once and lasts for the whole screen, so
            // neither the Up button nor a finished shortcut leaves it.
            hideMenu = true;

            mainFab.setVisibility(View.GONE);
            mainFabPatrocinio.setVisibility(View.GONE);
            // true skips the info and shortcut menu items, which hideMenu already hides in this
            // mode.
            criarAtalho(true);

            if (Conexao.verificaConexao(this)) {

                gridView.setAdapter(new ImageAdapter(activity, memesList, new ImgClickListener() {
                    @Override
                    public void onImgClick(int idMeme, int idPack, int position) {
                        String source = memesList.get(position).getImagem();
                        // PackActivity.this is needed because the callback parameter idPack
                        // shadows the field. A stored pack tipo of "0" clears isSelectedGallery,
                        // and any other value sets it.
                        if (packsDAO.getTipo(PackActivity.this.idPack).equals("0"))
                            isSelectedGallery = false;
                        else
                            isSelectedGallery = true;

                        showDialogSelectShape(source);
                    }
                }, 0));

                // Passes false as the flag to MemesDAO.getPack, unlike the true passed in the
                // delete and hide modes.
                loadInternMore(false);

                gridView.addOnScrollListener(new EndlessRecyclerOnScrollListener() {
                    @Override
                    public void onLoadMore() {
                        loadInternMore(false);
                    }
                });

                progress.setVisibility(View.GONE);
                online.setVisibility(View.VISIBLE);

            } else {
                progress.setVisibility(View.GONE);
                offline.setVisibility(View.VISIBLE);
            }
        } else {
            // Any other tipo is the hide mode. The instructions dialog is shown on every rebuild,
            // so it appears again after each tap, because each tap sets the restartLayout
            // preference and calls restartLayout.
            hideMenu = true;
            mainFab.setVisibility(View.GONE);
            mainFabPatrocinio.setVisibility(View.GONE);
            add_pack.setVisibility(View.GONE);

            AlertDialog.Builder alert = new AlertDialog.Builder(activity);
            alert.setTitle("Instruções")
                    .setMessage("Apague a lâmpada para ocultar o meme!\nAcenda a lâmpada para exibir o meme!")
                    .setPositiveButton("OK", null);
            alert.create().show();

            gridView.setAdapter(new ImageAdapter(activity, memesList, new ImgClickListener() {
                @Override
                public void onImgClick(int idMeme, int idPack, int position) {
                    SharedPreferences.Editor editor = preferences.edit();
                    editor.putInt("restartLayout", 1);
                    editor.apply();
                    restartLayout();
                }
            }, 3));

            loadInternMore(true);

            gridView.addOnScrollListener(new EndlessRecyclerOnScrollListener() {
                @Override
                public void onLoadMore() {
                    loadInternMore(true);
                }
            });

            progress.setVisibility(View.GONE);
            online.setVisibility(View.VISIBLE);
            add_pack_online.setVisibility(View.GONE);
            add_pack_meme.setVisibility(View.GONE);

            getSupportActionBar().setTitle("Ocultar Memes");
        }
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    /**
     * Appends the next page from MemesDAO and moves offset forward. Example: with 30 memes shown,
     * getPack(idPack, flag, 30) returns the following rows; if it returns 12, offset becomes 42.
     * An empty result leaves offset unchanged, so later scrolls repeat the same query. Only
     * memesList is filled, not the aligned lists, which the modes using this method never read.
     */
    private void loadInternMore(boolean isWithLegend) {
        List<Memes> memes = memesDAO.getPack(idPack, isWithLegend, offset);
        for (Memes meme : memes) {
            memesList.add(meme);
        }
        gridView.getAdapter().notifyDataSetChanged();

        offset = memesList.size();
    }

    /**
     * Offers two shape rows; the tapped index becomes tipoForma, and the meme at source is loaded
     * through Picasso into a fresh Target kept in alvoAtalho.
     */
    private void showDialogSelectShape(String source) {

        // IMAGENS and TITULOS must have the same length and order, because row i pairs IMAGENS[i]
        // with TITULOS[i].
        int[] IMAGENS = {R.drawable.ic_aspect_ratio_black_24dp, R.drawable.ic_filter_tilt_shift_black_24dp};

        final CharSequence TITULOS[] = {"Forma quadrática", "Forma arredondada"};
        AlertDialog.Builder dialog = new AlertDialog.Builder(activity);
        dialog.setTitle("Selecione a forma do ícone do atalho:");
        List<Map<String, Object>> data = new ArrayList<>();
        for (int i = 0; i < TITULOS.length; i++) {
            Map<String, Object> item = new HashMap<>();
            item.put("image", IMAGENS[i]);
            item.put("text", TITULOS[i]);
            data.add(item);
        }

        dialog.setAdapter(new SimpleAdapter(activity, data, R.layout.alert_dialog_sticker_options, new String[]{"image", "text"}, new int[]{R.id.icon, R.id.text}), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                tipoForma = which;
                alvoAtalho = getTarget();

                Picasso.with(activity)
                        .load(source)
                        .into(alvoAtalho);
            }
        });

        dialog.setNegativeButton("Cancelar", null);

        dialog.setCancelable(true);
        dialog.show();
    }

    /**
     * Enters icon-picking mode: explains the step, retitles the toolbar, and hides the add button,
     * filter FAB and sponsor FAB while recording which of them were visible; isAtalho then routes
     * grid taps to the shape dialog.
     */
    private void criarAtalho(boolean isTodosOsAtalhos) {
        AlertDialog.Builder alert = new AlertDialog.Builder(this);
        alert.setTitle("Escolha um meme como ícone do atalho!")
                .setMessage("Clique em algum meme a seguir para escolher o ícone do atalho!\nO atalho será criado na sua área de trabalho.")
                .setPositiveButton("OK", null);
        alert.create().show();

        getSupportActionBar().setTitle("Escolha o ícone:");

        if (add_pack.getVisibility() == View.VISIBLE) {
            should_add_pack_visible = true;
            add_pack.setVisibility(View.GONE);
            // Top padding drops to 0 because the add button is gone.
            gridView.setPadding(0, 0, 0, gridView.getPaddingBottom());
        } else
            should_add_pack_visible = false;

        mainFab.setVisibility(View.GONE);

        if (mainFabPatrocinio.getVisibility() == View.VISIBLE) {
            should_social_fab_visible = true;
            mainFabPatrocinio.setVisibility(View.GONE);
        } else
            should_social_fab_visible = false;

        // info and atalho are touched only when the caller has a prepared menu; before
        // onPrepareOptionsMenu runs they are null.
        if (!isTodosOsAtalhos) {
            info.setVisible(false);
            atalho.setVisible(false);
        }
        isAtalho = true;
    }

    /**
     * Undoes criarAtalho: restores the title, the add button with its top padding, the filter FAB,
     * the sponsor FAB if it had been visible, and both menu items, then clears isAtalho. Callers
     * skip this for tipo "2".
     */
    private void cancelarAtalho() {
        getSupportActionBar().setTitle(titulo);

        if (should_add_pack_visible) {
            add_pack.setVisibility(View.VISIBLE);
            gridView.setPadding(0, gridView.getPaddingBottom(), 0, gridView.getPaddingBottom());
        }

        mainFab.setVisibility(View.VISIBLE);

        if (should_social_fab_visible) {
            mainFabPatrocinio.setVisibility(View.VISIBLE);
        }

        info.setVisible(true);
        atalho.setVisible(true);

        isAtalho = false;
    }

    /**
     * Entry point for saving the pack. Offline, it shows a dialog. Online, it calls savePack
     * directly when fewer than 10 packs have been saved, or when 10 or more have been saved but no
     * video is loaded. Otherwise it explains and shows the video, and onRewarded later resets the
     * counter and calls savePack.
     */
    public void add_pack(View v) {
        if (Conexao.verificaConexao(this)) {

            // mRewardedVideoAd is created in onCreate only when qtdSalvos was at least 10, and
            // this check mirrors that condition.
            if (qtdSalvos >= 10) {
                if (mRewardedVideoAd.isLoaded()) {
                    AlertDialog.Builder alertWatchRewardedAd = new AlertDialog.Builder(PackActivity.this);
                    alertWatchRewardedAd.setTitle("Espere um pouco!")
                            .setMessage("Manter esse aplicativo no ar é bastante caro, e por isso nós temos que exibir alguns anúncios para que possamos perpetuar o app!\nIremos exibir um anúncio, e caso você assista até o final, o pack poderá ser adicionado a sua coleção!\nPode deixar que isso não vai acontecer sempre!")
                            .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    mRewardedVideoAd.show();
                                }
                            });
                    alertWatchRewardedAd.create().show();
                } else
                    savePack();
            } else
                savePack();
        } else {
            AlertDialog.Builder alert = new AlertDialog.Builder(PackActivity.this);
            alert.setTitle("Você está Offline")
                    .setMessage("Você precisa de uma conexão estável com a internet para adicionar um pack a ua coleção!")
                    .setPositiveButton("OK", null);
            alert.create().show();
        }
    }

    /**
     * Before the save options appear, SalvarMemesTask runs with mode 0 for every locally stored
     * pack of tipo "0". This happens once, guarded by atualizaBD, and the flag is written only
     * when online, so an offline attempt is repeated on the next save.
     */
    public void savePack() {
        //Atualiza DB uma vez só
        int ids[] = packsDAO.getPersonPacksIds("0");
        if (preferences.getInt("atualizaBD", 0) == 0) {
            if (Conexao.verificaConexao(this)) {
                for (int i = 0; i < ids.length; i++)
                    new SalvarMemesTask(memesDAO, ids[i], 0).execute();
                SharedPreferences.Editor editor = preferences.edit();
                editor.putInt("atualizaBD", 1);
                editor.apply();
            }
        }

        // The tapped row index (0, 1 or 2) is passed as the mode to SalvarMemesTask.
        final CharSequence TITULOS[] = {"Salvar todos os memes", "Salvar somente memes sem legendas", "Salvar somente memes com legendas"};

        AlertDialog.Builder alert = new AlertDialog.Builder(PackActivity.this);
        alert.setTitle("Adicionar pack:")
                .setItems(TITULOS, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        // Reports the addition to the server and downloads the memes in the
                        // background, then records the pack locally with tipo "0", so
                        // restartLayout hides the add button on later rebuilds.
                        new PopTask("pack_pop.php?id=" + idPack).execute();
                        new SalvarMemesTask(memesDAO, idPack, which).execute();

                        Packs pack = new Packs(idPack, titulo, "0", "");
                        packsDAO.save(pack);

                        add_pack.setVisibility(View.GONE);
                        gridView.setPadding(0, 0, 0, gridView.getPaddingBottom());

                        SharedPreferences.Editor editor = preferences.edit();
                        editor.putInt("restartLayout", 1);

                        // Only the stored counter grows; the qtdSalvos field keeps its value until
                        // onCreate reads it again. For example, a stored 9 becomes 10, and the
                        // next instance of this screen loads a rewarded video.
                        editor.putInt("qtdSalvosPack", qtdSalvos + 1);

                        editor.apply();

                    }
                })
                .setPositiveButton("Cancelar", null);
        alert.create().show();
    }

    /**
     * Runs the close animation, hides the three entries, disables their clicks and puts the chosen
     * filter's icon back on the main FAB.
     */
    private void closeSubMenusFab() {
        layoutFabAll.startAnimation(fab_close);
        layoutFabWith.startAnimation(fab_close);
        layoutFabWithout.startAnimation(fab_close);
        layoutFabAll.setVisibility(View.INVISIBLE);
        layoutFabWith.setVisibility(View.INVISIBLE);
        layoutFabWithout.setVisibility(View.INVISIBLE);
        layoutFabAll.setClickable(false);
        layoutFabWith.setClickable(false);
        layoutFabWithout.setClickable(false);
        mainFab.setImageResource(selecionada);
        fabExpanded = false;
    }

    //Opens FAB submenus
    private void openSubMenusFab() {

        // Mirror of closeSubMenusFab; the close icon replaces the filter icon until an entry is
        // chosen or the main FAB is tapped again.
        layoutFabAll.startAnimation(fab_open);
        layoutFabWith.startAnimation(fab_open);
        layoutFabWithout.startAnimation(fab_open);
        layoutFabAll.setVisibility(View.VISIBLE);
        layoutFabWith.setVisibility(View.VISIBLE);
        layoutFabWithout.setVisibility(View.VISIBLE);
        layoutFabAll.setClickable(true);
        layoutFabWith.setClickable(true);
        layoutFabWithout.setClickable(true);
        mainFab.setImageResource(R.drawable.ic_close_white_24dp);
        fabExpanded = true;
    }

    /**
     * Builds the Picasso Target for a chosen meme. When the bitmap arrives, a new thread writes it
     * as a full-quality JPEG named icon_<millis>.jpg in the app files directory. UCrop then crops
     * it in place to a 1:1 square of at most 300x300, with a circular overlay when tipoForma is 1.
     */
    private Target getTarget() {
        return new Target() {
            @Override
            public void onBitmapLoaded(final Bitmap bitmap, Picasso.LoadedFrom from) {

                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        // The timestamp gives each icon its own file, so a new pick doesn't
                        // overwrite an earlier icon.
                        long timestamp = System.currentTimeMillis();
                        File file = new File(activity.getFilesDir(), "icon_" + timestamp + ".jpg");
                        try {
                            file.getParentFile().mkdirs();
                            FileOutputStream ostream = new FileOutputStream(file);
                            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, ostream);
                            ostream.flush();
                            ostream.close();

                            iconeToCrop = Uri.fromFile(file);

                            Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, iconeToCrop);
                            sendBroadcast(intent);

                            UCrop.Options options = new UCrop.Options();
                            options.setToolbarTitle("Edite o ícone");
                            if (tipoForma == 1) {
                                options.setCircleDimmedLayer(true);
                            }

                            options.setActiveWidgetColor(Color.parseColor(temaDarkerColor));
                            options.setToolbarColor(Color.parseColor(temaDarkerColor));
                            options.setStatusBarColor(Color.parseColor(temaDarkerColor));

                            // Source and destination are the same URI, so the crop replaces the
                            // saved JPEG; starting from the activity delivers the result to
                            // onActivityResult with UCrop.REQUEST_CROP.
                            UCrop.of(iconeToCrop, iconeToCrop)
                                    .withAspectRatio(1, 1)
                                    .withMaxResultSize(300, 300)
                                    .withOptions(options)
                                    .start(activity);
                        } catch (IOException e) {
                            // A write failure is only logged; no cropper opens and picking mode
                            // stays active.
                            Log.e("IOException", e.getLocalizedMessage());
                        }
                    }
                }).start();
            }

            // A failed or pending load does nothing; the user stays in picking mode and can tap
            // another meme.
            @Override
            public void onPrepareLoad(Drawable placeHolderDrawable) {
            }

            @Override
            public void onBitmapFailed(Drawable errorDrawable) {
            }
        };
    }

    /**
     * Acts only on a successful UCrop result: it reads the cropped image, scales it to 128x128 and
     * asks for the shortcut name, prefilled with the pack title.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (resultCode == RESULT_OK) {
            if (requestCode == UCrop.REQUEST_CROP) {
                final Uri resultUri = UCrop.getOutput(data);

                try {
                    Bitmap bitmap = MediaStore.Images.Media.getBitmap(getContentResolver(), resultUri);
                    final Bitmap icon = Bitmap.createScaledBitmap(bitmap, 128, 128, true);

                    AlertDialog.Builder alert = new AlertDialog.Builder(activity);
                    alert.setTitle("Digite o nome do atalho:");

                    final EditText input = new EditText(activity);
                    input.setText(titulo);

                    alert.setView(input)
                            .setNegativeButton("Voltar", null)
                            .setPositiveButton("Criar", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int whichButton) {
                                    // A blank or whitespace-only name shows a toast and creates
                                    // nothing.
                                    if (!input.getText().toString().trim().equals("")) {
                                        // From Android O on, the launcher is asked to pin the
                                        // shortcut through ShortcutManager; older versions get the
                                        // legacy INSTALL_SHORTCUT broadcast.
                                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                                            ShortcutManager shortcutManager = getSystemService(ShortcutManager.class);
                                            if (shortcutManager != null && shortcutManager.isRequestPinShortcutSupported()) {

                                                Intent shortcutIntent = new Intent(activity, MainActivity.class);

                                                Bundle bData = new Bundle();
                                                // The shortcut opens MainActivity with abreActivity
                                                // 3 when isSelectedGallery is set and 2 otherwise,
                                                // plus the pack id and title.
                                                if (isSelectedGallery)
                                                    bData.putInt("abreActivity", 3);
                                                else
                                                    bData.putInt("abreActivity", 2);
                                                bData.putInt("abreActivityId", idPack);
                                                bData.putString("abreActivityTitulo", titulo);
                                                shortcutIntent.putExtras(bData);

                                                shortcutIntent.setAction(Intent.ACTION_MAIN);

                                                Bitmap iconFinal = icon;
                                                if (tipoForma == 1)
                                                    iconFinal = CroppedBitmap.getCroppedBitmap(icon);

                                                // qtdAtalhos gives each shortcut its own id: with 3
                                                // created so far the id is icon_pack_3, and
                                                // incrementaAtalho then raises the count to 4.
                                                int qtd_atalhos = preferences.getInt("qtdAtalhos", 0);

                                                boolean successful = shortcutManager.requestPinShortcut(
                                                        new ShortcutInfo.Builder(getApplicationContext(), "icon_pack_" + qtd_atalhos)
                                                                .setShortLabel(input.getText().toString().trim())
                                                                .setLongLabel(input.getText().toString().trim())
                                                                .setIcon(Icon.createWithBitmap(iconFinal))
                                                                .setIntent(shortcutIntent)
                                                                .build(),
                                                        null);

                                                // The count advances only when the pin request was
                                                // accepted.
                                                if (successful) {
                                                    incrementaAtalho();
                                                    Toast.makeText(activity, "Atalho criado na sua área de trabalho!", Toast.LENGTH_SHORT).show();
                                                }
                                            } else {
                                                Toast.makeText(activity, "OPS", Toast.LENGTH_SHORT).show();
                                            }
                                            // Tipo "2" stays in picking mode so another shortcut
                                            // can be made.
                                            if (!tipo.equals("2"))
                                                cancelarAtalho();
                                        } else {
                                            Intent shortcutIntent = new Intent(activity, MainActivity.class);

                                            Bundle bData = new Bundle();
                                            if (isSelectedGallery)
                                                bData.putInt("abreActivity", 3);
                                            else
                                                bData.putInt("abreActivity", 2);
                                            bData.putInt("abreActivityId", idPack);
                                            bData.putString("abreActivityTitulo", titulo);
                                            shortcutIntent.putExtras(bData);

                                            shortcutIntent.setAction(Intent.ACTION_MAIN);

                                            Intent addIntent = new Intent();
                                            addIntent.putExtra(Intent.EXTRA_SHORTCUT_INTENT, shortcutIntent);
                                            addIntent.putExtra(Intent.EXTRA_SHORTCUT_NAME, input.getText().toString().trim());
                                            // The round shape goes through
                                            // CroppedBitmap.getCroppedBitmap here too, as on the
                                            // Android O path.
                                            addIntent.putExtra(Intent.EXTRA_SHORTCUT_ICON, tipoForma == 1 ? CroppedBitmap.getCroppedBitmap(icon) : icon);

                                            addIntent.setAction("com.android.launcher.action.INSTALL_SHORTCUT");
                                            getApplicationContext().sendBroadcast(addIntent);
                                            Toast.makeText(activity, "Atalho criado na sua área de trabalho!", Toast.LENGTH_SHORT).show();
                                            if (!tipo.equals("2"))
                                                cancelarAtalho();
                                        }
                                    } else {
                                        Toast.makeText(activity, "Digite o nome do atalho!", Toast.LENGTH_SHORT).show();
                                    }
                                }
                            });

                    alert.create().show();
                } catch (IOException e) {
                    // If the cropped file can't be read, picking mode ends (except in tipo "2")
                    // and an error toast appears.
                    e.printStackTrace();
                    if (!tipo.equals("2"))
                        cancelarAtalho();
                    Toast.makeText(this, "Erro!", Toast.LENGTH_SHORT).show();
                }
            }
        }
    }

    /**
     * Raises the stored shortcut counter by one; onActivityResult reads it to form the next
     * shortcut id.
     */
    public void incrementaAtalho() {
        int qtdAtalhos = preferences.getInt("qtdAtalhos", 0) + 1;
        SharedPreferences.Editor editor = preferences.edit();
        editor.putInt("qtdAtalhos", qtdAtalhos);
        editor.apply();
    }

    /**
     * The other rewarded-video callbacks are empty; add_pack saves without a video whenever none
     * is loaded.
     */
    @Override
    public void onRewardedVideoAdLoaded() {
    }

    @Override
    public void onRewardedVideoAdOpened() {
    }

    @Override
    public void onRewardedVideoStarted() {
    }

    @Override
    public void onRewardedVideoAdClosed() {
    }

    /**
     * Watching to the end resets both the stored counter and the field, so add_pack skips the
     * video for the next saves, and then opens the save dialog.
     */
    @Override
    public void onRewarded(RewardItem reward) {
        SharedPreferences.Editor editor = preferences.edit();
        editor.putInt("qtdSalvosPack", 0);

        editor.apply();
        qtdSalvos = 0;
        savePack();
    }

    @Override
    public void onRewardedVideoAdLeftApplication() {
    }

    @Override
    public void onRewardedVideoAdFailedToLoad(int errorCode) {
    }

    @Override
    public void onRewardedVideoCompleted() {
    }

    /**
     * Fetches one page of a remote pack and appends it to the outer activity's lists. As an inner
     * class, it writes memesList, ids, isGallery, referencias, imagens and offset of PackActivity
     * directly, in onPostExecute on the main thread.
     */
    private class PackTaskInside extends AsyncTask<String, Void, JSONObject> {
        // URL onde o script exibe os packs
        private String URL = "http://app-server.example/admin/database/json/android/pack.php?id=";
        private RecyclerView gridView;
        int id;
        private CoordinatorLayout online;
        private RelativeLayout progress;
        FrameLayout frameFabLoad;

        /**
         * The query string is built here from the pack id, the caption filter and the outer
         * offset, so the offset is read when the task is constructed, not when the request runs;
         * after a first page of 20 items, the next task asks for offset=20.
         */
        public PackTaskInside(RecyclerView gridView, int id, CoordinatorLayout online, RelativeLayout progress, int legendas, FrameLayout frameFabLoad) {
            this.gridView = gridView;
            this.id = id;
            URL += id;
            this.online = online;
            this.progress = progress;
            this.frameFabLoad = frameFabLoad;
            URL += "&legendas=" + legendas + "&offset=" + offset;
        }

        @Override
        protected JSONObject doInBackground(String... strings) {
            JSONObject json = null;
            HttpURLConnection client = null;
            // Sends a POST without writing a body and reads the whole response as text.
            try {
                // Usamos a classe URL para definir o endereço
                URL url = new URL(URL);
                // A partir da URL, criamos um httpClient
                client = (HttpURLConnection) url.openConnection();
                // Definimos o verbo utilizado, em nosso exemplo POST
                client.setRequestMethod("POST");

                // Definimos que a conexão poderá ser usada para output
                client.setDoOutput(true);

                // readLine drops line breaks, so the concatenated text must still parse as a
                // single JSON object.
                StringBuffer sb = new StringBuffer();
                BufferedReader reader = new BufferedReader(new InputStreamReader(client.getInputStream()));

                // Obtenho o texto retornado e o adiciono em um buffer
                String line = "";
                while ((line = reader.readLine()) != null)
                    sb.append(line);

                json = new JSONObject(sb.toString());

            } catch (IOException | JSONException e) {
                e.printStackTrace();
                // null tells onPostExecute that the request or parsing failed.
                return null;
            } finally {
                // Finalizo o cliente HTTP
                if (client != null)
                    client.disconnect();
            }
            return json;
        }

        @Override
        protected void onPostExecute(JSONObject json) {
            try {
                // A null json throws NullPointerException here, which the catch below turns into
                // the offline view. Each element needs string fields img and id, and id is parsed
                // with Integer.parseInt.
                JSONArray memesArray = json.getJSONArray("source");
                for (int i = 0; i < memesArray.length(); i++) {
                    JSONObject memeJson = memesArray.getJSONObject(i);
                    Memes meme = new Memes("http://app-server.example/meme/" + memeJson.getString("img"), "", Integer.parseInt(memeJson.getString("id")), 0, id, 0, 0, 0);
                    memesList.add(meme);

                    // The four lists get one entry per meme, in the same order as memesList, which
                    // keeps the position lookups in restartLayout valid.
                    ids.add(Integer.parseInt(memeJson.getString("id")));
                    isGallery.add(0);
                    referencias.add(id);
                    imagens.add("http://app-server.example/meme/" + memeJson.getString("img"));
                }

                gridView.getAdapter().notifyDataSetChanged();

                frameFabLoad.setVisibility(View.GONE);

                progress.setVisibility(View.GONE);
                online.setVisibility(View.VISIBLE);

                // The next page starts after everything now in the list.
                offset = memesList.size();
            } catch (JSONException | NullPointerException e) {
                // Any failure, including one on a later page, hides both loaders and shows the
                // offline view.
                e.printStackTrace();
                frameFabLoad.setVisibility(View.GONE);
                progress.setVisibility(View.GONE);
                offline.setVisibility(View.VISIBLE);
            }
        }
    }
}
