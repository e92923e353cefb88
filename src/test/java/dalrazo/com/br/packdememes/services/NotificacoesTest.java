/*
 * Drives the notification flow end to end under Robolectric: the settings screen's four
 * notification switches, the scheduled job that refreshes saved packs, the boot receiver's
 * repeating alarm, and the intent service each alarm starts. The helpers chain in a fixed order:
 * boot() broadcasts BOOT_COMPLETED so that alarme() can find the alarm aimed at
 * NotificationEventReceiver, disparaAlarme() fires that alarm and returns the service intent it
 * started, and rodada() runs that service once. Posted notifications are read from the shadow
 * NotificationManager, and tocaNoAviso() follows a tap through MainActivity to the screen it
 * opens.
 */
package dalrazo.com.br.packdememes.services;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Switch;
import android.widget.TextView;

import androidx.preference.PreferenceManager;
import androidx.viewpager.widget.ViewPager;

import com.evernote.android.job.Job;
import com.evernote.android.job.JobManager;
import com.evernote.android.job.JobProxy;
import com.evernote.android.job.JobRequest;
import com.evernote.android.job.util.JobCat;
import com.google.firebase.messaging.FirebaseMessaging;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowPowerManager;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashSet;
import java.util.List;

import dalrazo.com.br.packdememes.Apoio;
import dalrazo.com.br.packdememes.R;
import dalrazo.com.br.packdememes.activity.CategoriaActivity;
import dalrazo.com.br.packdememes.activity.ConfiguracoesActivity;
import dalrazo.com.br.packdememes.activity.EventoActivity;
import dalrazo.com.br.packdememes.activity.MainActivity;
import dalrazo.com.br.packdememes.activity.NotificacoesActivity;
import dalrazo.com.br.packdememes.activity.PackActivity;
import dalrazo.com.br.packdememes.classe.Eventos;
import dalrazo.com.br.packdememes.classe.Memes;
import dalrazo.com.br.packdememes.classe.Packs;
import dalrazo.com.br.packdememes.data.EventosDAO;
import dalrazo.com.br.packdememes.data.MemesDAO;
import dalrazo.com.br.packdememes.data.PacksDAO;
import dalrazo.com.br.packdememes.receiver.NotificationEventReceiver;

