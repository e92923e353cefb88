/*
 * Opens the "recentesdb" SQLite database holding the recentes table. Each row stores a meme id, a
 * reference, a gallery value and an image path, plus a timestamp filled in automatically.
 * getInstance keeps one helper per process.
 */
package dalrazo.com.br.packdememes.data;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DBRecentesHelper extends SQLiteOpenHelper {
    public static final String DB_NAME = "recentesdb";
    public static final int DB_VERSION = 1;

    /**
     * An insert that leaves out the data column gets SQLite's CURRENT_TIMESTAMP, which is the UTC
     * time as text in the form "YYYY-MM-DD HH:MM:SS". NOT NULL stops callers from storing a null
     * there explicitly.
     */
    private static final String SQL_CREATE = String.format(
            "CREATE TABLE %s (%s INTEGER PRIMARY KEY AUTOINCREMENT, %s INTEGER, %s INTEGER, %s INTEGER, %s TEXT,  %s TIMESTAMP DEFAULT CURRENT_TIMESTAMP NOT NULL)",
            "recentes",
            "_id",
            "idmeme",
            "referencia",
            "galeria",
            "imagem",
            "data"
        );

    private static final String SQL_DROP = "DROP TABLE IF EXISTS recentes";

    private static DBRecentesHelper instance;

    public static DBRecentesHelper getInstance(Context context) {
        if(instance == null)
            instance = new DBRecentesHelper(context);
        return instance;
    }

    private DBRecentesHelper(Context context) {
        super(context, DB_NAME, null, DB_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // The table is dropped before it is created, so creation never meets an existing table.
        db.execSQL(SQL_DROP);
        db.execSQL(SQL_CREATE);
    }

    /**
     * With DB_VERSION 1 this is never invoked.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

    }

}
