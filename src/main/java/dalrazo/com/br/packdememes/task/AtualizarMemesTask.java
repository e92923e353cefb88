/*
 * Keeps the locally stored memes of one pack in step with the server's list, and may post a
 * notification when new memes arrive. The constructor fixes the request address from the pack id
 * and the legendas value. doInBackground fetches and parses the JSON on a worker thread.
 * onPostExecute then runs on the main thread: it walks the "source" array, updates or inserts each
 * meme through the shared MemesDAO, and passes the collected ids, the pack id and 0 to its delete
 * call. A notification is shown only if at least one meme was inserted and the
 * "notficacaoNovosMemes" preference is not 1.
 */
package dalrazo.com.br.packdememes.task;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import androidx.core.app.NotificationCompat;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Random;

import dalrazo.com.br.packdememes.R;
import dalrazo.com.br.packdememes.activity.MainActivity;
import dalrazo.com.br.packdememes.classe.Memes;
import dalrazo.com.br.packdememes.data.MemesDAO;
import dalrazo.com.br.packdememes.data.PacksDAO;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AtualizarMemesTask extends AsyncTask<String, Void, JSONObject> {

    /**
     * The address is completed once in the constructor. For example, pack id 7 with legendas 1
     * ends in "id=7&legendas=1".
     */
    private String URL = "http://app-backend.example/admin/database/json/savepack.php?id=";
    /**
     * Collects every server id seen in onPostExecute, so the later delete call receives the whole
     * set from this reply.
     */
    private ArrayList<Integer> id_array = new ArrayList<Integer>();
    MemesDAO memesDAO;
    Context activity;
    /**
     * i plays no part in the request; it is only forwarded as the abreActivityId extra of the
     * notification's intent.
     */
    int id, i, legendas;

    public AtualizarMemesTask(MemesDAO memesDAO, int id, int legendas, Context activity, int i) {
        this.memesDAO = memesDAO;
        this.legendas = legendas;
        this.id = id;
        this.activity = activity;
        this.i = i;
        URL += id;
        URL += "&legendas="+legendas;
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

            // Lines are joined without separators before parsing.
            BufferedReader br = new BufferedReader(new InputStreamReader(conn.getInputStream()));
            while ((line = br.readLine()) != null) {
                sb.append(line);
            }
            result = new JSONObject(sb.toString());
        } catch (IOException | JSONException e) {
            e.printStackTrace();
        } finally {
            // Runs on both success and failure, so the connection is released whenever one was
            // opened.
            if (conn != null) {
                conn.disconnect();
            }
        }
        return result;
    }

    @Override
    protected void onPostExecute(JSONObject result) {
        try {
            // Set as soon as any meme is saved rather than updated; it decides whether the
            // notification is shown.
            boolean novoPack = false;

            JSONArray jsonMainArr = result.getJSONArray("source");

            for (int i = 0; i < jsonMainArr.length(); i++) {
                JSONObject childJSONObject = jsonMainArr.getJSONObject(i);

                // The image name gets the server's image directory as a prefix, and the pack id
                // fills two arguments alongside the constructor's legendas value.
                Memes memes = new Memes("http://app-backend.example/admin/database/img/"+childJSONObject.getString("img"), "0",
                        Integer.parseInt(childJSONObject.getString("id")), Integer.parseInt(childJSONObject.getString("popularidade")),
                        id, id, legendas, 0);

                // Ids for which hasId is true are updated; any other id is saved and marks the
                // pack as having new memes.
                if (memesDAO.hasId(Integer.parseInt(childJSONObject.getString("id")))) {
                    memesDAO.atualize(memes);
                } else {
                    novoPack = true;
                    memesDAO.save(memes);
                }
                id_array.add(Integer.parseInt(childJSONObject.getString("id")));

            }
            // Called only after the loop has seen every entry; with an empty source array the list
            // passed is empty.
            memesDAO.delete(id_array, id, 0);

            SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(activity);

            if (novoPack == true) {
                // A stored 1 suppresses the notification; a missing key reads as 0, so
                // notifications are shown by default.
                if (sp.getInt("notficacaoNovosMemes", 0) != 1) {

                    PacksDAO packsDAO = PacksDAO.getInstance(activity);

                    NotificationCompat.Builder builder = new NotificationCompat.Builder(activity);
                    builder.setContentTitle(packsDAO.getNome(id))
                            .setAutoCancel(true)
                            .setColor(Color.BLUE)
                            .setContentText("Novos memes adicionados!")
                            .setSmallIcon(R.drawable.ic_stat_name)
                            .setPriority(Notification.PRIORITY_MAX)
                            .setDefaults(Notification.DEFAULT_ALL);
                    // A random number from 0 to 999 serves as both the notification id and the
                    // PendingIntent request code. Separate notifications therefore usually stay
                    // apart, but two draws can match.
                    int idNotificacao = new Random().nextInt(1000);
                    // This local i shadows the field; this.i below refers to the field.
                    Intent i = new Intent(activity, MainActivity.class);
                    Bundle bundle = new Bundle();
                    // The extras tell MainActivity to open screen 3 with the constructor's i
                    // value.
                    bundle.putInt("abreActivity", 3);
                    bundle.putInt("abreActivityId", this.i);
                    i.putExtras(bundle);
                    PendingIntent p = PendingIntent.getActivity(activity, idNotificacao, i, PendingIntent.FLAG_UPDATE_CURRENT);
                    builder.setContentIntent(p);
                    NotificationManager nm = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
                    nm.notify(idNotificacao, builder.build());
                }
            }

        } catch (JSONException | NullPointerException e) {
            e.printStackTrace();

        }

    }
}