import static dalrazo.com.br.packdememes.Apoio.comTexto;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class NotificacoesTest {
    private Application app;
    private SharedPreferences prefs;
    private PacksDAO packsDAO;
    private MemesDAO memesDAO;
    private NotificationManager nm;
    private ConnectivityManager cm;
    private NetworkInfo rede;

    @Before
    public void setUp() throws Exception {
        Apoio.reset();
        app = RuntimeEnvironment.getApplication();
        prefs = PreferenceManager.getDefaultSharedPreferences(app);
        // Every test starts with tipo "1" and atualizaBD 1 in the default preferences, committed
        // synchronously before any activity or service reads them.
        prefs.edit().putString("tipo", "1").putInt("atualizaBD", 1).commit();
        packsDAO = PacksDAO.getInstance(app);
        memesDAO = MemesDAO.getInstance(app);
        nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // The initial active network is kept so that semRede(false) can restore it after a test
        // has removed it.
        rede = cm.getActiveNetworkInfo();
    }

    private void semRede(boolean sem) {
        // Offline means two things at once: no active NetworkInfo and an inactive default network.
        // Passing false restores the saved info.
        shadowOf(cm).setActiveNetworkInfo(sem ? null : rede);
        shadowOf(cm).setDefaultNetworkActive(!sem);
    }

    private List<Notification> avisos() {
        return shadowOf(nm).getAllNotifications();
    }

    private static String titulo(Notification n) {
        return n.extras.getCharSequence(Notification.EXTRA_TITLE).toString();
    }

    private static String texto(Notification n) {
        return n.extras.getCharSequence(Notification.EXTRA_TEXT).toString();
    }

    private Notification avisoCom(String titulo) {
        // Returns the first notification whose title matches exactly; if there is none, the
        // AssertionError names the missing title.
        for (Notification n : avisos()) {
            if (titulo(n).equals(titulo)) {
                return n;
            }
        }
        throw new AssertionError("sem aviso " + titulo);
    }

    // o toque no aviso abre a MainActivity, que abre a tela pedida
    private MainActivity tocaNoAviso(Notification n) throws Exception {
        // Firing the content PendingIntent must start MainActivity. That activity is then built
        // with the same intent, so the screen it starts in turn can be read from its shadow.
        n.contentIntent.send();
        Intent aberta = shadowOf(app).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), aberta.getComponent().getClassName());
        return Robolectric.buildActivity(MainActivity.class, aberta).setup().get();
    }

    private void salvaCachorros(int primeiro, int ultimo) {
        // Pack 3, Cachorros with type "0", gets memes primeiro..ultimo inclusive, each at a URL
        // ending in m<id>.jpg; 120..125 saves six.
        packsDAO.save(new Packs(3, "Cachorros", "0", ""));
        for (int id = primeiro; id <= ultimo; id++) {
            memesDAO.save(new Memes("http://memes-server.example/meme/m" + id + ".jpg", "0", id, 0, 3, 3, 0, 0));
        }
    }

    private ShadowAlarmManager.ScheduledAlarm alarme() {
        AlarmManager am = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
        // Other alarms may also be scheduled. Only one whose PendingIntent targets
        // NotificationEventReceiver counts, and the first such alarm is returned.
        for (ShadowAlarmManager.ScheduledAlarm alarme : shadowOf(am).getScheduledAlarms()) {
            Intent intent = shadowOf(alarme.operation).getSavedIntent();
            if (intent.getComponent() != null && intent.getComponent().getClassName().equals(NotificationEventReceiver.class.getName())) {
                return alarme;
            }
        }
        throw new AssertionError("nenhum alarme armado");
    }

    private void boot() throws Exception {
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        // Apoio.roda(100) runs right after the broadcast, before any test looks for the alarm.
        Apoio.roda(100);
    }

    // o alarme dispara e o receiver inicia o serviço (wakeful)
    private Intent disparaAlarme() throws Exception {
        AlarmManager am = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
        shadowOf(am).fireAlarm(alarme());
        Apoio.roda(100);
        Intent servico;
        // Started services are taken off the queue in order until the NotificationIntentService
        // one appears; if the queue runs out first, assertNotNull fails.
        do {
            servico = shadowOf(app).getNextStartedService();
            assertNotNull("o alarme não iniciou o serviço", servico);
        } while (!servico.getComponent().getClassName().equals(NotificationIntentService.class.getName()));
        return servico;
    }

    private void rodada() throws Exception {
        // One round is one handleIntent call on a freshly created service, using the intent the
        // fired alarm produced, so each call needs a prior boot().
        Robolectric.buildIntentService(NotificationIntentService.class, disparaAlarme()).create().handleIntent();
    }

    private Job.Result rodaJob() {
        // Runs the first request tagged show_notification_job_tag synchronously. The tests build
        // MainActivity before calling this; with no such request, next() throws
        // NoSuchElementException.
        JobRequest pedido = JobManager.instance().getAllJobRequestsForTag("show_notification_job_tag").iterator().next();
        return new JobProxy.Common(app, new JobCat("NotificacoesTest"), pedido.getJobId()).executeJobRequest(pedido, null);
    }


    @Test
    public void configuracoesNotificacoes_chavesGuardamAEscolhaEAssinamOsTopicos() throws Exception {
        String[] chaves = {"notficacaoNovosEventos", "notficacaoNovosPacks", "notficacaoNovosCats", "notficacaoNovosMemes"};
        for (String chave : chaves) {
            // Each key is first set to 1. The switches then show unchecked, so 1 reads as off and
            // a click writes 0.
            prefs.edit().putInt(chave, 1).commit();
        }
        // The topic list is cleared so that only subscriptions made by these clicks are counted.
        FirebaseMessaging.topicos.clear();
        ConfiguracoesActivity conf = Robolectric.buildActivity(ConfiguracoesActivity.class).setup().get();
        comTexto(conf.getWindow().getDecorView(), "Notificações").performClick();
        Intent intent = shadowOf(conf).getNextStartedActivity();
        assertEquals(NotificacoesActivity.class.getName(), intent.getComponent().getClassName());
        NotificacoesActivity tela = Robolectric.buildActivity(NotificacoesActivity.class, intent).setup().get();
        Switch[] switches = {tela.findViewById(R.id.switchNewEventos), tela.findViewById(R.id.switchNewPacks),
                tela.findViewById(R.id.switchNewCats), tela.findViewById(R.id.switchNewMemes)};

        for (int i = 0; i < 4; i++) {
            assertFalse(switches[i].isChecked());
            switches[i].performClick();
            assertEquals(0, prefs.getInt(chaves[i], 1));
        }
        // Turning the four switches on subscribes exactly these four topics; turning them off
        // again empties the list.
        assertEquals(new HashSet<>(Arrays.asList("eventos", "packs", "packsAndroid", "categorias")), new HashSet<>(FirebaseMessaging.topicos));

        for (int i = 0; i < 4; i++) {
            switches[i].performClick();
            assertEquals(1, prefs.getInt(chaves[i], 0));
        }
        assertTrue(FirebaseMessaging.topicos.isEmpty());
    }

    @Test
    public void jobDeNovosMemes_tiraOQueOServidorNaoTemBaixaOsNovosEAvisa() throws Exception {
        salvaCachorros(120, 125);
        packsDAO.save(new Packs(99, "Pack Extinto", "0", ""));
        memesDAO.save(new Memes("http://memes-server.example/meme/m999.jpg", "0", 999, 0, 99, 99, 0, 0));
        Robolectric.buildActivity(MainActivity.class).setup();

        // Pack 99, meme 999 and meme 120 all disappear, while pack 3 grows from six memes to 24.
        // Exactly one notice is posted for it, and its tap intent carries 3 for both abreActivity
        // and abreActivityId.
        assertEquals(Job.Result.SUCCESS, rodaJob());
        assertFalse(packsDAO.hasId(99));
        assertFalse(memesDAO.hasId(999));
        assertFalse(memesDAO.hasId(120));
        assertEquals(24, memesDAO.countPack(3));
        assertEquals(1, avisos().size());
        Notification aviso = avisos().get(0);
        assertEquals("Cachorros", titulo(aviso));
        assertEquals("Novos memes adicionados!", texto(aviso));
        Intent toque = shadowOf(aviso.contentIntent).getSavedIntent();
        assertEquals(3, toque.getIntExtra("abreActivity", 0));
        assertEquals(3, toque.getIntExtra("abreActivityId", 0));
    }

    @Test
    public void jobDeNovosMemes_umaVezPorDia_semInternetNada_eAvisoDesligadoSoSalva() throws Exception {
        salvaCachorros(121, 125);
        Robolectric.buildActivity(MainActivity.class).setup();
        String hoje = new SimpleDateFormat("dd/MM/yyyy").format(Calendar.getInstance().getTime());
        // With notificationDay already set to today in dd/MM/yyyy form, the job leaves the five
        // memes 121..125 as they are.
        prefs.edit().putString("notificationDay", hoje).commit();
        rodaJob();
        assertEquals(5, memesDAO.countPack(3));

        prefs.edit().remove("notificationDay").commit();
        // Offline, the job changes nothing and records no day, so a later run on the same day can
        // still go ahead.
        semRede(true);
        rodaJob();
        assertEquals(5, memesDAO.countPack(3));
        assertEquals("", prefs.getString("notificationDay", ""));

        semRede(false);
        // A notficacaoNovosMemes value of 1 turns the notice off. The memes are still refreshed to
        // 24 and today's date is stored, but nothing is posted.
        prefs.edit().putInt("notficacaoNovosMemes", 1).commit();
        rodaJob();
        assertEquals(24, memesDAO.countPack(3));
        assertTrue(avisos().isEmpty());
        assertEquals(hoje, prefs.getString("notificationDay", ""));
    }

    @Test
    public void boot_armaAlarmeDe15Minutos_queIniciaOServicoSegurandoOWakeLock() throws Exception {
        boot();
        ShadowAlarmManager.ScheduledAlarm alarme = alarme();
        // The alarm uses RTC time, wakes the device, and repeats every 15 * 60 * 1000 = 900000 ms.
        // It delivers a broadcast rather than starting the service directly.
        assertEquals(AlarmManager.RTC_WAKEUP, alarme.getType());
        assertEquals(15 * 60 * 1000L, alarme.getIntervalMs());
        assertTrue(shadowOf(alarme.operation).isBroadcast());

        Intent servico = disparaAlarme();
        // The wake lock is held from the alarm until the service's handleIntent returns, and that
        // round raises umDia from 0 to 1.
        assertTrue(ShadowPowerManager.getLatestWakeLock().isHeld());
        Robolectric.buildIntentService(NotificationIntentService.class, servico).create().handleIntent();
        assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());
        assertEquals(1, prefs.getInt("umDia", 0));
    }

    @Test
    public void servico_umaRodada_avisaPackCategoriaEEvento_eOToqueAbreATelaPelaMain() throws Exception {
        // Only event 2 is stored locally, and the round announces event 1. In the no-news test
        // both 1 and 2 are stored and nothing is posted.
        EventosDAO.getInstance(app).save(new Eventos(2));
        boot();
        rodada();
        // Three notices are expected: pack, category and event. Each tap is followed through
        // MainActivity to PackActivity with id 10 and tipo "0", CategoriaActivity with id 6, and
        // EventoActivity with id 1.
        assertEquals(3, avisos().size());

        Notification pack = avisoCom("Reações");
        assertEquals("Novo pack de memes adicionado!", texto(pack));
        Intent aberta = shadowOf(tocaNoAviso(pack)).getNextStartedActivity();
        assertEquals(PackActivity.class.getName(), aberta.getComponent().getClassName());
        assertEquals(10, aberta.getIntExtra("id", 0));
        assertEquals("0", aberta.getStringExtra("tipo"));

        Notification categoria = avisoCom("Séries e novelas");
        assertEquals("Nova categoria de packs adicionada!", texto(categoria));
        aberta = shadowOf(tocaNoAviso(categoria)).getNextStartedActivity();
        assertEquals(CategoriaActivity.class.getName(), aberta.getComponent().getClassName());
        assertEquals(6, aberta.getIntExtra("id", 0));

        Notification evento = avisoCom("Copa 2022");
        assertEquals("Novo evento criado!", texto(evento));
        assertEquals(Color.rgb(0, 128, 0), evento.color);
        aberta = shadowOf(tocaNoAviso(evento)).getNextStartedActivity();
        assertEquals(EventoActivity.class.getName(), aberta.getComponent().getClassName());
        assertEquals(1, aberta.getIntExtra("id", 0));
    }

    @Test
    public void servico_97aRodada_atualizaOsPacksSalvosEAvisoAbreAAbaDoPack() throws Exception {
        // umDia at 96 makes this run the 97th. Pack, category and event notices are switched off
        // with 1, so only the refresh of saved packs can post.
        prefs.edit().putInt("umDia", 96).putInt("notficacaoNovosPacks", 1).putInt("notficacaoNovosCats", 1)
                .putInt("notficacaoNovosEventos", 1).commit();
        salvaCachorros(120, 130);
        packsDAO.save(new Packs(77, "Meus Memes", "1", ""));
        // Own pack 77 has type "1" and one local-file meme. The refresh must leave it at one meme
        // while pack 3 goes from 120..130 to 24 memes.
        memesDAO.save(new Memes("file:///meme_501.jpg", "1", 501, 0, 0, 77, 0, 0));
        boot();
        rodada();
        // The notice is posted only after handleIntent returns, so the test waits for it before
        // checking.
        Apoio.espera(() -> !avisos().isEmpty());

        assertEquals(0, prefs.getInt("umDia", -1));
        assertEquals(24, memesDAO.countPack(3));
        assertFalse(memesDAO.hasId(120));
        assertEquals(1, memesDAO.countPack(77));
        assertEquals(1, avisos().size());
        Notification aviso = avisos().get(0);
        assertEquals("Cachorros", titulo(aviso));
        assertEquals("Novos memes adicionados!", texto(aviso));
        MainActivity main = tocaNoAviso(aviso);
        // The MainActivity opened by the tap must have its pager settle on the Cachorros tab.
        Apoio.roda(300);
        ViewPager abas = main.findViewById(R.id.pager);
        assertEquals("Cachorros", abas.getAdapter().getPageTitle(abas.getCurrentItem()).toString());
    }

    @Test
    public void servico_semNovidadesOuSemInternet_naoAvisa() throws Exception {
        // ultimoPack 10 and ultimoCat 6 equal the pack and category ids the single-round test
        // opens, and events 1 and 2 are both stored, so nothing is new to post. The round still
        // counts and makes umDia 1.
        prefs.edit().putInt("ultimoPack", 10).putInt("ultimoCat", 6).commit();
        EventosDAO.getInstance(app).save(new Eventos(1));
        EventosDAO.getInstance(app).save(new Eventos(2));
        boot();
        rodada();
        assertTrue(avisos().isEmpty());
        assertEquals(1, prefs.getInt("umDia", 0));

        prefs.edit().putInt("ultimoPack", 0).commit();
        // Resetting ultimoPack to 0 would make the pack new again, but offline the round posts
        // nothing and umDia stays at 1.
        semRede(true);
        rodada();
        assertTrue(avisos().isEmpty());
        assertEquals(1, prefs.getInt("umDia", 0));
    }
}
