/*
 * Runs a pack search against the backend and shows the matches in a RecyclerView. The constructor
 * builds the request URL from the search text. doInBackground then downloads and parses the JSON
 * off the UI thread. onPostExecute, on the UI thread, turns each result into a Packs and a Social
 * entry and installs a PesquisaPackAdapter whose clicks open PackActivity. The URL grows in the
 * constructor, so each search needs its own instance.
 */
package dalrazo.com.br.packdememes.task;

import android.app.Activity;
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

import dalrazo.com.br.packdememes.activity.PackActivity;
import dalrazo.com.br.packdememes.adapter.PesquisaPackAdapter;
import dalrazo.com.br.packdememes.classe.Packs;
import dalrazo.com.br.packdememes.classe.Social;
import dalrazo.com.br.packdememes.interfaces.OpenClickListener;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PesquisaPackTask extends AsyncTask<String, Void, JSONObject> {

    private Activity activity;
    private RecyclerView rv;
    /**
     * The constructor appends the encoded search text, so this field holds the full request
     * address for this instance.
     */
    private String URL = "http://app-backend.example/admin/database/json/pack_search.php?text=";

    public PesquisaPackTask(Activity activity, RecyclerView rv, CharSequence charSequence) {
        this.activity = activity;
        this.rv = rv;

        // Encode the search text for use in the query string
        try {
            // URLEncoder escapes reserved characters and turns spaces into '+', so "gato feliz"
            // becomes "gato+feliz" and the text stays a single query value.
            URL += URLEncoder.encode(String.valueOf(charSequence), "UTF-8");
        } catch (UnsupportedEncodingException e) {
            // If UTF-8 is reported unsupported, the raw text is appended instead.
            URL += charSequence;
        }
    }
    @Override
    protected JSONObject doInBackground(String... args) {

        //Connect to the server
        HttpURLConnection urlConnection = null;
        // Stays null when connecting, reading or parsing fails, and onPostExecute receives that
        // null.
        JSONObject jsonObject = null;

        try {
            //Set URL
            URL url = new URL(URL);
            urlConnection = (HttpURLConnection) url.openConnection();

            //Use POST
            urlConnection.setRequestMethod("POST");
            urlConnection.setDoOutput(true);


            //Read the response
            StringBuffer jsonString = new StringBuffer();

            // Lines are joined without separators, which JSON parsing does not need.
            BufferedReader br = new BufferedReader(new InputStreamReader(urlConnection.getInputStream()));
            String line = null;
            while ((line = br.readLine()) != null) {
                jsonString.append(line);
            }
            jsonObject = new JSONObject(jsonString.toString());

        } catch (IOException | JSONException e) {
            e.printStackTrace();

        } finally {
            // Runs in finally, so the connection is released on both success and failure.
            if (urlConnection != null) {
                urlConnection.disconnect();
            }
        }
        return jsonObject;
    }
    @Override
    protected void onPostExecute(JSONObject jsonObject) {

        try {
            List<Packs> packsList = new ArrayList<>();
            List<Social> socialList = new ArrayList<>();
            // A null result from doInBackground throws NullPointerException here. That exception
            // is caught below, so setAdapter is never called and the RecyclerView keeps its
            // current adapter.
            JSONArray jsonMainArr = jsonObject.getJSONArray("source");

            // Load all results
            for (int i = 0; i < jsonMainArr.length(); i++) {
                JSONObject childJSONObject = jsonMainArr.getJSONObject(i);
                // Both lists are filled at the same index for each result, so position i in
                // packsList and in socialList describe the same pack. The id arrives as a string
                // and is parsed to int.
                Packs packs = new Packs(Integer.parseInt(childJSONObject.getString("id")), childJSONObject.getString("nome"), "", childJSONObject.getString("img"));
                packsList.add(packs);
                Social social = new Social(childJSONObject.getString("twitter"),childJSONObject.getString("facebook"),childJSONObject.getString("youtube"),childJSONObject.getString("site"),childJSONObject.getString("instagram"));
                socialList.add(social);
            }

            PesquisaPackAdapter pesquisaPackAdapter = new PesquisaPackAdapter(packsList, socialList, activity, new OpenClickListener() {

                @Override
                public void onBtnClick(int id, String titulo, String facebook, String twitter, String youtube, String site, String instagram) {

                    Intent intent = new Intent(activity,PackActivity.class);

                    Bundle params = new Bundle();
                    params.putInt("id", id);
                    params.putString("titulo",titulo);
                    params.putString("facebook", facebook);
                    params.putString("twitter", twitter);
                    params.putString("youtube", youtube);
                    params.putString("site", site);
                    params.putString("instagram", instagram);
                    // tipo is sent as the string "0" along with the pack data.
                    params.putString("tipo", "0");
                    intent.putExtras(params);

                    activity.startActivity(intent);
                }
            },0);

            rv.setAdapter(pesquisaPackAdapter);

        } catch (JSONException | NullPointerException e) {
            // A missing response and JSON errors are only logged.
            e.printStackTrace();
        }
    }
}
