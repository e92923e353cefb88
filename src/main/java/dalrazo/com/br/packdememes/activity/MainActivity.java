/*
 * Main screen of the app: a tabbed pager with optional "Recentes" and "Favoritos" tabs, a fixed
 * "Descobrir" tab, and one tab per saved pack, plus a floating-button menu, banner ads and toolbar
 * actions. onCreate picks and stores the theme, prepares ads, dialogs, the one-time database
 * refresh, the buttons, intent extras and notification topics, then posts the first restartLayout
 * call. restartLayout rebuilds the adapter and tab titles from the DAOs and preferences. It runs
 * again after the theme changes, after the reload button, after a pack is created, or when another
 * screen sets the "restartLayout" preference to 1. Tab positions depend on how many optional tabs
 * come before the packs, so any code that selects a pack tab must add the same offset.
 */
package dalrazo.com.br.packdememes.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.ColorStateList;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.preference.PreferenceManager;
import androidx.viewpager.widget.ViewPager;

import com.evernote.android.job.JobManager;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.firebase.messaging.FirebaseMessaging;

import java.util.Random;

import dalrazo.com.br.packdememes.R;
import dalrazo.com.br.packdememes.adapter.ViewPagerAdapter;
import dalrazo.com.br.packdememes.classe.Ads;
import dalrazo.com.br.packdememes.classe.Conexao;
import dalrazo.com.br.packdememes.classe.Packs;
import dalrazo.com.br.packdememes.classe.Temas;
import dalrazo.com.br.packdememes.data.MemesDAO;
import dalrazo.com.br.packdememes.data.PackFigurinhasDAO;
import dalrazo.com.br.packdememes.data.PacksDAO;
import dalrazo.com.br.packdememes.data.RecentesDAO;
import dalrazo.com.br.packdememes.jobs.NotificationJobCreator;
import dalrazo.com.br.packdememes.jobs.ShowNotificationJob;
import dalrazo.com.br.packdememes.layout.CreateStickerPack;
import dalrazo.com.br.packdememes.layout.SlidingTabLayout;
import dalrazo.com.br.packdememes.task.SalvarMemesTask;

/**
 * Holds the pager state, the theme values and two banner views, one per orientation, whose load
 * results are tracked separately so each loads at most once.
 */
public class MainActivity extends AppCompatActivity {
/**
 * Tab titles in pager order; rebuilt with exactly Numboftabs entries on every restartLayout call.
 */
CharSequence Titles[];
ViewPagerAdapter adapter;
SlidingTabLayout tabs;
ViewPager pager;
/**
 * Counts the always-present "Descobrir" tab; restartLayout resets it to 1 before adding packs and
 * optional tabs.
 */
int Numboftabs =1;

MemesDAO memesDAO;
PacksDAO packsDAO;
RecentesDAO recentesDAO;
SharedPreferences preferences;

private FloatingActionButton mainFab;
private FloatingActionButton create_fab, reload_fab, create_fab_sticker;
private LinearLayout layoutFabCreate, layoutFabCreateSticker, layoutFabReload;
private Animation fab_open, fab_close;
/**
 * True while the three sub-buttons are shown; the main button's click toggles on it.
 */
private boolean fabExpanded = false;

/**
 * Set from the "abreActivity" extra: 1, 2 and 4 launch another screen from onCreate, and 3 makes
 * restartLayout select a pack tab instead of the default one.
 */
int abreActivity = 0;
/**
 * Position of the requested pack within the pack list when abreActivity is 3, or -1 when the
 * requested id is no longer stored.
 */
int idMain = 0;
/**
 * Theme currently applied to the views; onResume compares it with the stored "temaID" to detect a
 * change made elsewhere.
 */
int temaID = 0;

Activity activity;

private FrameLayout adContainerView;
private AdView adViewPortrait, adViewLandscape;
/**
 * Load outcome per orientation; loadBanner requests an ad only when its orientation has neither
 * loaded nor failed, so a failure is never retried in this activity instance.
 */
private boolean isAdPortraitAlreadyLoaded = false;
private boolean isAdLandscapeAlreadyLoaded = false;
private boolean isAdPortraitFailedToLoad = false;
private boolean isAdLandscapeFailedToLoad = false;

Drawable temaGradient;
String temaLighterColor, temaDarkerColor;
AppBarLayout appBarLayout;





