/*
 * Names the packs table and its four columns as constants for building queries.
 */
package dalrazo.com.br.packdememes.data;

public final class PacksContract {

    public static final String TABLE_NAME = "packs";

    public static final class Columns {
        public static final String _ID = "_id";
        public static final String TITULO = "titulo";
        public static final String TIPO = "tipo";
        public static final String IDPACK = "idpack";
    }
}
