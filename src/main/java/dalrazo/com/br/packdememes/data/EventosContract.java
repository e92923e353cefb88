/*
 * Names the eventos table and its two columns for the helper's schema and the DAO's queries.
 */
package dalrazo.com.br.packdememes.data;

public final class EventosContract {

    public static final String TABLE_NAME = "eventos";

    public static final class Columns {

        public static final String _ID = "_id";

        public static final String IDEVENTO = "idevento";



        private Columns() {
        }

    }

    private EventosContract() {
    }

}
