/*
 * Opens the "memedb" SQLite database at schema version 3 and owns the memes table. A new install
 * gets every column from SQL_CREATE, while a file from version 1 or 2 is brought forward by
 * onUpgrade instead. getInstance keeps one helper per process.
 */
package dalrazo.com.br.packdememes.data;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DBMemesHelper extends SQLiteOpenHelper {
    public static final String DB_NAME = "memedb";
    public static final int DB_VERSION = 3;

    /**
     * Table and column names are written inline here rather than taken from a contract class, so
     * queries elsewhere must spell them exactly the same way.
     */
    private static final String SQL_CREATE = String.format(
            "CREATE TABLE %s (%s INTEGER PRIMARY KEY AUTOINCREMENT, %s INTEGER, %s INTEGER, %s INTEGER, %s TEXT, %s TEXT, %s INTEGER, %s INTEGER, %s INTEGER, %s INTEGER DEFAULT 0 NOT NULL)",
            "memes",
            "_id",
            "idmeme",
            "referencia",
            "idpack",
            "imagem",
            "tipo",
            "popularidade",
            "legenda",
            "favorito",
            "oculto"
        );

    private static final String SQL_DROP = "DROP TABLE IF EXISTS memes";

    private static DBMemesHelper instance;

    public static DBMemesHelper getInstance(Context context) {
        if(instance == null)
            instance = new DBMemesHelper(context);
        return instance;
    }

    private DBMemesHelper(Context context) {
        super(context, DB_NAME, null, DB_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL(SQL_DROP);
        db.execSQL(SQL_CREATE);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Files created at version 1 lack these three columns. Version-2 files already have them
        // and skip this block.
        if(oldVersion < 2) {
            db.execSQL("ALTER TABLE memes ADD popularidade INTEGER");
            db.execSQL("ALTER TABLE memes ADD legenda INTEGER");
            db.execSQL("ALTER TABLE memes ADD favorito INTEGER");
        }
        // Runs whatever oldVersion is. With DB_VERSION 3 that can only be 1 or 2, and neither has
        // this column. SQLite needs a non-null default to add a NOT NULL column, and existing rows
        // take that 0.
        db.execSQL("ALTER TABLE memes ADD oculto INTEGER DEFAULT 0 NOT NULL");
    }
}
