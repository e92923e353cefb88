/*
 * Sends a POST on a worker thread to a path under the backend's json/android directory, built by
 * appending the constructor argument to the base URL, and reads the response body to its end.
 * doInBackground returns null on every path and the class has no onPostExecute, so callers get no
 * data back from the request.
 */
package dalrazo.com.br.packdememes.task;

import android.os.AsyncTask;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONObject;

public class PopTask extends AsyncTask<String, Void, JSONObject> {
    private String URL = "https://app-backend.example/admin/database/json/android/";


    public PopTask(String URL) {
        // The argument is appended as is, so it must already hold the script name and any query
        // string, e.g. "x.php?id=3".
        this.URL += URL;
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
            return null;

        } catch (IOException e) {
            e.printStackTrace();

        } finally {
            if (null != urlConnection) urlConnection.disconnect();
        }
        return null;
    }
}
