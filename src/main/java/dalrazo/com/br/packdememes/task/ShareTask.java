/*
 * Asks the backend for a share link for an id and tipo, then starts an ACTION_SEND activity with
 * the resulting URL. doInBackground posts to compartilhar.php and parses the body as a JSONObject.
 * onPostExecute reads its "url" field on the UI thread and sends it as plain text through an
 * intent started from the held Context.
 */
package dalrazo.com.br.packdememes.task;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONException;
import org.json.JSONObject;

public class ShareTask extends AsyncTask<String, Void, JSONObject> {

    private String URL = "https://app-backend.example/admin/database/json/android/compartilhar.php?id=";
    Context context;
    private int tipo;

    public ShareTask(int id, int tipo, Context context) {
        this.context = context;
        this.tipo = tipo;
        URL += id;
        URL += "&tipo=";
        // Example: id 5 and tipo 2 give "...compartilhar.php?id=5&tipo=2".
        URL += tipo;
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
            // A null result from a failed request or a missing "url" key lands in the catch below,
            // and nothing is shared.
            String link = jsonResult.getString("url");
            String comp = "";
            // Any nonzero tipo inserts "categoria/" before the returned path; tipo 0 places the
            // path directly after the host.
            if (tipo != 0) {
                comp = "categoria/";
            }

            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_SEND);
            intent.putExtra(Intent.EXTRA_TEXT, "https://app-backend.example/" + comp + link);
            intent.setType("text/plain");
            context.startActivity(intent);
        } catch (JSONException | NullPointerException e) {
            e.printStackTrace();
        }
    }
}
