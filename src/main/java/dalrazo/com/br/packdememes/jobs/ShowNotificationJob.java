/*
 * Periodically syncs locally stored meme packs against a remote server and notifies the user about
 * new memes. schedulePeriodic registers the job under TAG, and NotificationJobCreator maps that
 * tag back to this class. onRunJob does its work only when the stored notificationDay differs from
 * today and a connection exists. For each pack it either deletes the pack, prunes memes the server
 * no longer reports, or saves new memes and may post a notification. requestURL performs each
 * request and parses the reply as JSON, and the day is stored only when the whole loop ends
 * without an exception.
 */
package dalrazo.com.br.packdememes.jobs;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.core.app.NotificationCompat;
import androidx.preference.PreferenceManager;

import com.evernote.android.job.Job;
import com.evernote.android.job.JobRequest;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;
import java.util.Random;
import java.util.concurrent.TimeUnit;

import dalrazo.com.br.packdememes.R;
import dalrazo.com.br.packdememes.activity.MainActivity;
import dalrazo.com.br.packdememes.classe.Conexao;
import dalrazo.com.br.packdememes.classe.Memes;
import dalrazo.com.br.packdememes.data.MemesDAO;
import dalrazo.com.br.packdememes.data.PacksDAO;

import org.json.JSONArray;
import org.json.JSONObject;

public class ShowNotificationJob extends Job {

    /**
     * The tag is shared by NotificationJobCreator's switch and schedulePeriodic; it is
     * package-private so the creator can read it.
     */
    static final String TAG = "show_notification_job_tag";

    @Override
    @NonNull
    protected Result onRunJob(@NonNull Params params) {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getContext());
        // Days are compared as dd/MM/yyyy strings, so the gate works per calendar day in the
        // device's default time zone.
        SimpleDateFormat dateFormat = new SimpleDateFormat("dd/MM/yyyy");
        Calendar rightNow = Calendar.getInstance();
        String dataAtual = dateFormat.format(rightNow.getTime());
        // The empty default means the very first run always passes the day check.
        String lastDate = sharedPreferences.getString("notificationDay", "");
        JSONObject jsonObject;

