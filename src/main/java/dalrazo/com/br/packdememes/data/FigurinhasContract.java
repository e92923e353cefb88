/*
 * Names the sticker table and its columns once, so DBFigurinhasHelper's schema and FigurinhasDAO's
 * queries use the same strings.
 */
package dalrazo.com.br.packdememes.data;

public final class FigurinhasContract {

    public static final String TABLE_NAME = "figurinhas";

    /**
     * Nested so that callers write FigurinhasContract.Columns.IDPACK and similar names.
     */
    public static final class Columns {

        public static final String _ID = "_id";
        public static final String IDPACK = "idpack";
        public static final String IDFIGURINHA = "idfigurinha";
        public static final String FIGURINHA  = "figurinha";
    }
}
