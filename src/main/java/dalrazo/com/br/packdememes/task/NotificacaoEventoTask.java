/*
 * Mirrors the server's list of event ids into local storage through EventosDAO. doInBackground
 * fetches and parses the JSON off the main thread. onPostExecute saves each id for which hasId is
 * false, then passes the full list of ids the server sent to delete. A failed request or a
 * malformed reply skips both steps.
 */
package dalrazo.com.br.packdememes.task;

import android.app.Activity;
import android.os.AsyncTask;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

import dalrazo.com.br.packdememes.classe.Eventos;
import dalrazo.com.br.packdememes.data.EventosDAO;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NotificacaoEventoTask extends AsyncTask<String, Void, JSONObject> {

    private static final String URL = "http://app-backend.example/admin/database/json/noteventos.php";
    Activity activity;

    public NotificacaoEventoTask(Activity activity) {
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
            JSONArray jsonMainArr = result.getJSONArray("source");

            // Gathers every id in the reply, including ones already stored, so delete receives the
            // complete server set.
            ArrayList<Integer> idsEventos = new ArrayList<>();


            EventosDAO eventosDAO = EventosDAO.getInstance(activity);
            for (int i = 0; i < jsonMainArr.length(); i++) {
                JSONObject childJSONObject = jsonMainArr.getJSONObject(i);

                Eventos eventos = new Eventos(Integer.parseInt(childJSONObject.getString("id")));
                idsEventos.add(Integer.parseInt(childJSONObject.getString("id")));

                // Saving is skipped for ids that hasId reports, so repeated runs do not call save
                // again for the same id.
                if (!eventosDAO.hasId(Integer.parseInt(childJSONObject.getString("id")))) {
                    eventosDAO.save(eventos);
                }

            }
            // Runs only after every id is collected. An exception mid-loop skips it, while saves
            // made before the exception remain.
            eventosDAO.delete(idsEventos);

        } catch (JSONException | NullPointerException e) {
            e.printStackTrace();
        }
    }

}
