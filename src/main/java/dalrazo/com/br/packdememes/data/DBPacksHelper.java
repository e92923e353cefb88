/*
 * Opens the "packdb" SQLite database holding the packs table, with one row per pack id, title and
 * type. getInstance keeps one helper per process, and onCreate builds the table the first time the
 * database is opened.
 */
package dalrazo.com.br.packdememes.data;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DBPacksHelper extends SQLiteOpenHelper {
    public static final String DB_NAME = "packdb";
    public static final int DB_VERSION = 1;

    /**
     * Only _id is unique; idpack is an ordinary integer column, so duplicates are possible.
     */
    private static final String SQL_CREATE = String.format(
            "CREATE TABLE %s (%s INTEGER PRIMARY KEY AUTOINCREMENT, %s INTEGER, %s TEXT, %s TEXT)",
            "packs",
            "_id",
            "idpack",
            "titulo",
            "tipo"
        );

    private static final String SQL_DROP = "DROP TABLE IF EXISTS packs";

    private static DBPacksHelper instance;

    public static DBPacksHelper getInstance(Context context) {
        if(instance == null)
            instance = new DBPacksHelper(context);
        return instance;
    }

    private DBPacksHelper(Context context) {
        super(context, DB_NAME, null, DB_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Dropping first keeps creation from failing on a leftover table.
        db.execSQL(SQL_DROP);
        db.execSQL(SQL_CREATE);
    }

    /**
     * Unused while DB_VERSION is 1.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

    }

}
