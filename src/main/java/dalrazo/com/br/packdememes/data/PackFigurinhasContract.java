/*
 * Names the pack_figurinhas table and its columns; PackFigurinhasDAO uses them for projections,
 * ContentValues and cursor lookups.
 */
package dalrazo.com.br.packdememes.data;

public final class PackFigurinhasContract {

    public static final String TABLE_NAME = "pack_figurinhas";

    public static final class Columns {
        public static final String _ID = "_id";
        public static final String IDPACK = "idpack";
        public static final String NOME = "nome";
        public static final String ICONE = "icone";
        public static final String ID_ICONE = "idIcone";

    }

}
