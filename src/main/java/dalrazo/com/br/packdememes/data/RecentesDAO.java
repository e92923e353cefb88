/*
 * Keeps recently used memes in the recentes database behind a single shared instance. Rows are
 * keyed by their image value: save removes any row with the same image before inserting, so each
 * image appears at most once. getRecentes reads rows newest first by data, returns up to the
 * requested count and deletes the rest, so reading also trims the table.
 */
package dalrazo.com.br.packdememes.data;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

import dalrazo.com.br.packdememes.classe.Recentes;

public class RecentesDAO
{
    private static RecentesDAO instance;
    private SQLiteDatabase db;

    public static RecentesDAO getInstance(Context context)
    {
        if (instance == null)
        {
            instance = new RecentesDAO(context.getApplicationContext());
        }
        return instance;
    }

    private RecentesDAO(Context context)
    {
        DBRecentesHelper dbHelper = DBRecentesHelper.getInstance(context);
        db = dbHelper.getWritableDatabase();
    }

    /**
     * An existing row for the same image is removed first, keeping one row per image. galeria is
     * stored as 1 or 0.
     */
    public void save(Recentes recentes)
    {
        if(hasRecente(recentes)) {
            delete(recentes);
        }

        ContentValues values = new ContentValues();
        values.put(RecentesContract.Columns.IDMEME, recentes.getId());
        values.put(RecentesContract.Columns.REFERENCIA, recentes.getReferencia());
        values.put(RecentesContract.Columns.GALERIA, recentes.isGaleria() ? 1 : 0);
        values.put(RecentesContract.Columns.IMAGEM, recentes.getImagem());
        db.insert(RecentesContract.TABLE_NAME, null, values);
    }

    /**
     * True only when exactly one row has this image.
     */
    public boolean hasRecente(Recentes recente) {
        String idString = "SELECT COUNT(*) FROM " + RecentesContract.TABLE_NAME + " WHERE " + RecentesContract.Columns.IMAGEM +" = ?";
        Cursor cursor = db.rawQuery(idString, new String[]{ String.valueOf(recente.getImagem()) });
        cursor.moveToFirst();
        int conta = cursor.getInt(0);
        cursor.close();
        return conta == 1;
    }

    /**
     * True when the table holds at least one row.
     */
    public boolean hasRecentes() {
        String idString = "SELECT COUNT(*) FROM " + RecentesContract.TABLE_NAME;
        Cursor cursor = db.rawQuery(idString, null);
        cursor.moveToFirst();
        int conta = cursor.getInt(0);
        cursor.close();
        return conta >= 1;
    }

    /**
     * Walks all rows by data, descending. The first quantity rows go into the list and every later
     * row is deleted; for example, 12 rows with quantity 10 return 10 and remove 2. A quantity of
     * 0 or less returns an empty list and deletes all rows.
     */
    public List<Recentes> getRecentes(int quantity)
    {
        String orderby = "DESC";
        String table = RecentesContract.TABLE_NAME;
        String idString = "SELECT * FROM " + table + " ORDER BY "+ RecentesContract.Columns.DATA + " " + orderby;
        Cursor cursor = db.rawQuery(idString, null);
        int i = 0;
        List<Recentes> lista = new ArrayList<Recentes>();
        if (cursor.moveToFirst())
        {
            do
            {
                i++;
                int idx = cursor.getColumnIndex(RecentesContract.Columns.GALERIA);
                // galeria is read back as true only for the stored value 1.
                boolean galeria = cursor.getInt(idx) == 1;
                idx = cursor.getColumnIndex(RecentesContract.Columns.IDMEME);
                int id = cursor.getInt(idx);
                idx = cursor.getColumnIndex(RecentesContract.Columns.REFERENCIA);
                int ref = cursor.getInt(idx);
                idx = cursor.getColumnIndex(RecentesContract.Columns.IMAGEM);
                String imagem = cursor.getString(idx);

                Recentes recentes = new Recentes(id,ref,galeria,imagem);

                // i counts rows read so far, starting at 1 for the newest.
                if(i <= quantity) {
                    lista.add(recentes);
                }else{
                    delete(recentes);
                }
            } while (cursor.moveToNext());
        }
        cursor.close();
        return lista;
    }

    /**
     * Removes every row whose image equals this entry's image. The DELETE runs when the cursor is
     * moved.
     */
    public void delete(Recentes recentes){
        Cursor cursor2 = db.rawQuery("DELETE FROM "+ RecentesContract.TABLE_NAME +" WHERE " + RecentesContract.Columns.IMAGEM + " = ?", new String[]{ String.valueOf(recentes.getImagem()) });
        cursor2.moveToFirst();
        cursor2.close();
    }

    /**
     * Same as delete, but takes the image string directly.
     */
    public void deleteByImage(String image){
        Cursor cursor2 = db.rawQuery("DELETE FROM "+ RecentesContract.TABLE_NAME +" WHERE " + RecentesContract.Columns.IMAGEM + " = ?", new String[]{ String.valueOf(image) });
        cursor2.moveToFirst();
        cursor2.close();
    }

    public void deleteAll(){
        Cursor cursor2 = db.rawQuery("DELETE FROM "+ RecentesContract.TABLE_NAME, null);
        cursor2.moveToFirst();
        cursor2.close();
    }
}
