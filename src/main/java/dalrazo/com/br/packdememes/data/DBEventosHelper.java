/*
 * Creates and opens the SQLite database of stored event ids. The database holds one table, with an
 * autoincrement _id and an integer idevento column, named through EventosContract. A single lazily
 * built instance is shared; EventosDAO obtains it and opens the writable database.
 */
package dalrazo.com.br.packdememes.data;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DBEventosHelper extends SQLiteOpenHelper {


    private static DBEventosHelper instance;

    /**
     * Keeps whichever context the first caller passes; EventosDAO passes the application context.
     */
    public static DBEventosHelper getInstance(Context context) {
        if (instance == null) {
            instance = new DBEventosHelper(context);
        }
        return instance;
    }

    public static final String DB_NAME = "eventodb";
    public static final int DB_VERSION = 1;



    private static final String SQL_DROP = "DROP TABLE IF EXISTS " + EventosContract.TABLE_NAME;

    private static final String SQL_CREATE = String.format(
            "CREATE TABLE %s (%s INTEGER PRIMARY KEY AUTOINCREMENT, %s INTEGER)",
            EventosContract.TABLE_NAME,
            EventosContract.Columns._ID,
            EventosContract.Columns.IDEVENTO
    );



    private DBEventosHelper(Context context) {
        super(context, DB_NAME, null, DB_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // The drop runs before the create, so the CREATE TABLE cannot fail on an already existing
        // table.
        db.execSQL(SQL_DROP);
        db.execSQL(SQL_CREATE);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

    }



}