    /**
     * Rebuilds the tabs from scratch and picks the starting tab. Example: with 3 packs and both
     * optional tabs on, Numboftabs = 1 + 3 + 2 = 6, titles are Recentes, Favoritos, Descobrir,
     * then the three pack names at positions 3 to 5, and offset is 3.
     */
    private void restartLayout() {
        Numboftabs = 1;
        // Packs are counted first, so the array created in the branches below already has room for
        // their names.
        Numboftabs += packsDAO.quantidade();

        // An optional tab appears only if its preference is 0 (the default, meaning not disabled)
        // and its DAO reports that it has content.
        boolean exibeFavoritos = preferences.getInt("desativarFavoritos", 0) == 0 && memesDAO.hasFavoritos();
        boolean exibeRecentes = preferences.getInt("desativarRecentes", 0) == 0 && recentesDAO.hasRecentes();

        int offset;
        // offset is the index of the first pack tab, one past "Descobrir", so it is 3, 2, 2 or 1
        // depending on the optional tabs.
        if (exibeFavoritos && exibeRecentes){
            Numboftabs += 2;
            Titles =  new String[Numboftabs];
            Titles[0] = "Recentes";
            Titles[1] = "Favoritos";
            Titles[2] = "Descobrir";
            offset = 3;
        } else if (exibeRecentes) {
            Numboftabs += 1;
            Titles =  new String[Numboftabs];
            Titles[0] = "Recentes";
            Titles[1] = "Descobrir";
            offset = 2;
        } else if (exibeFavoritos) {
            Numboftabs += 1;
            Titles =  new String[Numboftabs];
            Titles[0] = "Favoritos";
            Titles[1] = "Descobrir";
            offset = 2;
        } else {
            Titles =  new String[Numboftabs];
            Titles[0] = "Descobrir";
            offset = 1;
        }

        // Pack names fill the positions after "Descobrir" in the order that packsDAO.list()
        // returns them.
        if (packsDAO.quantidade() != 0){
            for(int i=0;i< packsDAO.quantidade();i++){
                Packs pack = packsDAO.list().get(i);
                Titles[i+offset] = pack.getNome();
            }
        }

        // Creating The ViewPagerAdapter and Passing Fragment Manager, Titles for the Tabs and Number Of Tabs.
        adapter =  new ViewPagerAdapter(getSupportFragmentManager(),Titles,Numboftabs, packsDAO, exibeRecentes, exibeFavoritos);

        // Setting the adapter
        pager.setAdapter(adapter);
        // Normally the pager opens on "Descobrir" (offset - 1); when there are no optional tabs
        // that is position 0, so no call is needed.
        if(abreActivity != 3){
            if (exibeFavoritos || exibeRecentes) {
                pager.setCurrentItem(offset-1);
            }
        } else {
            // For a pack request (abreActivity 3), idMain is the pack's list position, so its tab
            // is idMain + offset; e.g. idMain 1 with offset 3 selects tab 4.
            if (this.idMain == -1){
                Toast.makeText(this, "Este pack foi excluído!", Toast.LENGTH_SHORT).show();
            } else {
                pager.setCurrentItem(this.idMain+offset);
            }
        }

        // The tab strip is attached only after the adapter is set, so it reads the new titles and
        // count.
        tabs.setViewPager(pager);

        // Clears the rebuild request so onResume does not rebuild again until another screen sets
        // the flag back to 1.
        SharedPreferences.Editor editor = preferences.edit();
        editor.putInt("restartLayout", 0);
        editor.apply();
    }

