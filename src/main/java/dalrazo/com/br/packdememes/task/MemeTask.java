/*
 * Fetches one meme's details from the backend on a worker thread and shows them in a dialog on the
 * UI thread. The constructor appends the id to the request URL. doInBackground posts to that URL
 * and parses the whole body as a JSONObject. onPostExecute then reads the first element of its
 * "source" array for the "nome", "popularidade" and "tags" fields. The held Context is what the
 * AlertDialog is built from when the task finishes.
 */
package dalrazo.com.br.packdememes.task;

import android.app.AlertDialog;
import android.content.Context;
import android.os.AsyncTask;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONException;
import org.json.JSONObject;

public class MemeTask extends AsyncTask<String, Void, JSONObject> {

    /**
     * Base URL; the id is appended once in the constructor, so each instance targets one meme.
     * Example: id 42 gives "...meme.php?id=42".
     */
    private String URL = "https://app-backend.example/admin/database/json/android/meme.php?id=";
    Context context;

    public MemeTask(int id, Context context) {
        this.context = context;
        URL += id;
    }

    @Override
    protected JSONObject doInBackground(String... strings) {

        HttpURLConnection urlConnection = null;
        try {
            URL url = new URL(URL);
            urlConnection = (HttpURLConnection) url.openConnection();
            urlConnection.setRequestMethod("POST");
            urlConnection.setDoOutput(true);
            StringBuffer buffer = new StringBuffer();
            // Lines are joined without separators, which is harmless for JSON because newlines
            // there are only whitespace.
            BufferedReader reader = new BufferedReader(
                    new InputStreamReader(urlConnection.getInputStream()));

            String lineResult;
            while ((lineResult = reader.readLine()) != null) {
                buffer.append(lineResult);
            }
            JSONObject jsonResult = new JSONObject(buffer.toString());
            return jsonResult;

        } catch (IOException | JSONException e) {
            e.printStackTrace();

        } finally {
            if (null != urlConnection) {
                urlConnection.disconnect();
            }
        }
        // Null is reached only after an I/O or JSON failure; onPostExecute then hits a
        // NullPointerException, catches and logs it, and shows no dialog.
        return null;
    }

    @Override
    protected void onPostExecute(JSONObject jsonResult) {
        try {
            // Only index 0 of "source" is used; an empty array throws JSONException, which is
            // caught below.
            JSONObject json = jsonResult.getJSONArray("source").getJSONObject(0);
            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            builder.setTitle("Informações do Meme")
                    .setMessage("Pack pertencente: " + json.getString("nome")+"\n\nVezes compartilhado: " +  json.getString("popularidade") + "\n\nTags: " + json.getString("tags"))
                    .setPositiveButton("OK", null);
            AlertDialog alertDialog = builder.create();
            alertDialog.show();
        } catch (JSONException | NullPointerException e) {
            e.printStackTrace();
        }
    }
}
