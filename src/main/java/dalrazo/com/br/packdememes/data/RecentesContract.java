/*
 * Holds the names of the recentes table and its columns, shared by RecentesDAO and PacksDAO.delete
 * so their SQL strings agree.
 */
package dalrazo.com.br.packdememes.data;

public final class RecentesContract
{
    public static final String TABLE_NAME = "recentes";

    public static final class Columns
    {
        public static final String _ID = "_id";
        public static final String IMAGEM = "imagem";
        public static final String IDMEME = "idmeme";
        public static final String REFERENCIA = "referencia";
        public static final String GALERIA = "galeria";
        /**
         * getRecentes sorts by this column, newest first; save never writes it.
         */
        public static final String DATA = "data";
    }
}
