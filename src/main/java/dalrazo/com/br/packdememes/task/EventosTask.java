/*
 * Loads the current event block from the backend in the background and shows or hides it. The
 * fetch posts to a fixed endpoint and parses the joined response into a JSON object, or returns
 * null on a network or parse error. When the total field is positive, each source entry becomes a
 * Packs item in an EventosAdapter whose clicks open EventoActivity. The cover image is then loaded
 * with Picasso and the block is made visible. A total of zero or less hides the block.
 */
package dalrazo.com.br.packdememes.task;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.squareup.picasso.Picasso;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import dalrazo.com.br.packdememes.activity.EventoActivity;
import dalrazo.com.br.packdememes.adapter.EventosAdapter;
import dalrazo.com.br.packdememes.classe.Packs;
import dalrazo.com.br.packdememes.interfaces.BtnClickListener;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EventosTask extends AsyncTask<String, Void, JSONObject> {
    private static final String URL = "http://app-backend.example/admin/database/json/android/eventos.php";
    private Activity activity;
    private LinearLayout linearEvento;
    private RecyclerView rvEvento;
    private ImageView capa;

    public EventosTask(Activity activity, RecyclerView rvEvento, LinearLayout linearEvento, ImageView capa) {
        this.activity = activity;
        this.rvEvento = rvEvento;
        this.linearEvento = linearEvento;
        this.capa = capa;
    }

    @Override
    protected JSONObject doInBackground(String... strings) {
        HttpURLConnection con = null;
        try {
            java.net.URL url = new URL(URL);
            con = (HttpURLConnection) url.openConnection();
            con.setRequestMethod("POST");
            con.setDoOutput(true);

            StringBuffer content = new StringBuffer();

            {
                BufferedReader in = new BufferedReader(new InputStreamReader(con.getInputStream()));
                String inputLine;
                while ((inputLine = in.readLine()) != null) {
                    content.append(inputLine);
                }
            }
            return new JSONObject(content.toString());
        } catch (IOException | JSONException e) {
            e.printStackTrace();
            // A null result reaches onPostExecute, where it throws a NullPointerException that is
            // caught and only printed. The event block then keeps whatever visibility it already
            // had.
            return null;
        } finally {
            if (con != null) {
                con.disconnect();
            }
        }
    }

    @Override
    protected void onPostExecute(JSONObject json) {
        try {
            // A total of 0 hides the block even if source is present. Only a positive total reads
            // the source array and the cover.
            if (json.getInt("total") > 0) {
                List<Packs> packs = new ArrayList<>();

                JSONArray array = json.getJSONArray("source");
                for (int i = 0; i < array.length(); i++) {
                    JSONObject objeto = array.getJSONObject(i);
                    // The id is parsed from its string form, and the third Packs argument is
                    // always an empty string here.
                    packs.add(new Packs(
                            Integer.parseInt(objeto.getString("id")),
                            objeto.getString("nome"),
                            "",
                            objeto.getString("foto")
                    ));
                }
                EventosAdapter Adapter = new EventosAdapter(packs, activity, new BtnClickListener() {
                    @Override
                    public void onBtnClick(int id, String titulo) {
                        // The selected event's id and title are passed to EventoActivity as the id
                        // and titulo extras.
                        Intent i = new Intent(activity, EventoActivity.class);
                        Bundle b = new Bundle();
                        b.putInt("id", id);
                        b.putString("titulo", titulo);
                        i.putExtras(b);
                        activity.startActivity(i);
                    }
                });
                rvEvento.setAdapter(Adapter);
                // The cover file name from the capa field is appended to the event image path and
                // loaded asynchronously into the ImageView.
                Picasso.with(activity)
                        .load("http://app-backend.example/admin/database/img/evento/" + json.getString("capa"))
                        .into(capa);
                linearEvento.setVisibility(View.VISIBLE);
            } else {
                linearEvento.setVisibility(View.GONE);
            }
        } catch (JSONException | NullPointerException e) {
            e.printStackTrace();
        }
    }
}
