/*
 * Holds the app's custom permission name as a compile-time string constant.
 */
package dalrazo.com.br.packdememes;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE="dalrazo.com.br.packdememes.permission.C2D_MESSAGE";
    }
}
