/*
 * Names the table and columns that DBGboardFigurinhasHelper creates, so its schema is written in
 * one place.
 */
package dalrazo.com.br.packdememes.data;

public final class GboardFigurinhasContract {

    public static final String TABLE_NAME = "gboard_sticker_packs";

    public static final class Columns {

        public static final String _ID = "_id";
        public static final String IDPACK = "idpack";
    }
}
