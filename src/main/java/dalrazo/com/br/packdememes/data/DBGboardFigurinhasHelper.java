/*
 * Opens the "gboardstickerpacksdb" SQLite database, which holds one table listing pack ids, with
 * its names taken from GboardFigurinhasContract. getInstance keeps a single helper per process,
 * and the framework runs onCreate when the database file is first opened.
 */
package dalrazo.com.br.packdememes.data;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DBGboardFigurinhasHelper extends SQLiteOpenHelper {
    public static final String DB_NAME = "gboardstickerpacksdb";
    public static final int DB_VERSION = 1;

    /**
     * Each row stores only an autoincrement _id and a pack id; nothing in the schema prevents the
     * same idpack from being stored twice.
     */
    private static final String SQL_CREATE = String.format(
            "CREATE TABLE %s (%s INTEGER PRIMARY KEY AUTOINCREMENT, %s INTEGER)",
            GboardFigurinhasContract.TABLE_NAME,
            GboardFigurinhasContract.Columns._ID,
            GboardFigurinhasContract.Columns.IDPACK
        );

    private static final String SQL_DROP = "DROP TABLE IF EXISTS " + GboardFigurinhasContract.TABLE_NAME;

    private static DBGboardFigurinhasHelper instance;

    public static DBGboardFigurinhasHelper getInstance(Context context) {
        if(instance == null)
            instance = new DBGboardFigurinhasHelper(context);
        return instance;
    }

    private DBGboardFigurinhasHelper(Context context) {
        super(context, DB_NAME, null, DB_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // The table is dropped before it is created, so creation does not fail on a leftover table
        // of the same name.
        db.execSQL(SQL_DROP);
        db.execSQL(SQL_CREATE);
    }

    /**
     * Not reached while DB_VERSION stays 1.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

    }

}
