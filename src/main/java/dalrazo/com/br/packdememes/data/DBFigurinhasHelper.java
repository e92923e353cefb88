/*
 * Opens the "figurinhasdb" SQLite database and defines its single sticker table. All table and
 * column names come from FigurinhasContract, so this schema always matches the names FigurinhasDAO
 * queries. getInstance hands out one shared helper per process, and the framework calls onCreate
 * the first time the database file is opened.
 */
package dalrazo.com.br.packdememes.data;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DBFigurinhasHelper extends SQLiteOpenHelper {
    public static final String DB_NAME = "figurinhasdb";
    public static final int DB_VERSION = 1;

    /**
     * Rows are keyed only by the autoincrement _id. idpack and idfigurinha are plain integers, so
     * two rows may share the same pack and sticker id.
     */
    private static final String SQL_CREATE = String.format(
            "CREATE TABLE %s (%s INTEGER PRIMARY KEY AUTOINCREMENT, %s INTEGER, %s INTEGER, %s TEXT)",
            FigurinhasContract.TABLE_NAME,
            FigurinhasContract.Columns._ID,
            FigurinhasContract.Columns.IDPACK,
            FigurinhasContract.Columns.IDFIGURINHA,
            FigurinhasContract.Columns.FIGURINHA
        );

    private static final String SQL_DROP = "DROP TABLE IF EXISTS " + FigurinhasContract.TABLE_NAME;

    private static DBFigurinhasHelper instance;

    public static DBFigurinhasHelper getInstance(Context context) {
        if(instance == null)
            instance = new DBFigurinhasHelper(context);
        return instance;
    }

    private DBFigurinhasHelper(Context context) {
        super(context, DB_NAME, null, DB_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Dropping first lets onCreate succeed even if a table by that name already exists.
        db.execSQL(SQL_DROP);
        db.execSQL(SQL_CREATE);
    }

    /**
     * With DB_VERSION at 1 this is never reached. Raising the version without adding statements
     * here leaves the existing table unchanged.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

    }

}