        // If either check fails, the job does nothing and still returns SUCCESS.
        if (!lastDate.equals(dataAtual) && Conexao.verificaConexao(getContext())) {
            try {
                PacksDAO packsDAO = PacksDAO.getInstance(getContext());
                MemesDAO memesDAO = MemesDAO.getInstance(getContext());
                // Every locally known pack id is processed in turn, and each pack costs at least
                // one network request.
                int[] ids = packsDAO.getAllPacksIds();

                for (int i = 0; i < ids.length; i++) {
                    final String nomePack = (String) packsDAO.getNome(ids[i]);
                    // pega legenda
                    final int legenda = memesDAO.getLegenda(ids[i]);
                    // VERIFICA SE O PACK EXISTE
                    // 0 se nao existir, senao pega a quantidade de memes antigos e novos
                    String tipo = packsDAO.getTipo(ids[i]);
                    // Packs whose type is the string 0 are synced by pack id, including counts and
                    // downloads. Every other type goes to the else branch, which only checks each
                    // meme individually.
                    if (tipo.equals("0")) {
                        jsonObject = requestURL("https://memes-server.example/admin/database/json/android/existePack.php?id=" + ids[i]);
                        final String resultado = jsonObject.getString("i");
                        // A server answer of 0 under key i leads to deleting the whole local pack,
                        // passing its type along; none of the pack's memes are checked in that
                        // case.
                        if (resultado.equals("0")) {
                            packsDAO.delete(ids[i], tipo, getContext());
                        } else {
                            List<Memes> lista;
                            lista = memesDAO.getPack(ids[i], true, -1);
                            int contRemocoes = 0;
                            // Each meme that checkEquals counts more than once is deleted and then
                            // saved back from the in-memory copy. contRemocoes counts these, so
                            // the list is reread only when something changed and qtdMemesAtual
                            // reflects the stored rows.
                            for (Memes memes : lista) {
                                // VERIFICA SE EXISTE MEMES DUPLICADOS
                                if (memesDAO.checkEquals(memes.getId(), ids[i]) > 1) {
                                    memesDAO.delete(memes.getId(), ids[i], getContext());
                                    memesDAO.save(memes);
                                    contRemocoes++;
                                }
                            }
                            if (contRemocoes > 0) {
                                // Repegar lista de memes pois houveram remoções de memes duplicados
                                lista = memesDAO.getPack(ids[i], true, -1);
                            }
                            // QUANTIDADE DE MEMES ATUAL (bd local)
                            int qtdMemesAtual = lista.size();
                            // Maior ID do pack
                            int maiorId = memesDAO.maiorID(ids[i]);

                            // VERIFICA A QUANTIDADE DE MEMES ATUAL PACK NO SITE
                            jsonObject = requestURL("https://memes-server.example/admin/database/json/android/qtdDalraZo.php?id=" + ids[i] + "&maxId=" + maiorId + "&legenda=" + legenda);
                            // QUANTIDADE DE MEMES ANTIGOS (estão em um pack)
                            final int qtdAntigos = Integer.parseInt(jsonObject.getString("i"));
                            // QUANTIDADE DE MEMES NOVOS
                            final int qtdNovos = Integer.parseInt(jsonObject.getString("a"));
                            // SE A QUANTIDADE DE MEMES NO SITE FOR MENOR DO QUE A QUANTIDADE DE MEMES INTERNOS
                            // Pega todos os memes do pack (interno) e verifica se cada um existe
                            if (qtdAntigos < qtdMemesAtual) {
                                // This branch runs when the server's count under key i is below
                                // the local count after deduplication. Each local meme is then
                                // checked with one request and deleted when the server answers 0.
                                // For example, a server count of 8 and a local count of 10 trigger
                                // 10 checks.
                                for (Memes memes : lista) {
                                    // verifica se o meme interno existe
                                    jsonObject = requestURL("https://memes-server.example/admin/database/json/android/existeMeme.php?id=" + memes.getId());
                                    String resulTmp = jsonObject.getString("i");
                                    if (resulTmp.equals("0")) {
                                        memesDAO.delete(memes.getId(), memes.getIdpack(), getContext());
                                    }
                                }
                            }
                            // SE EXISTE NOVOS MEMES, AI BAIXA A LISTA DE MEMES NOVOS
                            if (qtdNovos > 0) {
                                // Lista de memes novos
                                jsonObject = requestURL("https://memes-server.example/admin/database/json/android/savepack.php?id=" + ids[i] + "&maxId=" + maiorId + "&legenda=" + legenda);
                                // This is reached only when key a reports new memes. The request
                                // reuses the maxId and legenda values sent with the count, and the
                                // new entries arrive in the source array.
                                JSONArray jsonArray = jsonObject.getJSONArray("source");

                                // ENQUANTO EXISTIR ITENS (NOVOS MEMES) NO JSON
                                for (int x = 0; x < jsonArray.length(); x++) {
                                    jsonObject = jsonArray.getJSONObject(x);
                                    // Each entry's img is appended to the image base address. id
                                    // and popularidade arrive as strings and are parsed with
                                    // Integer.parseInt, so a non-numeric value throws and ends the
                                    // run. The pack id fills two constructor slots, and legenda
                                    // comes from the local data.
                                    memesDAO.save(new Memes("http://memes-server.example/meme/" + jsonObject.getString("img"), "0", Integer.parseInt(jsonObject.getString("id")), Integer.parseInt(jsonObject.getString("popularidade")), ids[i], ids[i], legenda, 0));
                                }

                                // A stored value of 0, which is also the default when the key is
                                // unset, allows the notification; any other value suppresses it,
                                // but the memes above are still saved.
                                if (sharedPreferences.getInt("notficacaoNovosMemes", 0) == 0) {
                                    Random rand = new Random();
                                    // A random number below 1000 serves as the notification id,
                                    // the PendingIntent request code and the channel id suffix.
                                    // Packs updated in one run therefore usually get separate
                                    // notifications, while an equal draw replaces the earlier
                                    // notification.
                                    int id = rand.nextInt(1000);
                                    NotificationCompat.Builder builder = new NotificationCompat.Builder(getContext(), "notifyNewMemes" + id);
                                    builder.setContentTitle(nomePack)
                                            .setAutoCancel(true)
                                            .setColor(Color.BLUE)
                                            .setContentText("Novos memes adicionados!")
                                            .setSmallIcon(R.drawable.ic_stat_name)
                                            .setPriority(Notification.PRIORITY_MAX)
                                            .setDefaults(-1);
                                    // The extras carry the constant 3 under abreActivity and the
                                    // pack id under abreActivityId for MainActivity to read.
                                    Intent it = new Intent(getContext(), MainActivity.class);
                                    Bundle b = new Bundle();
                                    b.putInt("abreActivity", 3);
                                    b.putInt("abreActivityId", ids[i]);
                                    it.putExtras(b);
                                    // FLAG_UPDATE_CURRENT makes a PendingIntent that reuses this
                                    // request code take the new pack id instead of keeping stale
                                    // extras.
                                    builder.setContentIntent(PendingIntent.getActivity(getContext(), id, it, PendingIntent.FLAG_UPDATE_CURRENT));
                                    ((NotificationManager) getContext().getSystemService(Context.NOTIFICATION_SERVICE)).notify(id, builder.build());
                                }
                            }
                        }
                    } else {
                        // Lista de memes do pack local
                        List<Memes> lista = memesDAO.getOnlinePacks(ids[i]);
                        // Packs of other types are neither counted nor refreshed. Each meme
                        // returned by getOnlinePacks is checked with one request and deleted when
                        // the server answers 0.
                        for (Memes memes : lista) {
                            // verifica se o meme interno existe
                            jsonObject = requestURL("https://memes-server.example/admin/database/json/android/existeMeme.php?id=" + memes.getId());
                            String resulTmp = jsonObject.getString("i");
                            if (resulTmp.equals("0")) {
                                memesDAO.delete(memes.getId(), memes.getIdpack(), getContext());
                            }
                        }
                    }
                }
                // ^^^ VERIFICA SE OS MEMES EXISTEM NO SERVIDOR (BD)
                SharedPreferences.Editor editor = sharedPreferences.edit();
                // This is written only after every pack has been processed, so a run that throws
                // leaves the old day in place and a later run on the same day tries again.
                editor.putString("notificationDay", dataAtual);
                editor.apply();
            } catch (Exception e) {
                // Any exception, such as a JSON or number parse error, stops processing of the
                // remaining packs; deletions and saves already made are kept.
                e.printStackTrace();
            }
        }

