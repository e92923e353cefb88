/*
 * Names the memes table and its columns as constants. MemesDAO uses them for projections,
 * ContentValues and cursor column lookups.
 */
package dalrazo.com.br.packdememes.data;

public final class MemeContract {
    public static final String TABLE_NAME = "memes";

    public static final class Columns {
        public static final String _ID = "_id";
        public static final String IDMEME = "idmeme";
        public static final String REFERENCIA = "referencia";
        public static final String IDPACK = "idpack";
        public static final String IMAGEM = "imagem";
        public static final String TIPO = "tipo";
        public static final String LEGENDA = "legenda";
        public static final String POPULARIDADE = "popularidade";
        public static final String FAVORITO = "favorito";
        /**
         * MemesDAO filters on this column in SQL but never reads it back into a Memes object.
         */
        public static final String OCULTO = "oculto";

    }

}
