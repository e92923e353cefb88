package dalrazo.com.br.packdememes;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import java.lang.reflect.Field;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ProxySelector;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import static org.robolectric.Shadows.shadowOf;

/** Test support: a fresh database per test, and waiting for the app's background work. */
public final class Apoio {
    private static final String[] SINGLETONS = {"PacksDAO", "MemesDAO", "RecentesDAO", "PackFigurinhasDAO",
            "FigurinhasDAO", "EventosDAO", "GboardFigurinhasDAO", "DBPacksHelper", "DBMemesHelper",
            "DBRecentesHelper", "DBPackFigurinhasHelper", "DBFigurinhasHelper", "DBEventosHelper",
            "DBGboardFigurinhasHelper"};

    /** The app keeps its DAOs and DB helpers in static singletons; each Robolectric test gets a new app. */
    public static void reset() throws Exception {
        for (String nome : SINGLETONS) {
            Field f = Class.forName("dalrazo.com.br.packdememes.data." + nome).getDeclaredField("instance");
            f.setAccessible(true);
            f.set(null, null);
        }
    }

    /** Runs the main looper for a while, so background work started by a screen can finish. */
    public static void roda(long ms) throws Exception {
        long fim = System.currentTimeMillis() + ms;
        while (System.currentTimeMillis() < fim) {
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(50));
            Thread.sleep(20);
        }
    }

    /** Runs the main looper, where AsyncTasks post their results, until the condition holds. */
    public static void espera(Callable<Boolean> condicao) throws Exception {
        long fim = System.currentTimeMillis() + 20000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condicao.call()) {
                return;
            }
            if (System.currentTimeMillis() > fim) {
                throw new AssertionError("a condição não se cumpriu a tempo");
            }
            Thread.sleep(20);
        }
    }

    /** Like espera, moving the looper's clock too (Picasso and delayed posts need it). */
    public static void esperaRelogio(Callable<Boolean> condicao) throws Exception {
        espera(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            return condicao.call();
        });
    }

    public interface Passos { void roda() throws Exception; }

    /** Runs the steps with the phone online but the server out of reach: every request is refused. */
    public static void semServidor(Passos passos) throws Exception {
        ProxySelector antes = ProxySelector.getDefault();
        ProxySelector.setDefault(ProxySelector.of(new InetSocketAddress(InetAddress.getLoopbackAddress(), 9)));
        try {
            passos.roda();
        } finally {
            ProxySelector.setDefault(antes);
        }
    }

    /** Lays out the list around a position and returns that cell. */
    public static View celula(RecyclerView rv, int posicao) throws Exception {
        rv.scrollToPosition(posicao);
        esperaRelogio(() -> rv.findViewHolderForAdapterPosition(posicao) != null);
        return rv.findViewHolderForAdapterPosition(posicao).itemView;
    }

    public static void clicaMenu(Activity a, int id) throws Exception {
        Toolbar toolbar = a.findViewById(R.id.toolbar);
        espera(() -> toolbar.getMenu().findItem(id) != null);
        a.onOptionsItemSelected(toolbar.getMenu().findItem(id));
    }

    /** Clicks the first view whose text holds the given text; returns the screen it started, if any. */
    public static Intent clicaTexto(Activity a, String texto) {
        ArrayList<View> achadas = new ArrayList<>();
        a.getWindow().getDecorView().findViewsWithText(achadas, texto, View.FIND_VIEWS_WITH_TEXT);
        achadas.get(0).performClick();
        return shadowOf(a).getNextStartedActivity();
    }

    /** The view whose text is exactly the given text. */
    public static View comTexto(View v, String texto) {
        if (v instanceof TextView && texto.equals(((TextView) v).getText().toString())) {
            return v;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View achado = comTexto(((ViewGroup) v).getChildAt(i), texto);
                if (achado != null) {
                    return achado;
                }
            }
        }
        return null;
    }

    /** The titles of the main screen's tabs. */
    public static List<String> abas(Activity main) {
        ViewGroup faixa = (ViewGroup) ((ViewGroup) main.findViewById(R.id.tabs)).getChildAt(0);
        List<String> titulos = new ArrayList<>();
        for (int i = 0; i < faixa.getChildCount(); i++) {
            titulos.add(((TextView) faixa.getChildAt(i)).getText().toString());
        }
        return titulos;
    }
}
