/*
 * Runs background checks when a wakeful broadcast starts it with ACTION_START. When a connection
 * exists, it first advances a run counter and, each time the counter reaches 96, starts a meme
 * refresh task for every pack. It then queries three JSON endpoints: the newest pack, the newest
 * category and the current list of events. It posts a notification for anything newer than the
 * stored marks or missing from the event table, and each notification opens MainActivity with
 * extras describing the item. Any exception ends the current pass and is only printed.
 */
package dalrazo.com.br.packdememes.services;

import android.app.IntentService;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.preference.PreferenceManager;
import androidx.core.app.NotificationCompat;
import androidx.legacy.content.WakefulBroadcastReceiver;
import android.util.Log;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Random;

import dalrazo.com.br.packdememes.R;
import dalrazo.com.br.packdememes.activity.MainActivity;
import dalrazo.com.br.packdememes.classe.Eventos;
import dalrazo.com.br.packdememes.data.EventosDAO;
import dalrazo.com.br.packdememes.data.MemesDAO;
import dalrazo.com.br.packdememes.data.PacksDAO;
import dalrazo.com.br.packdememes.task.AtualizarMemesTask;

import org.json.JSONArray;
import org.json.JSONObject;

public class NotificationIntentService extends IntentService {

    /**
     * The only action onHandleIntent acts on; createIntentStartNotificationService is what sets
     * it.
     */
    private static final String ACTION_START = "ACTION_START";
    /**
     * Each endpoint answers with a JSON object whose "source" array holds the items.
     */
    private static final String URL_ULTIMOPACK = "http://api.example/admin/database/json/ultimopack.php";
    private static final String URL_ULTIMOCAT = "http://api.example/admin/database/json/ultimocat.php";
    private static final String URL_EVENTOS = "http://api.example/admin/database/json/noteventos.php";


    public NotificationIntentService() {
        super(NotificationIntentService.class.getSimpleName());
    }

    @Override
    public void onCreate() {
        super.onCreate();

    }

    /**
     * Builds an explicit intent to this service that carries the action onHandleIntent checks for.
     */
    public static Intent createIntentStartNotificationService(Context context) {
        Intent intent = new Intent(context, NotificationIntentService.class);
        intent.setAction(ACTION_START);
        return intent;
    }

    @Override
    protected void onHandleIntent(Intent intent) {

        Log.d(getClass().getSimpleName(), "onHandleIntent, started handling a notification event");
        try {
            String action = intent.getAction();
            if (ACTION_START.equals(action)) {
                processStartNotification();
            }
        } finally {
            // Placed in finally so the wake lock taken by the starting WakefulBroadcastReceiver is
            // released even if handling throws.
            WakefulBroadcastReceiver.completeWakefulIntent(intent);
        }
    }

