/*
 * Searches memes by text on the server and shows the matches in a RecyclerView grid. The
 * constructor URL-encodes the search text into the query string. doInBackground fetches and parses
 * the JSON reply on a worker thread. onPostExecute turns each "source" entry into a Memes and
 * installs an ImageAdapter whose clicks open MemeActivity. A null or malformed reply gives the
 * grid a SemInternetAdapter, and no progress or status views are touched.
 */
package dalrazo.com.br.packdememes.task;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import androidx.recyclerview.widget.RecyclerView;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import dalrazo.com.br.packdememes.activity.MemeActivity;
import dalrazo.com.br.packdememes.adapter.ImageAdapter;
import dalrazo.com.br.packdememes.adapter.SemInternetAdapter;
import dalrazo.com.br.packdememes.classe.Memes;
import dalrazo.com.br.packdememes.interfaces.ImgClickListener;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PesquisaMemeTask extends AsyncTask<String, Void, JSONObject> {

    private String URL = "http://app-backend.example/admin/database/json/meme_search.php?text=";
    private Context activity;
    private RecyclerView gridView;

    public PesquisaMemeTask(Context context, RecyclerView rv, CharSequence busca) {
        this.activity = context;
        this.gridView = rv;
        // the search text goes into the query string, so it is encoded
        try {
            // String.valueOf turns a null busca into the text "null"; "gato feliz", for example,
            // encodes as "gato+feliz".
            URL += URLEncoder.encode(String.valueOf(busca), "UTF-8");
        } catch (UnsupportedEncodingException e) {
            // Java requires UTF-8 support, so this raw append is reached only if encode reports
            // the charset as unsupported.
            URL += busca;
        }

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
            List<Memes> memesList = new ArrayList<>();

            JSONArray jsonMainArr = result.getJSONArray("source");

            for (int i = 0; i < jsonMainArr.length(); i++) {
                JSONObject childJSONObject = jsonMainArr.getJSONObject(i);

                // Unlike PackTask, the reference is read from each result's own referencia field
                // rather than fixed for the whole task.
                Memes memes = new Memes("http://app-backend.example/admin/database/img/"+childJSONObject.getString("img"), "",
                        Integer.parseInt(childJSONObject.getString("id")), 0,
                        Integer.parseInt(childJSONObject.getString("referencia")),
                        0, 0, 0);
                memesList.add(memes);
            }

            ImageAdapter imageAdapter = new ImageAdapter(activity, memesList, new ImgClickListener() {
                @Override
                public void onImgClick(int id, int referencia, int posicao) {
                    Intent i = new Intent(activity, MemeActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putInt("id", id);
                    bundle.putInt("referencia", referencia);
                    i.putExtras(bundle);
                    activity.startActivity(i);
                }
            }, 0);

            gridView.setAdapter(imageAdapter);

        } catch (JSONException | NullPointerException e) {
            // Reached on a null result or an absent field. An empty source array raises no error
            // and simply leaves an empty grid.
            e.printStackTrace();
            gridView.setAdapter(new SemInternetAdapter(activity));
        }

    }
}