        // SUCCESS is returned whether the work was skipped, completed or interrupted by an
        // exception.
        return Result.SUCCESS;
    }

    /**
     * Sends a POST with no body to the given address, reads the whole reply into one string and
     * parses it as a JSON object. Any exception is printed and null is returned, so callers fail
     * on their first getString.
     */
    private JSONObject requestURL(String urlEnviada) {
        URL url;
        HttpURLConnection connection;
        JSONObject resultado = null;
        try {
            url = new URL(urlEnviada);
            connection = (HttpURLConnection) url.openConnection();
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            String linha;
            StringBuffer resposta = new StringBuffer();
            // Lines are joined without separators; this is harmless for JSON because line breaks
            // between tokens carry no meaning.
            BufferedReader reader = new BufferedReader(new InputStreamReader(connection.getInputStream()));

            while ((linha = reader.readLine()) != null) resposta.append(linha);
            reader.close();
            connection.disconnect();
            resultado = new JSONObject(resposta.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return resultado;
    }


    /**
     * Registers the periodic run every 240 minutes with a 5-minute flex window, only on a
     * connected network. setUpdateCurrent replaces an existing request with the same tag rather
     * than adding a second one, so calling this repeatedly is harmless.
     */
    public static void schedulePeriodic() {
        new JobRequest.Builder(ShowNotificationJob.TAG)
                .setPeriodic(TimeUnit.MINUTES.toMillis(240), TimeUnit.MINUTES.toMillis(5))
                .setUpdateCurrent(true)
                .setRequiredNetworkType(JobRequest.NetworkType.CONNECTED)
                .build()
                .schedule();
    }

}
