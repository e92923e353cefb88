/*
 * Fetches the discovery categories from the backend in the background and shows them in a
 * RecyclerView. doInBackground posts to a fixed endpoint, joins the response lines and parses them
 * as one JSON object, returning null on any network or parse error. onPostExecute turns each entry
 * of the source array into a Categoria and installs a DescobrirAdapter whose clicks open
 * CategoriaActivity. On any failure it installs a SemInternetAdapter instead, and either way the
 * progress view is hidden and the online frame is shown.
 */
package dalrazo.com.br.packdememes.task;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.RecyclerView;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import dalrazo.com.br.packdememes.activity.CategoriaActivity;
import dalrazo.com.br.packdememes.adapter.DescobrirAdapter;
import dalrazo.com.br.packdememes.adapter.SemInternetAdapter;
import dalrazo.com.br.packdememes.classe.Categoria;
import dalrazo.com.br.packdememes.interfaces.BtnClickListener;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DescobrirTask extends AsyncTask<String, Void, JSONObject> {
    private static final String URL = "http://app-backend.example/admin/database/json/android/descobrir.php";
    private Activity activity;
    private RecyclerView rv;
    private RelativeLayout progress;
    private FrameLayout online;

    public DescobrirTask(Activity activity, RecyclerView rv, RelativeLayout progress, FrameLayout online) {
        this.activity = activity;
        this.rv = rv;
        this.progress = progress;
        this.online = online;

    }

    @Override
    protected JSONObject doInBackground(String... strings) {
        HttpURLConnection con = null;
        try {
            java.net.URL url = new URL(URL);
            con = (HttpURLConnection) url.openConnection();
            con.setRequestMethod("POST");
            con.setDoOutput(true);

            // Lines are appended without their line breaks, which JSON parsing does not need.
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
            // Null signals failure to onPostExecute. Reading it there raises the
            // NullPointerException that selects the offline adapter.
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
            List<Categoria> categoria = new ArrayList<>();

            JSONArray array = json.getJSONArray("source");
            for (int i = 0; i < array.length(); i++) {
                JSONObject objeto = array.getJSONObject(i);
                // The id arrives as a string and is parsed to an int, while packs is passed to
                // Categoria as the raw JSON array.
                categoria.add(new Categoria(
                        Integer.parseInt(objeto.getString("id")),
                        objeto.getString("nome"),
                        objeto.getJSONArray("packs")
                ));
            }
            DescobrirAdapter Adapter = new DescobrirAdapter(categoria, activity, new BtnClickListener() {
                @Override
                public void onBtnClick(int id, String titulo) {
                    // The chosen category's id and title travel to CategoriaActivity as the extras
                    // id and titulo.
                    Intent i = new Intent(activity, CategoriaActivity.class);
                    Bundle b = new Bundle();
                    b.putInt("id", id);
                    b.putString("titulo", titulo);
                    i.putExtras(b);
                    activity.startActivity(i);
                }
            });
            rv.setAdapter(Adapter);
            progress.setVisibility(View.GONE);
            online.setVisibility(View.VISIBLE);
        } catch (JSONException | NullPointerException e) {
            e.printStackTrace();
            progress.setVisibility(View.GONE);
            // Failure ends in the same visible state as success, only with the offline adapter in
            // the list.
            online.setVisibility(View.VISIBLE);
            rv.setAdapter(new SemInternetAdapter(activity));
        }
    }
}
