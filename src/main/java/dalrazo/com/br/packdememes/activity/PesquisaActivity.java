/*
 * Searches packs and memes remotely as the user types, and shows the matches in a two- or
 * four-column paged grid under a pack/meme selection bar. Each text change cancels the pending
 * timer and starts a new 600 ms one, so only a pause in typing checks connectivity and calls
 * loadLayout on the UI thread. loadLayout resets the shared lists and offset, binds a new adapter,
 * and starts a count task and a first page task. The count task can switch the mode or show the
 * empty-result view, and the page task appends items and advances the offset. A stale-result check
 * makes sure only tasks started by the latest loadLayout touch the screen.
 */
package dalrazo.com.br.packdememes.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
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
import com.google.android.material.appbar.AppBarLayout;
import com.squareup.picasso.Picasso;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import dalrazo.com.br.packdememes.R;
import dalrazo.com.br.packdememes.adapter.CategoriaAdapter;
import dalrazo.com.br.packdememes.adapter.ImageAdapter;
import dalrazo.com.br.packdememes.classe.Ads;
import dalrazo.com.br.packdememes.classe.Conexao;
import dalrazo.com.br.packdememes.classe.Memes;
import dalrazo.com.br.packdememes.classe.Packs;
import dalrazo.com.br.packdememes.classe.Temas;
import dalrazo.com.br.packdememes.interfaces.ImgClickListener;
import dalrazo.com.br.packdememes.interfaces.OpenClickListener;
import dalrazo.com.br.packdememes.layout.EndlessRecyclerOnScrollListener;
import dalrazo.com.br.packdememes.layout.GridSpacingItemDecoration;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PesquisaActivity extends AppCompatActivity {
    /**
     * Field texto holds the latest text from the watcher and is read later by the timer thread;
     * txtURL holds the URL-encoded query that every request in loadLayout appends.
     */
    EditText pesquisa;
    private Timer timer;
    RelativeLayout progress, noSearch;
    ProgressBar progressBar, progressFrameFabLoad;
    CharSequence texto = "";
    Activity activity;
    TextView txtPack, txtMeme;
    AppBarLayout appBar;
    FrameLayout frameFabLoad;
    LinearLayout selectionBar, show;
    ImageView sem_meme;
    RecyclerView recyclerView;
    /**
     * True shows packs and false shows memes; loadLayout, the page tasks and the count task all
     * branch on it.
     */
    boolean isPack = true;
    /**
     * Stays 0 below API 21, because it is only read from the app bar there.
     */
    float defaultElevation = 0;
    /**
     * Start index for the next page request; each page result sets it to the current list size.
     */
    int offset = 0;
    List<Packs> packsList = new ArrayList<>();
    List<Memes> memesList = new ArrayList<>();
    /**
     * Parallel to memesList: index i of ids, isGallery, referencias and imagens describes the meme
     * at memesList index i, and all four go to MemeActivity together.
     */
    ArrayList<Integer> ids = new ArrayList<>();
    ArrayList<Integer> isGallery = new ArrayList<>();
    ArrayList<Integer> referencias = new ArrayList<>();
    ArrayList<String> imagens = new ArrayList<>();
    String txtURL = "";

    // AdMob
    private FrameLayout adContainerView;
    /**
     * One banner per orientation, so a rotation can reattach a view that already loaded instead of
     * requesting again.
     */
    private AdView adViewLandscape;
    private AdView adViewPortrait;
    /**
     * Set by the ad listeners; a banner is requested only while its orientation has neither loaded
     * nor failed.
     */
    private boolean isAdPortraitAlreadyLoaded = false;
    private boolean isAdLandscapeAlreadyLoaded = false;
    private boolean isAdPortraitFailedToLoad = false;
    private boolean isAdLandscapeFailedToLoad = false;

    /**
     * Sets up ads, theme colours and the grid, then wires the debounced search; no search runs
     * until the user types.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pesquisa);

        //Inicia o AdMob
        MobileAds.initialize(this, new OnInitializationCompleteListener(){
            @Override
            public void onInitializationComplete(InitializationStatus initializationStatus) {}
        });

        // Both views share one ad unit id; loadBanner chooses which one is attached.
        adContainerView = findViewById(R.id.ad_view_container);
        adViewLandscape = new AdView(this);
        adViewLandscape.setAdUnitId(getString(R.string.banner_ad_unit_id));
        adViewPortrait = new AdView(this);
        adViewPortrait.setAdUnitId(getString(R.string.banner_ad_unit_id));
        loadBanner();

        Toolbar toolbar = findViewById(R.id.toolbar);
        final SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        appBar = findViewById(R.id.appbar);
        Toolbar toolbar1 = findViewById(R.id.toolbar);
        // Theme id 1 is used when no "temaID" preference is stored; it picks the lighter, darker
        // and gradient colours below.
        int temaID = sharedPref.getInt("temaID", 1);
        String lighterColor = Temas.getLighterColor(temaID);
        String darkerColor = Temas.getDarkerColor(temaID);
        Drawable gradiente = Temas.getGradiente(temaID);
        setSupportActionBar(toolbar1);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        pesquisa = findViewById(R.id.pesquisa);
        activity = this;

        // The original elevation is saved so the empty, prompt and offline states can restore it
        // after a search set it to 0.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            defaultElevation = appBar.getElevation();
        }

        recyclerView = findViewById(R.id.recyclerView);

        // Referenciando elementos do XML Java
        final RelativeLayout offline = findViewById(R.id.offline);
        final RelativeLayout digite = findViewById(R.id.insert_search);
        show = findViewById(R.id.show_search);
        selectionBar = findViewById(R.id.selectionBar);
        txtPack = findViewById(R.id.txtPack);
        txtMeme = findViewById(R.id.txtMeme);
        sem_meme = findViewById(R.id.sem_meme);
        noSearch = findViewById(R.id.no_search);
        progress = findViewById(R.id.progress);
        progressBar = findViewById(R.id.progressBar);
        progressFrameFabLoad = findViewById(R.id.progressFrameFabLoad);
        frameFabLoad = findViewById(R.id.frameFabLoad);

        // Atualizando Cor
        progressFrameFabLoad.getIndeterminateDrawable().setColorFilter(Color.WHITE, PorterDuff.Mode.MULTIPLY);
        // The page spinner is tinted with the darker theme colour; the load-more pill gets a
        // left-to-right gradient with a 100 px corner radius, so it draws rounded.
        progressBar.getIndeterminateDrawable().setColorFilter(Color.parseColor(darkerColor), android.graphics.PorterDuff.Mode.MULTIPLY);
        GradientDrawable frameFabLoadGradiente = new GradientDrawable();
        frameFabLoadGradiente.setColors(new int[]{Color.parseColor(lighterColor), Color.parseColor(darkerColor)});
        frameFabLoadGradiente.setGradientType(GradientDrawable.LINEAR_GRADIENT);
        frameFabLoadGradiente.setOrientation(GradientDrawable.Orientation.LEFT_RIGHT);
        frameFabLoadGradiente.setCornerRadius(100);
        frameFabLoad.setBackground(frameFabLoadGradiente);
        selectionBar.setBackground(gradiente);

        int orientation = this.getResources().getConfiguration().orientation;
        int spacingInPixels = getResources().getDimensionPixelSize(R.dimen.spacing);

        // Portrait uses 2 columns and landscape uses 4; the spacing decoration is given the same
        // count so gutters match the columns.
        if (orientation == Configuration.ORIENTATION_PORTRAIT) {
            recyclerView.setLayoutManager(new GridLayoutManager(this, 2));
            recyclerView.addItemDecoration(new GridSpacingItemDecoration(2, spacingInPixels, false));
        } else {
            recyclerView.setLayoutManager(new GridLayoutManager(this, 4));
            recyclerView.addItemDecoration(new GridSpacingItemDecoration(4, spacingInPixels, false));
        }

        // The watcher and the timer thread share texto and timer, so each keystroke is seen by
        // both.
        pesquisa.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                // Cancelling here drops the search scheduled by the previous keystroke, so typing
                // "gato" quickly yields one search rather than four.
                texto = s;

                // Lógica para o Delay do usuário digitar
                if (timer != null)
                    timer.cancel();
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {

            }

            // A fresh Timer is made for every edit because a cancelled Timer cannot be scheduled
            // again; onTextChanged always runs before this and cancels the earlier one.
            @Override
            public void afterTextChanged(final Editable s) {

                // Search runs only after the user stops typing for 600 ms
                timer = new Timer();
                // The task runs on the Timer's own thread, so the connectivity check happens off
                // the UI thread and every view change is posted through runOnUiThread.
                timer.schedule(new TimerTask() {

                    @Override
                    public void run() {

                        // Offline always wins: the offline view is shown whatever was typed.
                        boolean temConexao = Conexao.verificaConexao(activity);
                        if (temConexao) {
                            // A query needs at least 2 characters; with "a" or an empty box the
                            // prompt view comes back instead.
                            if (texto.length() > 1) {
                                try {
                                    // Encoding makes the text safe as a query value, for example
                                    // "gato preto" becomes "gato+preto"; the fallback only swaps
                                    // spaces for plus signs.
                                    txtURL = URLEncoder.encode(texto.toString(), "UTF-8");
                                } catch (UnsupportedEncodingException e) {
                                    txtURL = texto.toString().replaceAll(" ", "+");
                                }
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        // Both tabs are made visible again here because an earlier
                                        // count result may have hidden one of them.
                                        progress.setVisibility(View.VISIBLE);
                                        txtPack.setVisibility(View.VISIBLE);
                                        txtMeme.setVisibility(View.VISIBLE);
                                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                                            appBar.setElevation(0);
                                        }
                                        noSearch.setVisibility(View.GONE);
                                        offline.setVisibility(View.GONE);
                                        digite.setVisibility(View.GONE);
                                        show.setVisibility(View.VISIBLE);
                                        // Runs on the UI thread because loadLayout replaces the
                                        // adapter and starts AsyncTasks.
                                        loadLayout();
                                    }
                                });
                            } else {
                                // Too-short text: the results are hidden and the app bar gets its
                                // saved elevation back.
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                                            appBar.setElevation(defaultElevation);
                                        }
                                        show.setVisibility(View.GONE);
                                        noSearch.setVisibility(View.GONE);
                                        offline.setVisibility(View.GONE);
                                        digite.setVisibility(View.VISIBLE);
                                    }
                                });
                            }
                        } else {
                            // No connection: the same layout reset as the short-text branch, but
                            // the offline view is shown.
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                                        appBar.setElevation(defaultElevation);
                                    }
                                    show.setVisibility(View.GONE);
                                    noSearch.setVisibility(View.GONE);
                                    digite.setVisibility(View.GONE);
                                    offline.setVisibility(View.VISIBLE);
                                }
                            });
                        }
                    }

                }, 600);

            }

        });

    }

    /**
     * The theme gradient is read again on every resume, so a changed "temaID" takes effect when
     * the user comes back to this screen.
     */
    @Override
    protected void onResume(){
        super.onResume();
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        Drawable gradiente = Temas.getGradiente(sharedPref.getInt("temaID", 1));
        appBar.setBackground(gradiente);
    }

    /**
     * Cancelling stops a pending search from running after the screen is gone; tasks already
     * started are not cancelled.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (timer != null)
            timer.cancel();
    }

    /**
     * The toolbar up arrow acts as back.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home) {
            super.onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }

    // AdMob
    private void loadBanner() {
        // Verifica se o anúncio já foi carregado
        AdRequest adRequest = null;
        // The request and size stay null when both banners have loaded; the checks below then skip
        // loadAd, so the nulls are never used.
        AdSize adSize = null;
        // On the first call from onCreate both flags are false, so a request and an adaptive size
        // are always built.
        if (!(isAdLandscapeAlreadyLoaded && isAdPortraitAlreadyLoaded)) {
            adRequest = new AdRequest.Builder().build();
            adSize = Ads.getAdSize(getWindowManager(), this);
        } // Fim Verifica se o anúncio já foi carregado

        // Limpa o layout do AdMob, evitando layout duplicado
        adContainerView.removeAllViews();

        // Verifica se a tela está em retrato ou paisagem
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) { // Paisagem
            // Insere layout de paisagem no FrameLayout
            adContainerView.addView(adViewLandscape);
            // Carrega o Anúncio
            if (!isAdLandscapeAlreadyLoaded && !isAdLandscapeFailedToLoad) {
                // Loads only once per view: after a success or a failure the listener sets a flag,
                // and later calls just reattach the view.
                adViewLandscape.setAdSize(adSize);
                adViewLandscape.loadAd(adRequest);
                // Verifica se o anúncio foi carregado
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
                }); // Fim Verifica se o anúncio foi carregado
            } // Fim Carrega o Anúncio
        } else { // Retrato
            // Insere layout de retrato no FrameLayout
            adContainerView.addView(adViewPortrait);
            // Carrega o Anúncio
            if (!isAdPortraitAlreadyLoaded && !isAdPortraitFailedToLoad) {
                // Same rule as landscape, tracked with the portrait flags.
                adViewPortrait.setAdSize(adSize);
                adViewPortrait.loadAd(adRequest);
                // Verifica se o anúncio foi carregado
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
                }); // Fim Verifica se o anúncio foi carregado
            } // Fim Carrega o Anúncio
        } // Fim Verifica se a tela está em retrato ou paisagem
    } // Fim AdMob

    /**
     * Does nothing when packs are already selected; otherwise it bolds and shadows the pack tab,
     * plain-styles the meme tab, shows the spinner and reloads.
     */
    public void changeToPack(View view) {
        if (!isPack) {
            isPack = true;
            progress.setVisibility(View.VISIBLE);
            txtPack.setShadowLayer(4, 2, 2, Color.BLACK);
            txtPack.setTypeface(null,Typeface.BOLD);
            txtMeme.setTypeface(null, Typeface.NORMAL);
            txtMeme.setShadowLayer(0, 0, 0, Color.BLACK);
            loadLayout();
        }
    }

    /**
     * Mirror of changeToPack for the meme tab.
     */
    public void changeToMeme(View view) {
        if (isPack) {
            isPack = false;
            progress.setVisibility(View.VISIBLE);
            txtMeme.setShadowLayer(4, 2, 2, Color.BLACK);
            txtMeme.setTypeface(null, Typeface.BOLD);
            txtPack.setTypeface(null, Typeface.NORMAL);
            txtPack.setShadowLayer(0, 0, 0, Color.BLACK);
            loadLayout();
        }
    }

    /**
     * Starts a new search for the current mode. Order matters: the lists are replaced before the
     * tasks are built, so the tasks capture the new memesList as their marker, and any task still
     * running from an earlier call then fails its stale check and is ignored.
     */
    public void loadLayout() {
        offset = 0;
        packsList = new ArrayList<>();
        memesList = new ArrayList<>();
        ids = new ArrayList<>();
        isGallery = new ArrayList<>();
        referencias = new ArrayList<>();
        imagens = new ArrayList<>();
        // Removes the previous endless-scroll listener, so scrolling cannot request pages for the
        // old mode or query.
        recyclerView.clearOnScrollListeners();
        // The count task runs beside the first page request and may switch modes, which calls
        // loadLayout again.
        PesquisaCountTaskInside pesquisaCount = new PesquisaCountTaskInside(txtURL);
        pesquisaCount.execute();
        // Each branch binds an adapter to the freshly created list for its mode, so later appends
        // plus notifyDataSetChanged show up without setting the adapter again.
        if (isPack) {
            CategoriaAdapter adapter = new CategoriaAdapter(packsList, activity, new OpenClickListener() {
                @Override
                public void onBtnClick(int id, String titulo) {
                    android.content.Intent intent = new android.content.Intent(activity, PackActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putInt("id", id);
                    bundle.putString("titulo", titulo);
                    // Tipo "0" is passed to PackActivity along with the pack id and title.
                    bundle.putString("tipo", "0");
                    intent.putExtras(bundle);
                    activity.startActivity(intent);
                }
            }, 0);
            recyclerView.setAdapter(adapter);
            // The first page uses offset 0; later pages are requested from onLoadMore with the
            // offset set by the previous result.
            PesquisaTaskInside task = new PesquisaTaskInside("http://api.example/admin/database/json/android/pack_search.php?text=" + txtURL + "&offset=" + offset);
            task.execute();
            // onLoadMore reads offset when it fires, so after a first page of 20 packs the next
            // request asks for offset=20.
            recyclerView.addOnScrollListener(new EndlessRecyclerOnScrollListener() {
                @Override
                public void onLoadMore(){
                    // The pill shows while a next page loads; the page task hides it on success or
                    // error.
                    frameFabLoad.setVisibility(View.VISIBLE);
                    PesquisaTaskInside task = new PesquisaTaskInside("http://api.example/admin/database/json/android/pack_search.php?text=" + txtURL + "&offset=" + offset);
                    task.execute();
                }
            });
        } else {
            ImageAdapter adapter = new ImageAdapter(activity, memesList, new ImgClickListener() {
                @Override
                public void onImgClick(int id, int referencia, int position) {
                    android.content.Intent intent = new android.content.Intent(activity, MemeActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putInt("position", position);
                    // MemeActivity gets the tapped position together with the whole parallel
                    // lists, so it can move between all loaded results.
                    bundle.putIntegerArrayList("ids", ids);
                    bundle.putIntegerArrayList("isGallery", isGallery);
                    bundle.putIntegerArrayList("referencias", referencias);
                    bundle.putStringArrayList("imagens", imagens);
                    intent.putExtras(bundle);
                    activity.startActivity(intent);
                }
            }, 0);
            recyclerView.setAdapter(adapter);
            PesquisaTaskInside task = new PesquisaTaskInside("http://api.example/admin/database/json/android/meme_search.php?text=" + txtURL + "&offset=" + offset);
            task.execute();
            recyclerView.addOnScrollListener(new EndlessRecyclerOnScrollListener() {
                @Override
                public void onLoadMore(){
                    frameFabLoad.setVisibility(View.VISIBLE);
                    PesquisaTaskInside task = new PesquisaTaskInside("http://api.example/admin/database/json/android/meme_search.php?text=" + txtURL + "&offset=" + offset);
                    task.execute();
                }
            });
        }
    }

    /**
     * Fetches one page of search results and appends it to the list for the current mode. Its
     * lista field records which memesList existed at construction, and that is how stale pages are
     * spotted.
     */
    private class PesquisaTaskInside extends AsyncTask<String, Void, JSONObject> {

        private String URL;
        /**
         * Captured when the task is created, not when it finishes; loadLayout swaps memesList for
         * a new list, so identity shows which search started the task.
         */
        private List<Memes> lista = memesList;

        public PesquisaTaskInside(String URL) {
            this.URL = URL;
        }

        /**
         * Returns null on any I/O or JSON error, and onPostExecute turns that null into the error
         * toast.
         */
        @Override
        protected JSONObject doInBackground(String... args) {

            HttpURLConnection urlConnection = null;
            StringBuffer result = null;

            try {
                URL url = new URL(URL);
                urlConnection = (HttpURLConnection) url.openConnection();
                // A POST with no body; the query text and offset travel only in the URL.
                urlConnection.setRequestMethod("POST");
                urlConnection.setDoOutput(true);

                result = new StringBuffer();

                // The default platform charset is used, and lines are joined without separators,
                // so JSON spread over lines still parses.
                BufferedReader rd = new BufferedReader(new InputStreamReader(urlConnection.getInputStream()));

                String line = null;
                while ((line = rd.readLine()) != null) {
                    result.append(line);
                }
                rd.close();

                return new JSONObject(result.toString());

            } catch (IOException | JSONException e) {
                e.printStackTrace();
            } finally {
                if (urlConnection != null) {
                    urlConnection.disconnect();
                }
            }

            return null;
        }

        /**
         * Expects an object whose "source" array holds pack items ("id", "nome", "img") or meme
         * items ("id", "img", "referencia"), with ids sent as numeric strings.
         */
        @Override
        protected void onPostExecute(JSONObject json) {
            // A page from an earlier search, such as one started before a tab switch or a new
            // query, is dropped so it cannot mix into the new lists.
            if (lista != memesList)
                return;
            try {
                JSONArray jsonarray = json.getJSONArray("source");
                for (int i = 0; i < jsonarray.length(); i++) {
                    JSONObject jsonobject = jsonarray.getJSONObject(i);

                    // The mode is read when the result arrives; the stale check means it still
                    // matches the mode the request was made for.
                    if (isPack) {
                        Packs card = new Packs(Integer.parseInt(jsonobject.getString("id")), jsonobject.getString("nome"), "", jsonobject.getString("img"));
                        packsList.add(card);
                    } else {
                        // Every meme is added to memesList and to the four parallel lists in the
                        // same step, keeping their indexes aligned; isGallery is always 0 here.
                        Memes meme = new Memes("http://api.example/meme/" + jsonobject.getString("img"), "", Integer.parseInt(jsonobject.getString("id")), 0, Integer.parseInt(jsonobject.getString("referencia")), 0, 0, 0);
                        memesList.add(meme);
                        ids.add(Integer.parseInt(jsonobject.getString("id")));
                        isGallery.add(0);
                        referencias.add(Integer.parseInt(jsonobject.getString("referencia")));
                        imagens.add("http://api.example/meme/" + jsonobject.getString("img"));
                    }
                }

                // The offset becomes the total loaded so far: 20 items, then 15 more, gives 35 for
                // the next request.
                if (isPack) {
                    offset = packsList.size();
                } else {
                    offset = memesList.size();
                }

                frameFabLoad.setVisibility(View.GONE);
                progress.setVisibility(View.GONE);
                recyclerView.getAdapter().notifyDataSetChanged();
            } catch (JSONException | NullPointerException e) {
                // A null result from a failed request lands here as NullPointerException; a page
                // that fails partway keeps the items added before the failure, but offset and the
                // adapter are not updated.
                e.printStackTrace();
                frameFabLoad.setVisibility(View.GONE);
                progress.setVisibility(View.GONE);
                Toast.makeText(activity, "Erro! Tente novamente mais tarde!", Toast.LENGTH_SHORT).show();
            }
        }

    }

    /**
     * Used only when a search has no results, to fetch one image to show in the empty-result view.
     */
    private class PesquisaErrorTaskInside extends AsyncTask<String, Void, JSONObject> {

        private String URL;

        public PesquisaErrorTaskInside() {
            this.URL = "http://api.example/admin/database/json/android/pesq_err.php";
        }

        @Override
        protected JSONObject doInBackground(String... args) {

            HttpURLConnection urlConnection = null;
            StringBuffer result = null;

            try {
                URL url = new URL(URL);
                urlConnection = (HttpURLConnection) url.openConnection();
                urlConnection.setRequestMethod("POST");
                urlConnection.setDoOutput(true);

                result = new StringBuffer();

                BufferedReader rd = new BufferedReader(new InputStreamReader(urlConnection.getInputStream()));

                String line = null;
                while ((line = rd.readLine()) != null) {
                    result.append(line);
                }
                rd.close();

                return new JSONObject(result.toString());

            } catch (IOException | JSONException e) {
                e.printStackTrace();
            } finally {
                if (urlConnection != null) {
                    urlConnection.disconnect();
                }
            }

            return null;
        }

        /**
         * Expects an object with an "img" file name, loaded by Picasso into the empty-result
         * image; a null or malformed result is only logged.
         */
        @Override
        protected void onPostExecute(JSONObject json) {
            try {
                String img = json.getString("img");
                Picasso.with(activity).load("http://api.example/meme/" + img).into(sem_meme);
                frameFabLoad.setVisibility(View.GONE);
            } catch (JSONException | NullPointerException e) {
                e.printStackTrace();
            }
        }

    }

    /**
     * Asks for the number of matching packs and memes for the query and changes the view to fit:
     * the empty state, one tab only, or both tabs.
     */
    private class PesquisaCountTaskInside extends AsyncTask<String, Void, JSONObject> {

        private String URL = "http://api.example/admin/database/json/android/count_search.php?text=";
        /**
         * Same stale marker as the page task; loadLayout builds this task after resetting
         * memesList, so it carries the new list.
         */
        private List<Memes> lista = memesList;

        public PesquisaCountTaskInside(String txt) {
            // The query is added to the base URL at construction, so the count matches the query
            // text passed in.
            URL += txt;
        }

        @Override
        protected JSONObject doInBackground(String... args) {

            HttpURLConnection urlConnection = null;
            StringBuffer result = null;

            try {
                URL url = new URL(URL);
                urlConnection = (HttpURLConnection) url.openConnection();
                urlConnection.setRequestMethod("POST");
                urlConnection.setDoOutput(true);

                result = new StringBuffer();

                BufferedReader rd = new BufferedReader(new InputStreamReader(urlConnection.getInputStream()));

                String line = null;
                while ((line = rd.readLine()) != null) {
                    result.append(line);
                }
                rd.close();

                return new JSONObject(result.toString());

            } catch (IOException | JSONException e) {
                e.printStackTrace();
            } finally {
                if (urlConnection != null) {
                    urlConnection.disconnect();
                }
            }

            return null;
        }

        /**
         * Expects "packs" and "memes" counts as numeric strings; a null or malformed result is
         * only logged and leaves the tabs as they are.
         */
        @Override
        protected void onPostExecute(JSONObject json) {
            if (lista != memesList)
                return;
            try {
                int packs = Integer.parseInt(json.getString("packs"));
                int memes = Integer.parseInt(json.getString("memes"));

                // Both nonzero: both tabs stay and the current mode is kept.
                if (packs != 0 && memes != 0) {
                    // Não faz nada

                } else if (packs == 0 && memes == 0) {
                    // Não há resultado
                    show.setVisibility(View.GONE);
                    // No matches at all: the results area is replaced by the empty-result view,
                    // and the image task fills its picture.
                    noSearch.setVisibility(View.VISIBLE);
                    PesquisaErrorTaskInside pesquisaError = new PesquisaErrorTaskInside();
                    pesquisaError.execute();

                } else if (packs == 0 && memes != 0) {
                    // Only memes match: the pack tab is hidden. If packs were shown, the mode
                    // switches and loadLayout runs again; that second count sees isPack false and
                    // does not reload, so this settles after one extra call.
                    txtPack.setVisibility(View.GONE);
                    if (isPack) {
                        isPack = false;
                        txtMeme.setShadowLayer(4, 2, 2, Color.BLACK);
                        txtMeme.setTypeface(null, Typeface.BOLD);
                        txtPack.setTypeface(null, Typeface.NORMAL);
                        txtPack.setShadowLayer(0, 0, 0, Color.BLACK);
                        loadLayout();
                    }

                } else if (packs != 0 && memes == 0) {
                    // Only packs match: the meme tab is hidden, and meme mode switches back to
                    // packs the same way, again reloading at most once.
                    txtMeme.setVisibility(View.GONE);
                    if (!isPack) {
                        isPack = true;
                        txtPack.setShadowLayer(4, 2, 2, Color.BLACK);
                        txtPack.setTypeface(null,Typeface.BOLD);
                        txtMeme.setTypeface(null, Typeface.NORMAL);
                        txtMeme.setShadowLayer(0, 0, 0, Color.BLACK);
                        loadLayout();
                    }
                }
            } catch (JSONException | NullPointerException e) {
                e.printStackTrace();
            }
        }

    }

}
