/*
 * Shows a paged grid of memes for one event whose id, title and colour arrive as intent extras,
 * and hosts an adaptive banner ad. ShowEventMemesTaskInside fetches memes from a remote JSON
 * endpoint, once in onCreate and again whenever the endless scroll listener asks for more. Each
 * page is appended to memesList and to four parallel lists, and offset then moves to the list size
 * so the next request starts after the last loaded item. Tapping a meme hands the parallel lists
 * and its position to MemeActivity. Without a connection, or when a fetch fails, the offline view
 * is shown instead.
 */
package dalrazo.com.br.packdememes.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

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

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import dalrazo.com.br.packdememes.R;
import dalrazo.com.br.packdememes.adapter.ImageAdapter;
import dalrazo.com.br.packdememes.classe.Ads;
import dalrazo.com.br.packdememes.classe.Conexao;
import dalrazo.com.br.packdememes.classe.Memes;
import dalrazo.com.br.packdememes.interfaces.ImgClickListener;
import dalrazo.com.br.packdememes.layout.EndlessRecyclerOnScrollListener;
import dalrazo.com.br.packdememes.layout.GridSpacingItemDecoration;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EventoMemeActivity extends AppCompatActivity {

    int id;

    int cor;

    String titulo;

    AppBarLayout appBarLayout;

	Activity activity;

	RecyclerView gridView;

	RelativeLayout progress, offline, online;

    ProgressBar progressFrameFabLoad;

    FrameLayout frameFabLoad;

    /**
     * Count of memes loaded so far. Its value is copied into the request URL when each task is
     * constructed, not when the task runs.
     */
    int offset = 0;

    List<Memes> memesList = new ArrayList<>();

    /**
     * ids, isGallery, referencias and imagens are appended together with memesList in
     * onPostExecute, so index i in every list describes the same meme. MemeActivity receives them
     * along with a position in that shared order.
     */
    ArrayList<Integer> ids = new ArrayList<>();

    ArrayList<Integer> isGallery = new ArrayList<>();

    ArrayList<Integer> referencias = new ArrayList<>();

    ArrayList<String> imagens = new ArrayList<>();

    SharedPreferences preferences;

    // Banner Ads
	private AdView adViewPortrait;
	private AdView adViewLandscape;
	private FrameLayout adContainerView;
	/**
	 * Per-orientation flags set by the ad listeners. loadBanner reads them to request each banner
	 * only until it has either loaded or failed once.
	 */
	private boolean isAdPortraitAlreadyLoaded = false;
	private boolean isAdLandscapeAlreadyLoaded = false;
	private boolean isAdPortraitFailedToLoad = false;
	private boolean isAdLandscapeFailedToLoad = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_evento_meme);

        preferences = PreferenceManager.getDefaultSharedPreferences(this);
		
		// Ads
		MobileAds.initialize(this, new OnInitializationCompleteListener() {
			@Override
			public void onInitializationComplete(InitializationStatus initializationStatus) {

			}
		});
		adContainerView = findViewById(R.id.ad_view_container);
		adViewLandscape = new AdView(this);
		adViewLandscape.setAdUnitId(getString(R.string.banner_ad_unit_id));
		adViewPortrait = new AdView(this);
		adViewPortrait.setAdUnitId(getString(R.string.banner_ad_unit_id));
		// Must run after adContainerView and both AdViews exist, because loadBanner attaches one
		// of them to the container.
		loadBanner();

        activity = this;

		Bundle bundle = getIntent().getExtras();
		titulo = bundle.getString("titulo");
        id = bundle.getInt("id");
        cor = bundle.getInt("cor");

        Toolbar toolbar = findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);
		// cor is a colour int taken from the extras; Bundle.getInt returns 0 when the key is
		// missing.
		getSupportActionBar().setBackgroundDrawable(new ColorDrawable(cor));
        getSupportActionBar().setTitle(titulo);

		appBarLayout = findViewById(R.id.appbar);
		appBarLayout.setBackgroundColor(cor);

		gridView = findViewById(R.id.gridview);
		offline = findViewById(R.id.offline);
		progress = findViewById(R.id.progress);
		online = findViewById(R.id.online);

        progressFrameFabLoad = findViewById(R.id.progressFrameFabLoad);
        frameFabLoad = findViewById(R.id.frameFabLoad);

        progressFrameFabLoad.getIndeterminateDrawable().setColorFilter(-1, PorterDuff.Mode.MULTIPLY);

        GradientDrawable gradientDrawable = new GradientDrawable();
        gradientDrawable.setColor(cor);
        gradientDrawable.setGradientType(GradientDrawable.LINEAR_GRADIENT);
        gradientDrawable.setOrientation(GradientDrawable.Orientation.LEFT_RIGHT);
        // A 100 px radius rounds the ends of the small loading frame.
        gradientDrawable.setCornerRadius(100);
        frameFabLoad.setBackground(gradientDrawable);

        int orientation = getResources().getConfiguration().orientation;
        int spacing = getResources().getDimensionPixelSize(R.dimen.spacing);
        // Portrait uses 2 columns and any other orientation uses 4. The spacing decoration gets
        // the same count so its gaps line up with the layout manager's columns.
        if (orientation == Configuration.ORIENTATION_PORTRAIT) {
            gridView.setLayoutManager(new GridLayoutManager(this, 2));
            gridView.addItemDecoration(new GridSpacingItemDecoration(2, spacing, false));
        } else {
            gridView.setLayoutManager(new GridLayoutManager(this, 4));
            gridView.addItemDecoration(new GridSpacingItemDecoration(4, spacing, false));
        }

        if (Conexao.verificaConexao(this)) {

            // The adapter is given memesList itself, so appending to that list and calling
            // notifyDataSetChanged is how new pages appear. Only the position is forwarded to
            // MemeActivity, where it indexes the parallel lists.
            ImageAdapter imageAdapter = new ImageAdapter(activity, memesList, new ImgClickListener() {
                @Override
                public void onImgClick(int id, int referencia, int position) {
                    Intent intent = new Intent(activity, MemeActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putInt("position", position);
                    bundle.putIntegerArrayList("ids", ids);
                    bundle.putIntegerArrayList("isGallery", isGallery);
                    bundle.putIntegerArrayList("referencias", referencias);
                    bundle.putStringArrayList("imagens", imagens);
                    intent.putExtras(bundle);
                    activity.startActivity(intent);
                }
            }, 0);

            gridView.setAdapter(imageAdapter);

            gridView.addOnScrollListener(new EndlessRecyclerOnScrollListener() {
                @Override
                public void onLoadMore() {
                    // Shows the bottom loading frame; onPostExecute hides it on both success and
                    // failure.
                    frameFabLoad.setVisibility(View.VISIBLE);
                    new ShowEventMemesTaskInside(id, online, progress).execute();
                }
            });

            // Requests the first page, with offset still 0.
            new ShowEventMemesTaskInside(id, online, progress).execute();

		} else {
			progress.setVisibility(View.GONE);
			offline.setVisibility(View.VISIBLE);
		}
        getSupportActionBar().setTitle(titulo);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            super.onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }

	private class ShowEventMemesTaskInside extends AsyncTask<String, Void, JSONObject> {

		/**
		 * Base URL ending in "id=". The constructor appends the event id and the current offset:
		 * for example, id 5 and offset 20 give "...showeventoMemes.php?id=5&offset=20".
		 */
		private String URL = "http://app-server.example/admin/database/json/android/showeventoMemes.php?id=";

		private RelativeLayout progress, online;
		
		/**
		 * Parameters arrive in the order id, online, progress, matching both calls in onCreate.
		 */
		public ShowEventMemesTaskInside(int id, RelativeLayout online, RelativeLayout progress) {
			this.online		=	online;
			this.progress	=	progress;
            this.URL += id + "&offset=" + offset;
		}
		
		@Override
		protected JSONObject doInBackground(String... arg0) {
			
			HttpURLConnection conn = null;
			
			try {
				
				// The query travels in the URL; nothing is written to the output stream, so the
				// POST body is empty.
				URL url = new URL(URL);
				conn = (HttpURLConnection) url.openConnection();
				conn.setRequestMethod("POST");
		        conn.setDoOutput(true);
		        
		        StringBuffer json = new StringBuffer();
		        // The whole response is read line by line and joined without line breaks before
		        // parsing, which JSON tolerates.
		        BufferedReader reader = new BufferedReader(new InputStreamReader(conn.getInputStream()));
		        
		        String line;
		        while ((line = reader.readLine()) != null) {
		            json.append(line);
		        }
		        
		        return new JSONObject(json.toString());
			} catch (IOException | JSONException e) {
				e.printStackTrace();
			} finally {
				if (conn != null) {
					conn.disconnect();
				}
			}
			
			return null;
		}
		
		/*
		 * Esse método é chamado depois do AsyncTask ser executado
		 * Nele atualizamos a View que o usuário está vendo
		 */
		@Override
		protected void onPostExecute(JSONObject json) {
			try {
				// A null json from doInBackground raises NullPointerException here, which is
				// caught below. Each "memes" entry is read for "img", "id" and "referencia"; id
				// and referencia arrive as strings and are parsed to ints.
				JSONArray array = json.getJSONArray("memes");
				for (int i = 0; i < array.length(); i++) {
					JSONObject memeJSON = array.getJSONObject(i);
					
					// The image URL is the server's meme folder plus the "img" value. The same
					// string goes into imagens, so the detail screen loads the same file.
					Memes memes = new Memes("http://app-server.example/meme/" + memeJSON.getString("img"),
							"",
							Integer.parseInt(memeJSON.getString("id")),
							0,
							Integer.parseInt(memeJSON.getString("referencia")),
							0, 0, 0
					);

                    memesList.add(memes);
                    ids.add(Integer.parseInt(memeJSON.getString("id")));
                    isGallery.add(0);
                    referencias.add(Integer.parseInt(memeJSON.getString("referencia")));
                    imagens.add("http://app-server.example/meme/" + memeJSON.getString("img"));

				}
				// An empty page still reaches this point: the views switch to online and offset
				// stays the same.
				gridView.getAdapter().notifyDataSetChanged();

                frameFabLoad.setVisibility(View.GONE);
				progress.setVisibility(View.GONE);
				online.setVisibility(View.VISIBLE);
                // The next request starts after everything loaded so far; for example, two pages
                // of 20 give offset 40.
                offset = memesList.size();
			} catch (JSONException | NullPointerException e) {
				e.printStackTrace();
				frameFabLoad.setVisibility(View.GONE);
				progress.setVisibility(View.GONE);
				offline.setVisibility(View.VISIBLE);
			}
		}
		
	}
	
	/**
	 * Code for Banner Ads
	 */

	private void loadBanner() {
		// Copies of the load flags, taken once at the start of the call.
		boolean isAdjustedForPortAlreadyLoaded = isAdPortraitAlreadyLoaded;
		boolean isAdjustedForLandAlreadyLoaded = isAdLandscapeAlreadyLoaded;

		AdRequest adRequest = null;
		AdSize adSize = null;

		// The request and size are built only while at least one orientation still lacks a loaded
		// banner. When both have loaded they stay null, and the guarded branches below never reach
		// the calls that use them.
		if (!isAdjustedForLandAlreadyLoaded || !isAdjustedForPortAlreadyLoaded) {
			adRequest = new AdRequest.Builder().build();
			adSize = Ads.getAdSize(getWindowManager(), this);
		}

		// Clearing first leaves only the banner for the current orientation in the container.
		adContainerView.removeAllViews();

		int orientation = getResources().getConfiguration().orientation;
		if (orientation == Configuration.ORIENTATION_LANDSCAPE) {

			adContainerView.addView(adViewLandscape);

			// The listener is attached right after loadAd and records the outcome, so later calls
			// skip this orientation. Once the flag is set to failed, the banner is never requested
			// again for this instance.
			if (!isAdLandscapeAlreadyLoaded && !this.isAdLandscapeFailedToLoad) {
				adViewLandscape.setAdSize(adSize);
				adViewLandscape.loadAd(adRequest);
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

			if (!isAdPortraitAlreadyLoaded && !this.isAdPortraitFailedToLoad) {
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
	
}
