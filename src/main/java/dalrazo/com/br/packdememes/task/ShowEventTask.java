/*
 * Loads one event's details from a remote JSON endpoint off the main thread, then fills an event
 * screen with them. The constructor takes every view it will touch plus the event id, and appends
 * the id to the request address. doInBackground reads and parses the whole response body,
 * returning null on any network or parse error. onPostExecute runs on the UI thread: it sets texts
 * and images, applies the event colour to bars and buttons, and builds the pack and meme lists
 * with click handlers that open other activities. It then swaps the progress view for the content,
 * or shows the offline view if JSON reading or a null value fails.
 */
package dalrazo.com.br.packdememes.task;

import android.app.Activity;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.appbar.CollapsingToolbarLayout;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.squareup.picasso.Picasso;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import dalrazo.com.br.packdememes.R;
import dalrazo.com.br.packdememes.activity.EventoMemeActivity;
import dalrazo.com.br.packdememes.activity.MemeActivity;
import dalrazo.com.br.packdememes.activity.PackActivity;
import dalrazo.com.br.packdememes.adapter.ImageAdapter;
import dalrazo.com.br.packdememes.adapter.PesquisaPackAdapter;
import dalrazo.com.br.packdememes.classe.Memes;
import dalrazo.com.br.packdememes.classe.Packs;
import dalrazo.com.br.packdememes.interfaces.ImgClickListener;
import dalrazo.com.br.packdememes.interfaces.OpenClickListener;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ShowEventTask extends AsyncTask<String, Void, JSONObject> {
    private Activity activity;
    /**
     * The constructor appends the event id to this once, so from then on it holds the complete
     * request address and doInBackground uses it as is.
     */
    private String URL = "http://memes-server.example/admin/database/json/android/showevento.php?id=";
    private TextView titulo, subtitulo;
    private ImageView capa;
    private CircleImageView foto;
    private RecyclerView packs, memes;
    private CollapsingToolbarLayout actionBar;
    private View bar;
    /**
     * Used both in the request address and, later, as the id handed to EventoMemeActivity.
     */
    private int id;
    private AppBarLayout appBarLayout;
    private Toolbar toolbar;
    private Button vertodos;
    private NestedScrollView online;
    private RelativeLayout progress;
    private TextView textPack,textMeme;
    private FloatingActionButton mainFab, siteFab;
    private FrameLayout fabFrame;
    private LinearLayout layoutSiteFab;

    public ShowEventTask(Activity activity, TextView titulo, TextView subtitulo, ImageView capa, CircleImageView foto, final RecyclerView packs, final RecyclerView memes, View bar, int id, CollapsingToolbarLayout actionBar, AppBarLayout appBarLayout, Toolbar toolbar ,Button vertodos, NestedScrollView online, RelativeLayout progress, TextView textPack, TextView textMeme, FrameLayout fabFrame, LinearLayout layoutSiteFab, FloatingActionButton mainFab, FloatingActionButton siteFab) {
        this.activity = activity;
        this.titulo = titulo;
        this.subtitulo = subtitulo;
        this.capa = capa;
        this.foto = foto;
        this.packs = packs;
        this.memes = memes;
        this.bar = bar;
        this.actionBar = actionBar;
        this.appBarLayout = appBarLayout;
        this.toolbar = toolbar;
        this.vertodos = vertodos;
        this.online = online;
        this.progress = progress;
        this.id = id;
        this.textPack = textPack;
        this.textMeme = textMeme;
        this.fabFrame = fabFrame;
        this.layoutSiteFab = layoutSiteFab;
        this.mainFab = mainFab;
        this.siteFab = siteFab;
        URL = URL + id;
    }

    @Override
    protected JSONObject doInBackground(String... params) {

        HttpURLConnection urlConnection = null;
        try {
            URL url = new URL(URL);
            urlConnection = (HttpURLConnection) url.openConnection();

            // The id travels in the query string of the address, and no request body is written
            // before the response is read.
            urlConnection.setRequestMethod("POST");
            urlConnection.setDoOutput(true);

            StringBuffer buffer = new StringBuffer();
            BufferedReader reader = new BufferedReader(new InputStreamReader(urlConnection.getInputStream()));

            String s;

            // readLine strips line breaks, so the lines are joined with no separator; the JSON
            // still parses because line breaks there can only be whitespace between tokens.
            while ((s = reader.readLine()) != null)
                buffer.append(s);

            JSONObject json = new JSONObject(buffer.toString());
            return json;

        } catch (IOException | JSONException e) {
            // The error is only logged, and control falls through to return null, which
            // onPostExecute turns into the offline view.
            e.printStackTrace();
        } finally {
            // Runs on success and on failure alike, so the connection is released before the
            // result or null is returned.
            if (urlConnection != null)
                urlConnection.disconnect();
        }

        return null;
    }

    @Override
    protected void onPostExecute(JSONObject json) {
        try {
            // If doInBackground returned null, this first access throws NullPointerException,
            // which the catch below handles by showing the offline view. The name is final because
            // several listeners capture it.
            final String nome = json.getString("nome");
            titulo.setText(nome);

            subtitulo.setText(json.getString("descricao"));
            // Picasso loads both pictures asynchronously, using file names taken from the
            // response, so they may appear after the rest of the screen.
            Picasso.with(activity).load("http://memes-server.example/admin/database/img/evento/"+json.getString("capa")).into(capa);
            Picasso.with(activity).load("http://memes-server.example/admin/database/img/evento/"+json.getString("foto")).into(foto);

            // The "cor" field is expected to hold three comma-separated integers. For example,
            // "255,87,34" gives red 255, green 87 and blue 34, and that one colour is reused for
            // every tint below.
            String rgb[] = json.getString("cor").split(",");
            final int red = Integer.parseInt(rgb[0]), green = Integer.parseInt(rgb[1]), blue = Integer.parseInt(rgb[2]);

            appBarLayout.addOnOffsetChangedListener(new AppBarLayout.OnOffsetChangedListener() {
                boolean isShow = false;
                int scrollRange = -1;
                @Override
                public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
                    // The total scroll range is read on the first callback only and kept for later
                    // calls.
                    if (scrollRange == -1) {
                        scrollRange = appBarLayout.getTotalScrollRange();
                    }
                    // verticalOffset runs from 0 when fully expanded down to minus the scroll
                    // range. With a range of 300, an offset of -300 sums to 0, meaning fully
                    // collapsed, so the title is shown, the toolbar is coloured and the avatar is
                    // hidden. The isShow flag makes the else branch run once when leaving that
                    // state, not on every scroll step.
                    if (scrollRange + verticalOffset == 0) {
                        actionBar.setTitle(nome);
                        toolbar.setBackgroundColor(Color.rgb(red, green, blue));
                        foto.setVisibility(View.GONE);
                        isShow = true;
                    } else if(isShow) {
                        actionBar.setTitle(" ");
                        toolbar.setBackgroundColor(Color.TRANSPARENT);
                        foto.setVisibility(View.VISIBLE);
                        isShow = false;
                    }
                }
            });

            actionBar.setBackgroundColor(Color.rgb(red, green, blue));
            actionBar.setContentScrimColor(Color.rgb(red, green, blue));
            vertodos.setBackgroundColor(Color.rgb(red, green, blue));
            bar.setBackgroundColor(Color.rgb(red, green, blue));
            foto.setBorderColor(Color.rgb(red, green, blue));

            final String site = json.getString("site");
            // An empty site string hides the whole FAB frame. Otherwise both buttons take the
            // event colour, and tapping the site layout opens the address through ACTION_VIEW.
            if (!site.equals("")) {
                fabFrame.setVisibility(View.VISIBLE);
                mainFab.setBackgroundTintList(ColorStateList.valueOf(Color.rgb(red, green, blue)));
                siteFab.setBackgroundTintList(ColorStateList.valueOf(Color.rgb(red, green, blue)));

                layoutSiteFab.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Intent openSite = new Intent(Intent.ACTION_VIEW);
                        openSite.setData(Uri.parse(site));
                        activity.startActivity(openSite);
                    }
                });
            } else {
                fabFrame.setVisibility(View.GONE);
            }

            // These are final because the click listeners below capture them and read them later,
            // when a tap happens.
            final List<Packs> p = new ArrayList<>();
            final List<Memes> m = new ArrayList<>();
            final ArrayList<Integer> ids = new ArrayList<>();
            final ArrayList<Integer> isGallery = new ArrayList<>();
            final ArrayList<Integer> referencias = new ArrayList<>();
            final ArrayList<String> imagens = new ArrayList<>();

            JSONArray jsonArray = json.getJSONArray("packs");
            for(int t = 0; t < jsonArray.length(); t++){
                JSONObject j = jsonArray.getJSONObject(t);
                // Pack ids arrive as strings and are parsed to int here.
                p.add(new Packs(Integer.parseInt(j.getString("id")), j.getString("nome"),  "", j.getString("img")));
            }
            PesquisaPackAdapter packsAdapter = new PesquisaPackAdapter(p, activity, new OpenClickListener() {
                @Override
                public void onBtnClick(int id, String nome) {
                    Intent pack = new Intent(activity, PackActivity.class);
                    Bundle b = new Bundle();
                    b.putInt("id", id);
                    b.putString("titulo", nome);
                    b.putString("tipo","0");
                    pack.putExtras(b);
                    activity.startActivity(pack);
                }
            },0);
            packs.setAdapter(packsAdapter);

            jsonArray = json.getJSONArray("memes");
            // Each meme adds one entry to m and one to each of the four parallel lists, so they
            // stay index-aligned. The position the adapter reports therefore indexes all of them
            // in MemeActivity.
            for(int t = 0; t < jsonArray.length(); t++){
                JSONObject j = jsonArray.getJSONObject(t);
                m.add(new Memes("http://memes-server.example/meme/"+j.getString("img"), "", Integer.parseInt(j.getString("id")), 0, Integer.parseInt(j.getString("referencia")),0,0,0));
                ids.add(Integer.parseInt(j.getString("id")));
                isGallery.add(0);
                referencias.add(Integer.parseInt(j.getString("referencia")));
                imagens.add("http://memes-server.example/meme/"+j.getString("img"));
            }
            ImageAdapter memesAdapter = new ImageAdapter(activity, m, new ImgClickListener() {
                @Override
                public void onImgClick(int id, int referencia, int position) {
                    Intent abrirpackdememes = new Intent(activity, MemeActivity.class);
                    Bundle b = new Bundle();
                    b.putInt("position", position);
                    b.putIntegerArrayList("ids", ids);
                    b.putIntegerArrayList("isGallery", isGallery);
                    b.putIntegerArrayList("referencias", referencias);
                    b.putStringArrayList("imagens", imagens);
                    abrirpackdememes.putExtras(b);
                    activity.startActivity(abrirpackdememes);
                }
            }, 0);
            memes.setAdapter(memesAdapter);

            // Section visibility depends on the separate count fields in the response, not on the
            // lengths of the arrays parsed above.
            if(json.getInt("totalPacks") == 0){
                textPack.setVisibility(View.GONE);
                packs.setVisibility(View.GONE);
            }


            int totalMemes = json.getInt("totalMemes");
            if(totalMemes == 0){
                textMeme.setVisibility(View.GONE);
                memes.setVisibility(View.GONE);
            }

            // The "see all" button stays visible only above ten memes. A count of 10 hides it, 11
            // shows it, and at 0 it is hidden along with the list.
            if (totalMemes <= 10) {
                vertodos.setVisibility(View.GONE);
            }

            // The handler is attached even when the button is hidden. It passes the event id, name
            // and packed colour int to EventoMemeActivity.
            vertodos.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent vermais = new Intent(activity, EventoMemeActivity.class);
                    Bundle b = new Bundle();
                    b.putInt("id", id);
                    b.putString("titulo", nome);
                    b.putInt("cor", Color.rgb(red, green, blue));
                    vermais.putExtras(b);
                    activity.startActivity(vermais);
                }
            });

            // Reached only when every step above succeeded, so content never replaces the spinner
            // half-filled.
            progress.setVisibility(View.GONE);
            online.setVisibility(View.VISIBLE);

        } catch (JSONException | NullPointerException e) {
            e.printStackTrace();
            // On failure the spinner is hidden and the activity's offline view is shown. Views
            // filled before the exception keep their values, while the content container stays as
            // it was.
            progress.setVisibility(View.GONE);
            activity.findViewById(R.id.offline).setVisibility(View.VISIBLE);
        }
    }
}
