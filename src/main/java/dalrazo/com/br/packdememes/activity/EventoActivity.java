/*
 * Event detail screen: it sets up an adaptive banner ad, a one-item floating action menu, a
 * collapsing toolbar and two RecyclerViews. Loading the event content is handed to ShowEventTask,
 * which receives the event id and nearly every view. When there is no connection, only the
 * progress view is swapped for the offline view. Separate portrait and landscape AdViews, each
 * with its own loaded and failed flags, let loadBanner attach the right one for the current
 * orientation and request an ad for it at most once.
 */
package dalrazo.com.br.packdememes.activity;

import android.content.res.Configuration;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.widget.NestedScrollView;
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
import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.appbar.CollapsingToolbarLayout;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

import de.hdodenhof.circleimageview.CircleImageView;

import dalrazo.com.br.packdememes.R;
import dalrazo.com.br.packdememes.classe.Ads;
import dalrazo.com.br.packdememes.classe.Conexao;
import dalrazo.com.br.packdememes.layout.GridSpacingItemDecoration;
import dalrazo.com.br.packdememes.task.ShowEventTask;

/**
 * Reads the event id from the launching intent and lets ShowEventTask fill in the content.
 */
public class EventoActivity extends AppCompatActivity {
    /**
     * Tracks whether the sub-menu is open; the main FAB's click handler uses it to choose between
     * opening and closing.
     */
    private boolean fabExpanded = false;
    private Animation fab_open, fab_close;
    LinearLayout layoutSiteFab;
    FloatingActionButton mainFab, siteFab;
    FrameLayout fabLayout;

