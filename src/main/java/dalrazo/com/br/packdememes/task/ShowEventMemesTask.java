/*
 * Fetches the memes tied to one reference id and shows them in a RecyclerView, swapping a progress
 * layout for the content layout. The constructor appends the id to the URL. doInBackground
 * downloads and parses the JSON off the UI thread. onPostExecute builds Memes objects and installs
 * an ImageAdapter whose clicks open MemeActivity. When the response is missing or malformed, the
 * same layouts are toggled but a SemInternetAdapter is shown instead.
 */
package dalrazo.com.br.packdememes.task;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import androidx.recyclerview.widget.RecyclerView;
import android.view.View;
import android.widget.RelativeLayout;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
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

public class ShowEventMemesTask extends AsyncTask<String, Void, JSONObject> {

    private Activity activity;
    private RelativeLayout progress;
    private RelativeLayout online;
    private RecyclerView memes;

    private String URL = "http://app-backend.example/admin/database/json/showeventoMemes.php?id=";

    public ShowEventMemesTask(Activity activity, RecyclerView memes, int referencia, RelativeLayout online, RelativeLayout progress) {
        this.activity = activity;
        this.memes = memes;
        this.online = online;
        this.progress = progress;

        // For referencia 42 the URL ends in "showeventoMemes.php?id=42".
        URL += referencia;
    }

    @Override
    protected JSONObject doInBackground(String... args) {

        //Connect to the server
        HttpURLConnection urlConnection = null;
        // Stays null on any connection, read or parse failure, which sends onPostExecute into its
        // fallback branch.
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

            BufferedReader br = new BufferedReader(new InputStreamReader(urlConnection.getInputStream()));
            String line = null;
            while ((line = br.readLine()) != null) {
                jsonString.append(line);
            }
            jsonObject = new JSONObject(jsonString.toString());

        } catch (IOException | JSONException e) {
            e.printStackTrace();

        } finally {
            if (urlConnection != null) {
                urlConnection.disconnect();
            }
        }
        return jsonObject;
    }

    @Override
    protected void onPostExecute(JSONObject jsonObject) {

        try {
            List<Memes> memesList = new ArrayList<>();
            // A null jsonObject throws NullPointerException here, and that exception is handled by
            // the catch below.
            JSONArray jsonMainArr = jsonObject.getJSONArray("memes");

            // Load the Memes
            for (int i = 0; i < jsonMainArr.length(); i++) {
                JSONObject childJSONObject = jsonMainArr.getJSONObject(i);
                // The img value is a file name joined to the image folder URL. The id and
                // referencia values arrive as strings and are parsed, and the remaining numeric
                // fields are set to 0.
                Memes meme = new Memes("http://app-backend.example/admin/database/img/" + childJSONObject.getString("img"), "", Integer.parseInt(childJSONObject.getString("id")), 0, Integer.parseInt(childJSONObject.getString("referencia")), 0, 0, 0);
                memesList.add(meme);
            }

            //Carrega os memes na ImageAdapter
            ImageAdapter imgAdapter = new ImageAdapter(activity, memesList, new ImgClickListener() {
                @Override
                public void onImgClick(int id, int referencia, int posicao) {
                    Intent intent = new Intent(activity, MemeActivity.class);

                    Bundle params = new Bundle();
                    // MemeActivity receives the clicked meme's id and referencia as extras.
                    params.putInt("id", id);
                    params.putInt("referencia", referencia);
                    intent.putExtras(params);

                    activity.startActivity(intent);
                }
            },0);
            memes.setAdapter(imgAdapter);

            // The progress layout is hidden only after the adapter is set, so the content appears
            // with its data already attached.
            progress.setVisibility(View.GONE);
            online.setVisibility(View.VISIBLE);

        } catch (JSONException | NullPointerException e) {
            e.printStackTrace();
            // The layouts switch exactly as on success, so the progress indicator never stays on
            // screen. SemInternetAdapter then takes the place of the meme list.
            progress.setVisibility(View.GONE);
            online.setVisibility(View.VISIBLE);
            memes.setAdapter(new SemInternetAdapter(activity));
        }

    }


}
