/*
 * Keeps a list of pack ids in the gboard_sticker_packs table, in the database that
 * DBGboardFigurinhasHelper opens. A single lazily created instance holds one writable handle, and
 * each method runs one statement on it. Callers add and remove ids, read them back in _id order,
 * and ask how many rows there are or whether a given id is present. Nothing stops the same idpack
 * from being inserted twice, so counts and deletes work on every matching row.
 */
package dalrazo.com.br.packdememes.data;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

public class GboardFigurinhasDAO {

    private static GboardFigurinhasDAO instance;

    private SQLiteDatabase db;

    /**
     * The instance is built from the application context, so the stored singleton does not hold on
     * to the caller's own context.
     */
    public static GboardFigurinhasDAO getInstance(Context context) {
        if (instance == null) {
            instance = new GboardFigurinhasDAO(context.getApplicationContext());
        }
        return instance;
    }

    private GboardFigurinhasDAO(Context context) {
        DBGboardFigurinhasHelper dbHelper = DBGboardFigurinhasHelper.getInstance(context);
        db = dbHelper.getWritableDatabase();
    }

    /**
     * _id sets the order of the rows but is not returned; only idpack goes into the list. An empty
     * table gives an empty list.
     */
    public List<Integer> list() {
        String[] colunas = {
                "_id",
                "idpack",
        };

        List<Integer> lista = new ArrayList<>();

        Cursor cursor = db.query(
                "gboard_sticker_packs",
                colunas,
                null,
                null,
                null,
                null,
                "_id"
        );

        if (cursor.moveToFirst()) {
            do {
                int idpack = fromCursor(cursor);

                lista.add(idpack);

            } while (cursor.moveToNext());
        }
        cursor.close();

        return lista;
    }

    private static int fromCursor(Cursor cursor) {

        // This reads by column name, so the idpack column must be in the projection used by list.
        int idpack = cursor.getInt(cursor.getColumnIndex("idpack"));

        return idpack;
    }

    public void add(int id){
        ContentValues values = new ContentValues();

        values.put("idpack", id);

        db.insert("gboard_sticker_packs", null, values);


    }
    /**
     * Removes every row with this idpack, including duplicates left by add. A rawQuery cursor is
     * filled lazily, so the moveToFirst call is what makes the DELETE run.
     */
    public void delete(int id){


        String query = "DELETE FROM gboard_sticker_packs WHERE idpack = '"+id+"'";

        Cursor cursor = db.rawQuery(query,null);
        cursor.moveToFirst();
        cursor.close();
    }


    public int getQuantidade() {

        String query = "SELECT COUNT(*) FROM gboard_sticker_packs";

        Cursor cursor = db.rawQuery(query, null);
        cursor.moveToFirst();

        int quantidade = cursor.getInt(0);

        cursor.close();

        return quantidade;

    }
    /**
     * COUNT(*) always returns one row, so moveToFirst succeeds even on an empty table. The result
     * is true when one or more rows match.
     */
    public boolean hasPack(int idpack){
        String query = "SELECT COUNT(*) FROM gboard_sticker_packs WHERE idpack = '"+idpack+"'";

        Cursor cursor = db.rawQuery(query, null);
        cursor.moveToFirst();

        int quantidade = cursor.getInt(0);

        boolean hasPack = false;
        if(quantidade != 0){
            hasPack = true;
        }

        cursor.close();
        return hasPack;

    }
}
