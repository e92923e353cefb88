package dalrazo.com.br.packdememes;

import android.os.Looper;

import java.lang.reflect.Field;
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
}