    /**
     * One AdView per orientation so each can be sized for its own screen width.
     */
    private AdView adViewPortrait, adViewLandscape;
    private FrameLayout adContainerView;
    /**
     * These flags stop a second request for an AdView that has already loaded or failed; nothing
     * in this class resets them, so a failed banner is not retried.
     */
    private boolean isAdPortraitAlreadyLoaded = false, isAdLandscapeAlreadyLoaded = false, isAdPortraitFailedToLoad = false, isAdLandscapeFailedToLoad = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_evento);

        // The completion callback is empty; loading the banner does not wait for initialization to
        // finish.
        MobileAds.initialize(this, new OnInitializationCompleteListener() {
            @Override
            public void onInitializationComplete(InitializationStatus initializationStatus) {
            }
        });

        adContainerView = findViewById(R.id.ad_view_container);

        // Both views use the same ad unit; only the size given in loadBanner differs.
        adViewLandscape = new AdView(this);
        adViewLandscape.setAdUnitId(getString(R.string.banner_ad_unit_id));
        adViewPortrait = new AdView(this);
        adViewPortrait.setAdUnitId(getString(R.string.banner_ad_unit_id));

        loadBanner();

        fab_open = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.fab_open);
        fab_close = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.fab_close);

        fabLayout = findViewById(R.id.fabFrame);

        layoutSiteFab = findViewById(R.id.layout_site_fab);

        mainFab = findViewById(R.id.main_fab);
        siteFab = findViewById(R.id.site_fab);

        final NestedScrollView online = findViewById(R.id.online);
        final RelativeLayout offline = findViewById(R.id.offline);
        final RelativeLayout progress = findViewById(R.id.progress);
        TextView textPack = findViewById(R.id.textPack);
        TextView textMemes = findViewById(R.id.textMeme);
        final TextView titulo = findViewById(R.id.titulo);
        final TextView subtitulo = findViewById(R.id.subtitulo);
        final ImageView img = findViewById(R.id.img);
        final View bar = findViewById(R.id.bar);
        final CircleImageView icon = findViewById(R.id.icon);
        final RecyclerView packs = findViewById(R.id.packs);
        // Nested scrolling is turned off so both lists scroll with the enclosing NestedScrollView
        // instead of on their own.
        packs.setNestedScrollingEnabled(false);
        final RecyclerView memes = findViewById(R.id.memes);
        memes.setNestedScrollingEnabled(false);
        final Button vertodos = findViewById(R.id.vertodos);

        mainFab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (fabExpanded) {
                    closeSubMenusFab();
                } else {
                    openSubMenusFab();
                }
            }
        });

        final Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        final CollapsingToolbarLayout collapsingToolbar = findViewById(R.id.collapsing_toolbar);
        collapsingToolbar.setTitle(" "); //para iniciar com o título vazio
        final AppBarLayout appBarLayout = findViewById(R.id.appbar);

        Bundle extras = getIntent().getExtras();
        // The intent must carry extras with "id"; getExtras() returning null would throw here.
        final int id = extras.getInt("id");

        int orientacao = getResources().getConfiguration().orientation;
        int spanCount, spacing;

        spacing = getResources().getDimensionPixelSize(R.dimen.spacing);

        // Portrait uses 2 columns and landscape 4, and the spacing decoration gets the same count
        // so its gaps match the column layout.
        if (orientacao == Configuration.ORIENTATION_PORTRAIT) {
            spanCount = 2;
            memes.setLayoutManager(new GridLayoutManager(this, spanCount));
        } else {
            spanCount = 4;
            memes.setLayoutManager(new GridLayoutManager(this, spanCount));
        }
        memes.addItemDecoration(new GridSpacingItemDecoration(spanCount, spacing, false)); //spanCount = colunas

        // Without a connection the task never runs; hiding the progress view and showing the
        // offline view is the only change.
        if (Conexao.verificaConexao(this) == true) {
            // The task gets the event id plus the views it must fill or show, including the FAB
            // views, so it can control what ends up on screen.
            ShowEventTask request = new ShowEventTask(this, titulo, subtitulo, img, icon, packs, memes, bar, id, collapsingToolbar, appBarLayout, toolbar, vertodos, online, progress, textPack, textMemes, fabLayout, layoutSiteFab, mainFab, siteFab);
            request.execute();
        } else {
            progress.setVisibility(View.GONE);
            offline.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Attaches the AdView for the current orientation to the container and requests an ad only if
     * that view has neither loaded nor failed.
     */
    private void loadBanner() {
        AdSize adSize = null;
        AdRequest adRequest = null;
        // The request and the size are built only while at least one orientation has not loaded;
        // if both have loaded they stay null, but then neither load branch runs.
        if (!isAdLandscapeAlreadyLoaded || !isAdPortraitAlreadyLoaded) {
            adRequest = new AdRequest.Builder().build();
            adSize = Ads.getAdSize(getWindowManager(), this);
        }

        // Clearing the container first ensures that only one of the two AdViews is shown at a
        // time.
        adContainerView.removeAllViews();

        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            adContainerView.addView(adViewLandscape);

            // In landscape, for example, a first call with both flags false sets the size, loads
            // the ad and registers a listener that flips one of the two flags.
            if (!isAdLandscapeAlreadyLoaded && !isAdLandscapeFailedToLoad) {
                adViewLandscape.setAdSize(adSize);
                adViewLandscape.loadAd(adRequest);

                // The listener is registered after loadAd; its callbacks only update this view's
                // flags.
                adViewLandscape.setAdListener(new AdListener() {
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

                adViewPortrait.setAdListener(new AdListener() {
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
     * Reverses openSubMenusFab: it plays the close animation, stops the sub-menu from taking
     * clicks and restores the main icon.
     */
    private void closeSubMenusFab() {
        layoutSiteFab.startAnimation(fab_close);
        layoutSiteFab.setVisibility(View.INVISIBLE);  //visibilidade acontece quando a animação tá acontecenda
        layoutSiteFab.setClickable(false);
        mainFab.setImageResource(R.drawable.ic_etc_white_24dp);
        fabExpanded = false;
    }

    //para abrir sub Menu - FloatingActionMenu
    private void openSubMenusFab() {
        // The sub-menu is made clickable only while it is shown, so taps on the hidden layout are
        // ignored.
        layoutSiteFab.startAnimation(fab_open);
        layoutSiteFab.setVisibility(View.VISIBLE);
        layoutSiteFab.setClickable(true);
        mainFab.setImageResource(R.drawable.ic_close_white_24dp);
        fabExpanded = true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem){
        // The up arrow behaves like back, and the call still passes to super afterwards.
        if (menuItem.getItemId() == android.R.id.home){
            super.onBackPressed();
        }
        return super.onOptionsItemSelected(menuItem);
    }
}