    /**
     * Rebuilds the tabs if a rebuild was requested, then re-themes the toolbar and buttons if the
     * stored theme differs from the applied one. That case rebuilds the tabs a second time, so the
     * pages are recreated with the new theme.
     */
    @Override
    protected void onResume() {
        super.onResume();

        if(preferences.getInt("restartLayout", 0) == 1){
            restartLayout();
        }

        // Default 1 is used only when no theme has been stored; onCreate always writes "temaID"
        // unless the static-theme option is on.
        if (temaID != preferences.getInt("temaID", 1)) {
        temaID = preferences.getInt("temaID", 1);

            temaGradient = Temas.getGradiente(temaID);
            temaLighterColor = Temas.getLighterColor(temaID);
            temaDarkerColor = Temas.getDarkerColor(temaID);
            appBarLayout.setBackground(temaGradient);
            mainFab.setBackgroundTintList(ColorStateList.valueOf(Color.parseColor(temaDarkerColor)));
            create_fab.setBackgroundTintList(ColorStateList.valueOf(Color.parseColor(temaLighterColor)));
            create_fab_sticker.setBackgroundTintList(ColorStateList.valueOf(Color.parseColor(temaLighterColor)));
            reload_fab.setBackgroundTintList(ColorStateList.valueOf(Color.parseColor(temaLighterColor)));

            restartLayout();
        }
    }

