/*
 * Loads the packs of one category from the server and shows them in a RecyclerView. The
 * constructor appends the category id to the request address. doInBackground downloads and parses
 * the JSON off the main thread. onPostExecute turns each "source" entry into a Packs and installs
 * a CategoriaAdapter whose clicks open PackActivity. On success or failure the progress view is
 * hidden and the online layout shown; on failure the list gets a SemInternetAdapter instead.
 */
package dalrazo.com.br.packdememes.task;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import androidx.recyclerview.widget.RecyclerView;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import dalrazo.com.br.packdememes.activity.PackActivity;
import dalrazo.com.br.packdememes.adapter.CategoriaAdapter;
import dalrazo.com.br.packdememes.adapter.SemInternetAdapter;
import dalrazo.com.br.packdememes.classe.Packs;
import dalrazo.com.br.packdememes.interfaces.OpenClickListener;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CategoriaTask extends AsyncTask<String, Void, JSONObject> {

    /**
     * Completed once in the constructor; idCat 4, for example, ends it with "id=4".
     */
    private String URL = "http://app-backend.example/admin/database/json/categoria.php?id=";
    RecyclerView rv;
    RelativeLayout progress;
    LinearLayout online;
    private Activity activity;
    int idCat;

    public CategoriaTask(Activity activity, RecyclerView rv, RelativeLayout progress, LinearLayout online, int idCat) {
        this.activity = activity;
        this.rv = rv;
        this.progress = progress;
        this.online = online;
        this.idCat = idCat;
        URL += idCat;
    }

    @Override
    protected JSONObject doInBackground(String... params) {
        HttpURLConnection conn = null;
        JSONObject result = null;

        try {
            URL object = new URL(URL);

            conn = (HttpURLConnection) object.openConnection();
            conn.setRequestMethod("POST");
            conn.setDoOutput(true);

            StringBuffer sb = new StringBuffer();
            String line = "";

            BufferedReader br = new BufferedReader(new InputStreamReader(conn.getInputStream()));
            while ((line = br.readLine()) != null) {
                sb.append(line);
            }
            result = new JSONObject(sb.toString());
        } catch (IOException | JSONException e) {
            e.printStackTrace();
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
        return result;
    }

    @Override
    protected void onPostExecute(JSONObject result) {
        try {
            List<Packs> packs = new ArrayList<>();

            JSONArray jsonMainArr = result.getJSONArray("source");

            for (int i = 0; i < jsonMainArr.length(); i++) {
                JSONObject childJSONObject = jsonMainArr.getJSONObject(i);

                // The third argument is always an empty string here, and the image name is passed
                // as received, without a directory prefix.
                Packs pk = new Packs(Integer.parseInt(childJSONObject.getString("id")),
                        childJSONObject.getString("nome"), "", childJSONObject.getString("img"));
                packs.add(pk);

            }

            // Category 2 gets adapter type 1; every other category gets type 0.
            int tipo = 0;
            if (idCat == 2) {
                tipo = 1;
            }
            CategoriaAdapter categoriaAdapter = new CategoriaAdapter(packs, activity, new OpenClickListener() {
                @Override
                public void onBtnClick(int id, String titulo) {
                    Intent i = new Intent(activity, PackActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putInt("id", id);
                    bundle.putString("tipo", "0");
                    bundle.putString("titulo", titulo);
                    i.putExtras(bundle);
                    activity.startActivity(i);
                }
            }, tipo);
            rv.setAdapter(categoriaAdapter);

            // These visibility changes come after the adapter is set, so the filled list appears
            // as the progress view goes away.
            progress.setVisibility(View.GONE);
            online.setVisibility(View.VISIBLE);

        } catch (JSONException | NullPointerException e) {
            // A null result or a missing field lands here. The views are switched as on success,
            // but the list shows the no-connection adapter.
            e.printStackTrace();
            progress.setVisibility(View.GONE);
            online.setVisibility(View.VISIBLE);
            rv.setAdapter(new SemInternetAdapter(activity));
        }

    }
}