    private void processStartNotification() {

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        // With no connection nothing happens, and the umDia counter does not advance either.
        if (verificaConexao()) {
            try {
                // The counter goes up by one on each connected run, and the refresh happens when
                // it reads 96, after which it is reset to 0. Starting from 0, runs 1 to 96 raise
                // it to 96, and run 97 refreshes, so there is one refresh per 97 connected runs.
                if(prefs.getInt("umDia", 0) == 96) {


                    PacksDAO packsDAO = PacksDAO.getInstance(this);
                    MemesDAO memesDAO = MemesDAO.getInstance(this);

                    int[] ids = packsDAO.getPersonPacksIds("0");

                    for (int i = 0; i < ids.length; i++) {
                        // The pack id is also passed in, so the notification opens that pack's tab.
                        AtualizarMemesTask atualizarMemesTask = new AtualizarMemesTask(memesDAO, ids[i], memesDAO.getLegenda(ids[i]), this, ids[i]);
                        atualizarMemesTask.execute();
                    }
                    SharedPreferences.Editor editor = prefs.edit();
                    editor.putInt("umDia", 0);
                    editor.apply();

                }else{
                    SharedPreferences.Editor editor = prefs.edit();
                    editor.putInt("umDia", (prefs.getInt("umDia", 0)) + 1);
                    editor.apply();
                }




                // A stored value of 1 turns this check off; any other value, including the default
                // 0, runs it.
                if(prefs.getInt("notficacaoNovosPacks", 0) != 1) {
                    URL url = new URL(URL_ULTIMOPACK);
                    HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                    // The request is sent as POST with nothing written to the body. The reply
                    // lines are then joined with no separator, which is enough for parsing as
                    // JSON.
                    conn.setRequestMethod("POST");
                    conn.setDoOutput(true);

                    String line;
                    StringBuffer jsonString = new StringBuffer();
                    // An HTTP error status makes getInputStream throw, which jumps to the catch
                    // and skips the category and event checks for this run.
                    BufferedReader br = new BufferedReader(new InputStreamReader(conn.getInputStream()));
                    while ((line = br.readLine()) != null) {
                        jsonString.append(line);
                    }
                    br.close();
                    conn.disconnect();


                    JSONObject result = new JSONObject(jsonString.toString());

                    JSONArray jsonMainArr = result.getJSONArray("source");

                    // Only the first element of "source" is read; an empty array throws a
                    // JSONException, which ends the pass.
                    JSONObject childJSONObject = jsonMainArr.getJSONObject(0);


                    // ultimoPack is the highest pack id already announced. For example, with 40
                    // stored and a served id of "42", a notification is posted and 42 is stored.
                    // The next run sees 42, which is not greater than 42, and stays silent. With
                    // nothing stored yet, the default 0 lets any positive id notify.
                    int ultimoPack = prefs.getInt("ultimoPack", 0);


                    // The id arrives as a string; a non-numeric value throws NumberFormatException
                    // and ends the pass.
                    if (Integer.parseInt(childJSONObject.getString("id")) > ultimoPack) {


                        String nomePack = childJSONObject.getString("nome");
                        String facebook = childJSONObject.getString("facebook");
                        String twitter = childJSONObject.getString("twitter");
                        String youtube = childJSONObject.getString("youtube");
                        String site = childJSONObject.getString("site");
                        String instagram = childJSONObject.getString("instagram");


                        NotificationCompat.Builder builder = new NotificationCompat.Builder(this);
                        builder.setContentTitle(nomePack)
                                .setAutoCancel(true)
                                .setColor(Color.BLUE)
                                .setContentText("Novo pack de memes adicionado!")
                                .setSmallIcon(R.drawable.ic_stat_name)
                                .setPriority(NotificationCompat.PRIORITY_MAX)
                                .setDefaults(NotificationCompat.DEFAULT_ALL);

                        Random gerador = new Random();
                        // The random value from 0 to 999 serves as both the notification id and
                        // the PendingIntent request code. Distinct codes keep each notification's
                        // PendingIntent separate, so FLAG_UPDATE_CURRENT does not overwrite the
                        // extras of an earlier notification; two equal draws share one and the
                        // later one replaces it.
                        int idNotificacao = gerador.nextInt(1000);

                        Intent intent = new Intent(this, MainActivity.class);

                        Bundle params = new Bundle();
                        // abreActivity is 2 here, 1 for categories and 4 for events; the remaining
                        // extras describe the pack for MainActivity.
                        params.putInt("abreActivity", 2);
                        params.putInt("abreActivityId", Integer.parseInt(childJSONObject.getString("id")));
                        params.putString("abreActivityTitulo", nomePack);
                        params.putString("abreActivityFacebook", facebook);
                        params.putString("abreActivityTwitter", twitter);
                        params.putString("abreActivityYoutube", youtube);
                        params.putString("abreActivitySite", site);
                        params.putString("abreActivityInstagram", instagram);

                        intent.putExtras(params);

                        PendingIntent pendingIntent = PendingIntent.getActivity(this, idNotificacao, intent, PendingIntent.FLAG_UPDATE_CURRENT);

                        builder.setContentIntent(pendingIntent);
                        NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
                        manager.notify(idNotificacao, builder.build());


                        // The mark is updated only after a notification is posted, so an id is
                        // announced once.
                        SharedPreferences.Editor editor = prefs.edit();
                        editor.putInt("ultimoPack", Integer.parseInt(childJSONObject.getString("id")));
                        editor.apply();


                    }
                }



                // Follows the same pattern as the pack check, with its own disable flag, endpoint
                // and ultimoCat mark.
                if(prefs.getInt("notficacaoNovosCats", 0) != 1) {
                    URL url = new URL(URL_ULTIMOCAT);
                    HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                    conn.setRequestMethod("POST");
                    conn.setDoOutput(true);

                    String line;
                    StringBuffer jsonString = new StringBuffer();
                    BufferedReader br = new BufferedReader(new InputStreamReader(conn.getInputStream()));
                    while ((line = br.readLine()) != null) {
                        jsonString.append(line);
                    }
                    br.close();
                    conn.disconnect();

                    JSONObject result = new JSONObject(jsonString.toString());

                    JSONArray jsonMainArr = result.getJSONArray("source");

                    JSONObject childJSONObject = jsonMainArr.getJSONObject(0);


                    // As with packs, for example 7 stored and "8" served posts a notification and
                    // stores 8; a served "7" stays silent.
                    int ultimoCat = prefs.getInt("ultimoCat", 0);


                    if (Integer.parseInt(childJSONObject.getString("id")) > ultimoCat) {


                        String nomeCat = childJSONObject.getString("nome");


                        NotificationCompat.Builder builder = new NotificationCompat.Builder(this);
                        builder.setContentTitle(nomeCat)
                                .setAutoCancel(true)
                                .setColor(Color.BLUE)
                                .setContentText("Nova categoria de packs adicionada!")
                                .setSmallIcon(R.drawable.ic_stat_name)
                                .setPriority(NotificationCompat.PRIORITY_MAX)
                                .setDefaults(NotificationCompat.DEFAULT_ALL);

                        Random gerador = new Random();
                        int idNotificacao = gerador.nextInt(1000);

                        Intent intent = new Intent(this, MainActivity.class);

                        Bundle params = new Bundle();
                        params.putInt("abreActivity", 1);
                        params.putInt("abreActivityId", Integer.parseInt(childJSONObject.getString("id")));
                        params.putString("abreActivityTitulo", nomeCat);

                        intent.putExtras(params);

                        PendingIntent pendingIntent = PendingIntent.getActivity(this, idNotificacao, intent, PendingIntent.FLAG_UPDATE_CURRENT);

                        builder.setContentIntent(pendingIntent);
                        NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
                        manager.notify(idNotificacao, builder.build());


                        SharedPreferences.Editor editor = prefs.edit();
                        editor.putInt("ultimoCat", Integer.parseInt(childJSONObject.getString("id")));
                        editor.apply();


                    }
                }

                // Unlike the two checks above, this one walks every element and compares each id
                // against the event table instead of a single mark.
                if(prefs.getInt("notficacaoNovosEventos", 0) != 1) {
                    URL url = new URL(URL_EVENTOS);
                    HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                    conn.setRequestMethod("POST");
                    conn.setDoOutput(true);

                    String line;
                    StringBuffer jsonString = new StringBuffer();
                    BufferedReader br = new BufferedReader(new InputStreamReader(conn.getInputStream()));
                    while ((line = br.readLine()) != null) {
                        jsonString.append(line);
                    }
                    br.close();
                    conn.disconnect();

                    JSONObject result = new JSONObject(jsonString.toString());

                    JSONArray jsonMainArr = result.getJSONArray("source");

                    // Collects every id the server lists, so the table can be pruned to exactly
                    // these once the loop completes.
                    ArrayList<Integer>idsEventos = new ArrayList<Integer>();

                    EventosDAO eventosDAO = EventosDAO.getInstance(this);

                    for (int i = 0; i < jsonMainArr.length(); i++) {

                        JSONObject childJSONObject = jsonMainArr.getJSONObject(i);

                        Eventos eventos = new Eventos(Integer.parseInt(childJSONObject.getString("id")));

                        idsEventos.add(Integer.parseInt(childJSONObject.getString("id")));

                        if (!eventosDAO.hasId(Integer.parseInt(childJSONObject.getString("id")))) {


                            // The id is saved before the notification is built, so it is recorded
                            // as seen before anything else about the event is parsed.
                            eventosDAO.save(eventos);


                            // "cor" is read as comma-separated decimal components, for example
                            // "255,128,0", which becomes Color.rgb(255, 128, 0) as the
                            // notification color. Fewer than three parts throws and ends the pass.
                            String[] split = childJSONObject.getString("cor").split(",");



                            int red = Integer.parseInt(split[0]);
                            int green = Integer.parseInt(split[1]);
                            int blue = Integer.parseInt(split[2]);



                            String nomeEv = childJSONObject.getString("nome");


                            NotificationCompat.Builder builder = new NotificationCompat.Builder(this);
                            builder.setContentTitle(nomeEv)
                                    .setAutoCancel(true)
                                    .setColor(Color.rgb(red,green,blue))
                                    .setContentText("Novo evento criado!")
                                    .setSmallIcon(R.drawable.ic_stat_name)
                                    .setPriority(NotificationCompat.PRIORITY_MAX)
                                    .setDefaults(NotificationCompat.DEFAULT_ALL);

                            Random gerador = new Random();
                            int idNotificacao = gerador.nextInt(1000);

                            Intent intent = new Intent(this, MainActivity.class);

                            Bundle params = new Bundle();
                            params.putInt("abreActivity", 4);
                            params.putInt("abreActivityId", Integer.parseInt(childJSONObject.getString("id")));
                            params.putString("abreActivityTitulo", childJSONObject.getString("nome"));

                            intent.putExtras(params);

                            PendingIntent pendingIntent = PendingIntent.getActivity(this, idNotificacao, intent, PendingIntent.FLAG_UPDATE_CURRENT);

                            builder.setContentIntent(pendingIntent);
                            NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
                            manager.notify(idNotificacao, builder.build());
                        }


                    }

                    // Reached only if the whole loop completed. For example, with {3, 5} stored
                    // and [5, 8] served, 8 was saved and announced above and 3 is deleted here; an
                    // id deleted this way counts as new again if the server lists it later.
                    eventosDAO.delete(idsEventos);
                }


            } catch (Exception e) {
                // Catches everything raised in the three checks, so one failure skips the checks
                // after it for this run. Preferences and event rows written before the failure
                // stay written.
                e.printStackTrace();
            }
        }


    }

    /**
     * Performs the same connectivity test as the walkthrough activity, using this service's system
     * service lookup.
     */
    public boolean verificaConexao() {
        boolean conectado;
        ConnectivityManager conectivtyManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        if (conectivtyManager.getActiveNetworkInfo() != null
                && conectivtyManager.getActiveNetworkInfo().isAvailable()
                && conectivtyManager.getActiveNetworkInfo().isConnected()) {
            conectado = true;
        } else {
            conectado = false;
        }
        return conectado;


    }

}
