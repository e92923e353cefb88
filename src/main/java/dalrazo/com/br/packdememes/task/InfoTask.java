/*
 * Fetches statistics for one pack and shows them in a dialog. The constructor appends the pack id
 * to the endpoint query, and doInBackground posts to it and parses the joined response.
 * onPostExecute shows the first source entry's popularity, meme total, categories and tags under
 * the given title. On failure it shows the no-internet alert instead.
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

import dalrazo.com.br.packdememes.classe.Alertas;

import org.json.JSONException;
import org.json.JSONObject;

public class InfoTask extends AsyncTask<String, Void, JSONObject> {
    /**
     * This is an instance field, so appending the id in the constructor affects only this task. An
     * id of 7 makes the query end in id=7.
     */
    private String URL = "http://app-backend.example/admin/database/json/android/info.php?id=";
    String titulo;
    Context context;

    public InfoTask(int id, String titulo, Context context) {
        this.titulo = titulo;
        this.context = context;
        URL += id;
    }

    @Override
    protected JSONObject doInBackground(String... strings) {
        JSONObject jsonObject;
        StringBuffer content;
        HttpURLConnection con = null;
        try {
            java.net.URL url = new URL(URL);
            con = (HttpURLConnection) url.openConnection();
            con.setRequestMethod("POST");
            con.setDoOutput(true);

            content = new StringBuffer();

            {
                BufferedReader in = new BufferedReader(new InputStreamReader(con.getInputStream()));
                String inputLine;
                while ((inputLine = in.readLine()) != null) {
                    content.append(inputLine);
                }
            }
            jsonObject = new JSONObject(content.toString());
            return jsonObject;
        } catch (IOException | JSONException e) {
            e.printStackTrace();
            // Null makes onPostExecute take the NullPointerException path and show the no-internet
            // alert.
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
            // Only the first element of the source array is used. An empty array throws
            // JSONException and leads to the same alert.
            json = json.getJSONArray("source").getJSONObject(0);

            final AlertDialog.Builder builder = new AlertDialog.Builder(context);
            builder.setTitle(titulo)
                    .setMessage("N\u00famero de vezes adicionado: " + json.getString("popularidade") +
                            "\n\nTotal de Memes: " + json.getString("total") +
                            "\n\nCategorias: " + json.getString("categorias") +
                            "\n\nTags: " + json.getString("tags")
                    )
                    .setPositiveButton("OK", null);

            final AlertDialog dialog = builder.create();
            dialog.show();

        } catch (JSONException | NullPointerException e) {
            e.printStackTrace();
            Alertas.semInternet(context);
        }
    }
}
