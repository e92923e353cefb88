/*
 * Fetches the latest category from the server and stores its id in the default SharedPreferences
 * under "ultimoCat". doInBackground downloads and parses the JSON on a worker thread and returns
 * null on failure. onPostExecute reads the id of the first "source" element and saves it. Any
 * failure leaves the stored value untouched.
 */
package dalrazo.com.br.packdememes.task;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.preference.PreferenceManager;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONException;
import org.json.JSONObject;

public class NotificacaoCatTask extends AsyncTask<String, Void, JSONObject> {

    private static final String URL = "http://app-backend.example/admin/database/json/ultimocat.php";
    Activity activity;

    public NotificacaoCatTask(Activity activity) {
        this.activity = activity;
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
            SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(activity);
            SharedPreferences.Editor spe = sp.edit();

            // Only element 0 is read. An empty array makes getJSONObject(0) throw JSONException,
            // and nothing is written.
            int ultimoCat = Integer.parseInt(result.getJSONArray("source").getJSONObject(0).getString("id"));
            spe.putInt("ultimoCat", ultimoCat);
            // apply updates the in-memory preferences at once and writes to disk in the
            // background.
            spe.apply();

        } catch (JSONException | NullPointerException e) {
            e.printStackTrace();
        }
    }

}