    /**
     * Runs when the system hands a configuration change to this activity instead of recreating it;
     * re-running loadBanner shows the banner that matches the new orientation.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        loadBanner();
    }

    /**
     * Shows the banner for the current orientation and starts its first load if needed. The two
     * AdViews keep their own state, so rotating back and forth swaps views instead of reloading.
     */
    private void loadBanner() {
        AdRequest adRequest = null;
        AdSize adSize = null;

        // The request and adaptive size are built only while at least one orientation still lacks
        // a loaded ad; they are needed only inside the load branches below.
        if (!isAdLandscapeAlreadyLoaded || !isAdPortraitAlreadyLoaded) {
            adRequest = new AdRequest.Builder().build();
            adSize = Ads.getAdSize(getWindowManager(), this);
        }

        // Clears the container first, because it must hold only the banner for the current
        // orientation.
        adContainerView.removeAllViews();
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            adContainerView.addView(adViewLandscape);

            if (!isAdLandscapeAlreadyLoaded && !isAdLandscapeFailedToLoad) {
                // Set the adaptive ad size on the ad view.
                adViewLandscape.setAdSize(adSize);

                // Start loading the ad in the background.
                adViewLandscape.loadAd(adRequest);
                // The listener records the outcome so later calls skip this orientation, whether
                // the ad loaded or failed.
                adViewLandscape.setAdListener(new AdListener() {
                    @Override
                    public void onAdLoaded() {
                        super.onAdLoaded();
                        isAdLandscapeAlreadyLoaded = true;
                    }

                    @Override
                    public void onAdFailedToLoad(LoadAdError adError) {
                        super.onAdFailedToLoad(adError);
                        isAdLandscapeFailedToLoad = true;
                    }
                });
            }
        } else {
            adContainerView.addView(adViewPortrait);

            // Portrait follows the same once-only rule as landscape, using its own pair of flags.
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
                    public void onAdFailedToLoad(LoadAdError adError) {
                        super.onAdFailedToLoad(adError);
                        isAdPortraitFailedToLoad = true;
                    }

                });
            }
        }
}

    /**
     * Sets up the whole screen. Order matters: preferences and the theme come before the views
     * that are tinted, the DAOs come before the dialogs and the database refresh, and abreActivity
     * and idMain are set before the delayed restartLayout reads them.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        MobileAds.initialize(this, Ads.getApplicationID());

        setContentView(R.layout.activity_main);

        preferences = PreferenceManager.getDefaultSharedPreferences(this);
        // With the static option on, the stored theme is kept (10 if none). Otherwise a random
        // theme is drawn on every launch, except that the very first launch uses theme 10.
        boolean staticTheme = preferences.getBoolean("staticTema", false);

        if (staticTheme) {
            temaID = preferences.getInt("temaID", 10);
        } else {
            temaID = Temas.getRando();
            boolean firstUse = preferences.getBoolean("firstUseTheme", true);
            if (firstUse) {
                temaID = 10;

                SharedPreferences.Editor editor = preferences.edit();
                // Storing the chosen theme keeps onResume's comparison equal, so the first resume
                // does not re-theme or rebuild.
                editor.putInt("temaID", temaID);
                editor.putBoolean("firstUseTheme", false);
                editor.apply();
            } else {
                SharedPreferences.Editor editor = preferences.edit();
                editor.putInt("temaID", temaID);
                editor.apply();
            }
        }

        temaGradient = Temas.getGradiente(temaID);
        temaLighterColor = Temas.getLighterColor(temaID);
        temaDarkerColor = Temas.getDarkerColor(temaID);

        MobileAds.initialize(this, new OnInitializationCompleteListener() {
            @Override
            public void onInitializationComplete(InitializationStatus initializationStatus) {
            }
        });

        //AdViewContainer
        adContainerView = findViewById(R.id.ad_view_container);
        // One AdView per orientation, both using the same ad unit id; loadBanner decides which one
        // is attached.
        adViewLandscape = new AdView(this);
        adViewLandscape.setAdUnitId(getString(R.string.banner_ad_unit_id));
        adViewPortrait = new AdView(this);
        adViewPortrait.setAdUnitId(getString(R.string.banner_ad_unit_id));
        loadBanner();

        appBarLayout = findViewById(R.id.appbar);

        //Fab Animations
        fab_open = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.fab_open);
        fab_close = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.fab_close);


        pager = findViewById(R.id.pager);

        // Assiging the Sliding Tab Layout View
        tabs = findViewById(R.id.tabs);

        // Setting Custom Color for the Scroll bar indicator of the Tab View
        tabs.setCustomTabColorizer(new SlidingTabLayout.TabColorizer() {
            // The tab indicator is always white, whatever the position or theme.
            @Override
            public int getIndicatorColor(int position) {
                return Color.parseColor("#FFFFFF");
            }
        });

        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));


        getSupportActionBar().setTitle("Pack de Memes");
        // appbar color
        appBarLayout.setBackground(temaGradient);

        packsDAO = PacksDAO.getInstance(this);
        memesDAO = MemesDAO.getInstance(this);
        recentesDAO = RecentesDAO.getInstance(this);

        // Final local copy of the DAO, so it can be captured by the refresh tasks below.
        final MemesDAO memesDAO = MemesDAO.getInstance(this);

        //Alerts Setup

        final String tipo = preferences.getString("tipo", "");
        final String gboardFirstAlert = preferences.getString("gboardFirstAlert", "");
        // Any "tipo" other than "1", including the empty default on a fresh install, sends the
        // user to the intro screen; the sticker-pack notice is shown only once that value is "1".
        if(!tipo.equals("1")){
            Intent it = new Intent(MainActivity.this, IntroActivity.class);
            startActivity(it);
        } else {
            PackFigurinhasDAO figurinhasDAO = PackFigurinhasDAO.getInstance(this);
            // The notice appears only when at least one sticker pack exists and it has not been
            // acknowledged yet.
            if(figurinhasDAO.getQuantidade() > 0) {
                if (!gboardFirstAlert.equals("1")) {
                    final Context auxContext = this;
                    AlertDialog.Builder builder = new AlertDialog.Builder(this);
                    builder.setTitle("Novo! Envie figurinhas também no Instagram, Twitter, Telegram, Messenger, etc.")
                            .setView(R.layout.dialog_info_gboard)
                            .setPositiveButton("FECHAR", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int i) {
                                    // Closing the first dialog opens a second with a reminder;
                                    // only that second dialog's OK stores "gboardFirstAlert" =
                                    // "1", so dismissing it any other way shows both dialogs again
                                    // on the next launch.
                                    AlertDialog.Builder builder1 = new AlertDialog.Builder(auxContext);
                                    builder1.setTitle("Atenção")
                                            .setMessage("Caso queira ver essas instruções novamente, entre em um pack de figurinhas e selecione o botão de três pontos ao lado do botão 'Ativar' no menu!")
                                            .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(DialogInterface dialogInterface, int i) {
                                                    SharedPreferences.Editor editor = preferences.edit();
                                                    editor.putString("gboardFirstAlert", "1");
                                                    editor.apply();
                                                }
                                            });
                                    AlertDialog alertDialog = builder1.create();
                                    alertDialog.show();
                                }
                            });
                    AlertDialog alertDialog = builder.create();
                    alertDialog.show();
                }
            }
        }

        //Atualiza BD
        int[] keys = packsDAO.getPersonPacksIds("0");
        // Runs once per install, and only while a connection is available: one SalvarMemesTask is
        // started for each pack id returned for "0". The flag is written right after the tasks are
        // started, not when they finish.
        if(preferences.getInt("atualizaBD", 0) == 0 && Conexao.verificaConexao(this)){
            //Atualiza todos os packs na primeira vez.
            for(int i = 0; i < keys.length; i++) {
                SalvarMemesTask salvarMemesTask = new SalvarMemesTask(memesDAO, keys[i], 0);
                salvarMemesTask.execute();
            }
            SharedPreferences.Editor editor = preferences.edit();
            editor.putInt("atualizaBD", 1);
            editor.apply();
        }

        // fabs
        mainFab = findViewById(R.id.main_fab);
        layoutFabCreate = findViewById(R.id.layout_create_fab);
        layoutFabCreateSticker = findViewById(R.id.layout_create_sticker_fab);
        layoutFabReload = findViewById(R.id.layout_reload_fab);
        create_fab = findViewById(R.id.create_fab);
        create_fab_sticker = findViewById(R.id.create_sticker_fab);
        reload_fab = findViewById(R.id.reload_fab);
        mainFab.setBackgroundTintList(ColorStateList.valueOf(Color.parseColor(temaDarkerColor)));
        create_fab.setBackgroundTintList(ColorStateList.valueOf(Color.parseColor(temaLighterColor)));
        create_fab_sticker.setBackgroundTintList(ColorStateList.valueOf(Color.parseColor(temaLighterColor)));
        reload_fab.setBackgroundTintList(ColorStateList.valueOf(Color.parseColor(temaLighterColor)));

        // The main button only toggles the sub-menu; each sub-button's action is attached to its
        // surrounding layout, not to the small button inside it.
        mainFab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (fabExpanded){
                    closeSubMenusFab();
                } else {
                    openSubMenusFab();
                }
            }
        });

        // Reload closes the sub-menu, then rebuilds the tabs from the current DAO contents.
        layoutFabReload.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                closeSubMenusFab();
                restartLayout();
            }
        });

        // Keeps a reference to the activity itself, because inside the listener "this" refers to
        // the listener.
        final MainActivity activity = this;
        layoutFabCreateSticker.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                CreateStickerPack.create(activity, true, "", false);
            }
        });

        layoutFabCreate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                closeSubMenusFab();
                alertCriaPackMemes(view.getContext());
            }
        });

        //AbreActivity Params

        Intent it = getIntent();
        // abreActivity stays 0 when the intent has no extras, so none of the branches below runs.
        Bundle params = it.getExtras();
        if (params != null){
            abreActivity = params.getInt("abreActivity", 0);
        }
        // Codes 1, 2 and 4 open a category, pack or event screen on top of this one, passing on
        // the id and title extras (defaults 0 and ""); the pack screen also gets "tipo" "0".
        if (abreActivity == 1) {
            Intent it1 = new Intent(MainActivity.this, CategoriaActivity.class);

            Bundle params1 = new Bundle();
            params1.putInt("id", params.getInt("abreActivityId", 0));
            params1.putString("titulo", params.getString("abreActivityTitulo", ""));
            it1.putExtras(params1);
            startActivity(it1);
        } else if (abreActivity == 2){
            Intent it1 = new Intent(MainActivity.this, PackActivity.class);

            Bundle params1 = new Bundle();
            params1.putInt("id", params.getInt("abreActivityId", 0));
            params1.putString("titulo", params.getString("abreActivityTitulo", ""));
            params1.putString("tipo", "0");
            it1.putExtras(params1);
            startActivity(it1);
        } else if (abreActivity == 4){
            Intent it1 = new Intent(MainActivity.this, EventoActivity.class);

            Bundle params1 = new Bundle();
            params1.putInt("id", params.getInt("abreActivityId", 0));
            params1.putString("titulo", params.getString("abreActivityTitulo", ""));
            it1.putExtras(params1);
            startActivity(it1);
        }

        // Code 3 stays on this screen: the pack id becomes a list position for restartLayout, or
        // -1 so restartLayout shows a "pack deleted" toast instead of selecting a tab.
        if (this.abreActivity == 3) {
            if (packsDAO.hasId(params.getInt("abreActivityId", 0))) {
                idMain = packsDAO.getPositionID(params.getInt("abreActivityId", 0));
            } else {
                idMain = -1;
            }
        }

        //Shortcuts
        int atalho = it.getIntExtra("atalho", 0);
        if (atalho != 0) {
            if (atalho == 1) {
                alertCriaPackMemes(this);
            } else if (atalho == 2) {
                CreateStickerPack.create(this, true, "", false);
            }
        }

        // Each topic is subscribed unless its preference is set to something other than 0. A
        // nonzero value only skips the subscription on this launch; it does not unsubscribe.
        FirebaseMessaging.getInstance().subscribeToTopic("testandoNot");
        if (preferences.getInt("notficacaoNovosEventos", 0) == 0)
            FirebaseMessaging.getInstance().subscribeToTopic("eventos");
        if (preferences.getInt("notficacaoNovosPacks", 0) == 0) {
            FirebaseMessaging.getInstance().subscribeToTopic("packs");
            FirebaseMessaging.getInstance().subscribeToTopic("packsAndroid");
        }
        if (preferences.getInt("notficacaoNovosCats", 0) == 0)
            FirebaseMessaging.getInstance().subscribeToTopic("categorias");

        // The first tab build is posted to run 200 ms later on the main thread, after onCreate has
        // returned and the fields set above are final.
        new Handler().postDelayed(new Runnable() {
            public void run() {
                restartLayout();
            }
        }, 200);

        // Registers the notification job creator with the job manager and schedules the periodic
        // notification job on every creation of this activity.
        JobManager.create(this).addJobCreator(new NotificationJobCreator());
        ShowNotificationJob.schedulePeriodic();
    }

    /**
     * Asks for a pack name and saves a new pack with a random id in 0 to 999999. The name is
     * trimmed, and a blank name only shows a toast and saves nothing. A successful save rebuilds
     * the tabs so the new pack's tab appears.
     */
    private void alertCriaPackMemes(final Context context) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle("Criar Pack de Memes")
                .setMessage("Digite o nome do Pack:");
        final EditText input = new EditText(context);
        builder.setView(input)
                .setNegativeButton("Cancelar", null)
                .setPositiveButton("Criar", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        if (!input.getText().toString().trim().equals("")) {
                            int idPack = new Random().nextInt(1000000);
                            Packs pack = new Packs(idPack, input.getText().toString().trim(), "1", "");
                            packsDAO.save(pack);
                            restartLayout();
                        } else {
                            Toast.makeText(MainActivity.this, "Digite o nome do pack!", Toast.LENGTH_SHORT).show();
                        }
                    }
                });
        AlertDialog alertDialog = builder.create();
        alertDialog.show();
    }

    /**
     * Hides the three sub-button layouts with the close animation and makes them non-clickable, so
     * the invisible layouts no longer react to taps; the main icon returns to its collapsed form.
     */
    private void closeSubMenusFab(){
        layoutFabCreate.startAnimation(fab_close);
        layoutFabCreateSticker.startAnimation(fab_close);
        layoutFabReload.startAnimation(fab_close);
        layoutFabCreate.setVisibility(View.INVISIBLE);
        layoutFabCreateSticker.setVisibility(View.INVISIBLE);
        layoutFabReload.setVisibility(View.INVISIBLE);
        layoutFabCreate.setClickable(false);
        layoutFabCreateSticker.setClickable(false);
        layoutFabReload.setClickable(false);
        mainFab.setImageResource(R.drawable.ic_etc_white_24dp);
        fabExpanded = false;
    }

    /**
     * Mirror of closeSubMenusFab: shows and enables the three layouts, shows the close icon on the
     * main button and sets fabExpanded.
     */
    private void openSubMenusFab(){
        layoutFabCreate.startAnimation(fab_open);
        layoutFabCreateSticker.startAnimation(fab_open);
        layoutFabReload.startAnimation(fab_open);
        layoutFabCreate.setVisibility(View.VISIBLE);
        layoutFabCreateSticker.setVisibility(View.VISIBLE);
        layoutFabReload.setVisibility(View.VISIBLE);
        layoutFabCreate.setClickable(true);
        layoutFabCreateSticker.setClickable(true);
        layoutFabReload.setClickable(true);
        mainFab.setImageResource(R.drawable.ic_close_white_24dp);
        fabExpanded = true;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_main, menu);
        return true;
    }

    /**
     * Routes toolbar items to screens or external links. Any id not matched explicitly falls
     * through to the store listing, which tries the store app's market: link first and uses the
     * web listing if no activity can handle it.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == R.id.pesquisa) {
            Intent it1 = new Intent(MainActivity.this, PesquisaActivity.class);
            startActivity(it1);
        } else if (id == R.id.teclado) {
            Intent it = new Intent(MainActivity.this, TecladoActivity.class);
            startActivity(it);
        } else if (id == R.id.action_settings) {
            Intent it = new Intent(MainActivity.this, ConfiguracoesActivity.class);
            startActivity(it);
        } else if (id == R.id.share) {
            // Shares the app's store listing URL as plain text through the system chooser.
            Intent sharingIntent = new Intent();
            sharingIntent.setAction(Intent.ACTION_SEND);
            String shareBody = "https://play.google.com/store/apps/details?id=dalrazo.com.br.packdememes";
            sharingIntent.putExtra(Intent.EXTRA_TEXT, shareBody);
            sharingIntent.setType("text/plain");
            startActivity(Intent.createChooser(sharingIntent, "Compartilhar Pack de Memes"));
        } else if (id == R.id.facebook) {
            Intent facebookIntent;
            // getPackageInfo throws when the native app is not installed; the catch then switches
            // to the web page, so the user always gets some link to open.
            try {
                getPackageManager().getPackageInfo("com.facebook.katana", 0);
                facebookIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("fb://page/000000000000000"));
            } catch (Exception e) {
                facebookIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.facebook.com/example.page"));
            }
            startActivity(facebookIntent);
        } else if (id == R.id.twitter) {
            Intent intent;
            try {
                getPackageManager().getPackageInfo("com.twitter.android", 0);
                intent = new Intent(Intent.ACTION_VIEW, Uri.parse("twitter://user?user_id=000000000000000000"));
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            } catch (Exception e) {
                intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://twitter.com/example_account"));
            }
            startActivity(intent);
        } else {
            try {
                startActivity(new Intent(Intent.ACTION_VIEW,
                        Uri.parse("market://details?id=dalrazo.com.br.packdememes")));
            } catch (ActivityNotFoundException anfe) {
                startActivity(new Intent(Intent.ACTION_VIEW,
                        Uri.parse("https://play.google.com/store/apps/details?id=dalrazo.com.br.packdememes")));
            }
        }

        // The item is always passed to the superclass after it has been handled here, and its
        // result is returned.
        return super.onOptionsItemSelected(item);
    }
}
