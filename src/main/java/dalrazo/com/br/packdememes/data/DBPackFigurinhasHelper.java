/*
 * Opens the "packfigurinhasdb" SQLite database holding the pack_figurinhas table, which stores a
 * pack id, a name and an icon id with its text value. The names are written inline, so callers
 * must match them exactly, including the mixed case of idIcone. getInstance keeps one helper per
 * process.
 */
package dalrazo.com.br.packdememes.data;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DBPackFigurinhasHelper extends SQLiteOpenHelper {
    public static final String DB_NAME = "packfigurinhasdb";
    public static final int DB_VERSION = 1;

    private static final String SQL_CREATE = String.format(
            "CREATE TABLE %s (%s INTEGER PRIMARY KEY AUTOINCREMENT, %s INTEGER, %s TEXT, %s INTEGER, %s TEXT)",
            "pack_figurinhas",
            "_id",
            "idpack",
            "nome",
            "idIcone",
            "icone"
        );

    /**
     * onCreate runs this before SQL_CREATE so that creation does not collide with an existing
     * table.
     */
    private static final String SQL_DROP = "DROP TABLE IF EXISTS pack_figurinhas";

    private static DBPackFigurinhasHelper instance;

    public static DBPackFigurinhasHelper getInstance(Context context) {
        if(instance == null)
            instance = new DBPackFigurinhasHelper(context);
        return instance;
    }

    private DBPackFigurinhasHelper(Context context) {
        super(context, DB_NAME, null, DB_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL(SQL_DROP);
        db.execSQL(SQL_CREATE);
    }

    /**
     * With DB_VERSION 1 the framework never calls this, so the schema above stays as first
     * created.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

    }

}
