/*
 * Downloads the meme list of one pack and stores each meme locally through MemesDAO. The
 * constructor builds the URL from the pack id and legendas. doInBackground posts to it and parses
 * the body. onPostExecute walks the "source" array on the UI thread, turning each entry into a
 * Memes object and saving it. Entries already passed to save before an exception are not undone
 * here.
 */
package dalrazo.com.br.packdememes.task;

import android.os.AsyncTask;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

import dalrazo.com.br.packdememes.classe.Memes;
import dalrazo.com.br.packdememes.data.MemesDAO;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SalvarMemesTask extends AsyncTask<String, Void, JSONObject> {
    private String URL = "https://app-backend.example/admin/database/json/android/savepack.php?id=";
    private int id;
    private int legendas;
    private MemesDAO memesDAO;

    public SalvarMemesTask(MemesDAO memesDAO, int id, int legendas) {
        this.memesDAO = memesDAO;
        this.legendas = legendas;
        this.id = id;
        // Example: id 7 and legendas 1 give "...savepack.php?id=7&legendas=1".
        URL += id;
        URL    += "&legendas="+legendas;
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
        return null;
    }

    @Override
    protected void onPostExecute(JSONObject jsonResult) {
        try {
            JSONArray jsonArray = jsonResult.getJSONArray("source");
            // Each entry is fully read before save, so one malformed entry (a missing key or a
            // non-numeric "id" or "popularidade") stops the loop at that entry; the broad catch
            // also covers a null jsonResult.
            for(int i = 0; i<jsonArray.length(); i++){
                JSONObject jsonObject = jsonArray.getJSONObject(i);
                // "img" is appended as a file name under the meme path, and the pack id is passed
                // twice. The numeric fields arrive as strings and are parsed, so "12" works but ""
                // throws NumberFormatException.
                Memes memes = new Memes("http://app-backend.example/meme/" + jsonObject.getString("img"), "0", Integer.parseInt(jsonObject.getString("id")), Integer.parseInt(jsonObject.getString("popularidade")), id, id, legendas, 0);
                memesDAO.save(memes);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
