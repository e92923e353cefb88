package dalrazo.com.br.packdememes;

import java.lang.reflect.Field;

/** The app keeps its DAOs and DB helpers in static singletons; each Robolectric test gets a new app. */
public final class Singletons {
    private static final String[] CLASSES = {"PacksDAO", "MemesDAO", "RecentesDAO", "PackFigurinhasDAO",
            "FigurinhasDAO", "EventosDAO", "GboardFigurinhasDAO", "DBPacksHelper", "DBMemesHelper",
            "DBRecentesHelper", "DBPackFigurinhasHelper", "DBFigurinhasHelper", "DBEventosHelper",
            "DBGboardFigurinhasHelper"};

    public static void reset() throws Exception {
        for (String nome : CLASSES) {
            Field f = Class.forName("dalrazo.com.br.packdememes.data." + nome).getDeclaredField("instance");
            f.setAccessible(true);
            f.set(null, null);
        }
    }
}
