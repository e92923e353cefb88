/*
 * Reads and writes pack rows in the "packs" table through a single shared instance. That instance
 * holds writable handles to three databases: packs, memes and recentes. Listing, naming and id
 * methods read packs ordered by _id, so _id order is the display order, and changePosition
 * reorders packs by swapping row contents while each _id stays in place. The array methods first
 * size an array with a separate COUNT query, then fill it from a second cursor. delete spreads
 * across all three databases and the meme image files on disk.
 */
package dalrazo.com.br.packdememes.data;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Environment;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import dalrazo.com.br.packdememes.classe.Packs;

public class PacksDAO
{
    /**
     * Created lazily by getInstance and then reused for the rest of the process.
     */
    private static PacksDAO instance;
    private SQLiteDatabase db;
    private SQLiteDatabase dbrecentes;
    private SQLiteDatabase dbmeme;

    /**
     * Keeps the application context rather than the caller's, so the shared instance does not hold
     * on to an activity.
     */
    public static PacksDAO getInstance(Context context)
    {
        if (instance == null)
        {
            instance = new PacksDAO(context.getApplicationContext());
        }
        return instance;
    }

    /**
     * Opens writable handles once. The memes and recentes handles are used only by delete.
     */
    private PacksDAO(Context context)
    {
        DBPacksHelper dbHelper = DBPacksHelper.getInstance(context);
        db = dbHelper.getWritableDatabase();

        DBMemesHelper dbHelper2 = DBMemesHelper.getInstance(context);
        dbmeme = dbHelper2.getWritableDatabase();

        DBRecentesHelper dbHelper3 = DBRecentesHelper.getInstance(context);
        dbrecentes = dbHelper3.getWritableDatabase();
    }

    /**
     * Returns every pack in _id order, which is the order changePosition and getPositionID count
     * positions in. An empty table gives an empty list because moveToFirst fails.
     */
    public List<Packs> list()
    {
        String[] columns = { "_id", "idpack", "titulo", "tipo" };
        List<Packs> lista = new ArrayList<Packs>();
        Cursor cursor = db.query("packs", columns, null, null, null, null, "_id");
        if (cursor.moveToFirst())
        {
            do
            {
                Packs packs = fromCursor(cursor);
                lista.add(packs);
            } while (cursor.moveToNext());
        }
        cursor.close();
        return lista;
    }

    /**
     * Maps the current row to a Packs. The row's _id is not carried over, and the fourth
     * constructor argument is always an empty string.
     */
    private static Packs fromCursor(Cursor cursor)
    {
        int idx = cursor.getColumnIndex("idpack");
        int id = cursor.getInt(idx);
        idx = cursor.getColumnIndex("titulo");
        String nome = cursor.getString(idx);
        idx = cursor.getColumnIndex("tipo");
        String tags = cursor.getString(idx);

        Packs packs = new Packs(id, nome, tags,"");

        return packs;
    }

    /**
     * No _id is supplied, so the database assigns it.
     */
    public void save(Packs packs)
    {
        ContentValues values = new ContentValues();
        values.put("idpack", packs.getId());
        values.put("titulo", packs.getNome());
        values.put("tipo", packs.getTags());

        db.insert("packs", null, values);
    }

    public int quantidade(){
        Cursor cursor = db.rawQuery("SELECT COUNT(*) FROM packs", null);
        cursor.moveToFirst();
        int conta = cursor.getInt(0);
        cursor.close();
        return conta;
    }

    /**
     * Counts packs of one tipo, with tipo bound as a query parameter.
     */
    public int quantidadePersonal(String tipo){
        Cursor cursor = db.rawQuery("SELECT COUNT(*) FROM packs WHERE tipo = ?", new String[]{ String.valueOf(tipo) });
        cursor.moveToFirst();
        int conta = cursor.getInt(0);
        cursor.close();
        return conta;
    }

    /**
     * Returns the titles of packs whose tipo is '1'. The array length comes from
     * quantidadePersonal("1"), and the cursor fills it in row order; for example, two matching
     * packs give a two-element array.
     */
    public CharSequence[] getPersonPacks(){
        Cursor cursor = db.rawQuery("SELECT titulo FROM packs WHERE tipo = '1'", null);
        cursor.moveToFirst();

        // The array is sized by a separate count, so the count and the cursor must cover the same
        // rows.
        String[] meuArray = new String[quantidadePersonal("1")];

        if (cursor.moveToFirst()) {
            int i = 0;
            do {
                meuArray[i++] = cursor.getString(0);
            } while(cursor.moveToNext());
        }
        cursor.close();
        return meuArray;
    }

    /**
     * Returns all titles in _id order, parallel to getAllPacksIds, so index i in both arrays
     * refers to the same pack.
     */
    public CharSequence[] getAllPacksNames(){
        Cursor cursor = db.rawQuery("SELECT titulo FROM packs ORDER BY _id", null);
        cursor.moveToFirst();

        String[] meuArray = new String[quantidade()];

        if (cursor.moveToFirst()) {
            int i = 0;
            do {
                meuArray[i++] = cursor.getString(0);
            } while(cursor.moveToNext());
        }
        cursor.close();
        return meuArray;
    }

    /**
     * Returns the idpack values of one tipo in _id order, sized by quantidadePersonal(tipo).
     */
    public int[] getPersonPacksIds(String tipo){
        Cursor cursor = db.rawQuery("SELECT idpack FROM packs WHERE tipo = ? ORDER BY _id", new String[]{ String.valueOf(tipo) });
        cursor.moveToFirst();

        int[] meuArray = new int[quantidadePersonal(tipo)];

        if (cursor.moveToFirst()) {
            int i = 0;
            do {
                meuArray[i++] = cursor.getInt(0);
            } while(cursor.moveToNext());
        }
        cursor.close();
        return meuArray;
    }

        /**
         * Returns all idpack values in _id order, matched index by index with getAllPacksNames.
         */
        public int[] getAllPacksIds(){
        Cursor cursor = db.rawQuery("SELECT idpack FROM packs ORDER BY _id", null);
        cursor.moveToFirst();

        int[] meuArray = new int[quantidade()];

        if (cursor.moveToFirst()) {
            int i = 0;
            do {
                meuArray[i++] = cursor.getInt(0);
            } while(cursor.moveToNext());
        }
        cursor.close();
        return meuArray;
    }

    /**
     * True only when exactly one row has this idpack; zero rows or duplicate rows both give false.
     */
    public boolean hasId(int id)
    {
        Cursor cursor = db.rawQuery("SELECT COUNT(*) FROM packs WHERE idpack ='" + id +"'", null);
        cursor.moveToFirst();
        int conta = cursor.getInt(0);
        cursor.close();
        return conta == 1;
    }

    /**
     * Swaps two packs by list position. Pack 2's idpack, title and tipo are written into pack 1's
     * _id row, and pack 1's into pack 2's row, so the two trade places in _id order. Example:
     * positions 0 and 2 holding idpacks 7 and 9 end with 9 at 0 and 7 at 2. Both positions must
     * lie within 0..size-1.
     */
    public void changePosition(int pos1, int pos2){
        List<Packs> packs = list();
        int id1 = packs.get(pos1).getId();
        int id2 = packs.get(pos2).getId();
        String name1 = packs.get(pos1).getNome();
        String name2 = packs.get(pos2).getNome();
        String tags1 = packs.get(pos1).getTags();
        String tags2 = packs.get(pos2).getTags();

        // Both _id lookups run before either update. After the first update, two rows would share
        // id2 and the second lookup could match the wrong one.
        Cursor cursor = db.rawQuery("SELECT _id FROM packs WHERE idpack ='" + id1 +"'", null);
        cursor.moveToFirst();
        int banco1 = cursor.getInt(0);
        cursor.close();

        Cursor cursor2 = db.rawQuery("SELECT _id FROM packs WHERE idpack ='" + id2 +"'", null);
        cursor2.moveToFirst();
        int banco2 = cursor2.getInt(0);
        cursor2.close();

        // The statement runs when the cursor is first moved, so the moveToFirst call is what
        // performs the write.
        Cursor cursor4 = db.rawQuery("UPDATE packs SET idpack = " + id2 + ", titulo = ?, tipo = " + tags2 +"  WHERE _id = " + banco1, new String[]{ String.valueOf(name2) });
        cursor4.moveToFirst();
        cursor4.close();

        Cursor cursor3 = db.rawQuery("UPDATE packs SET idpack = " + id1 + ", titulo = ?, tipo = " + tags1 +"  WHERE _id = " + banco2, new String[]{ String.valueOf(name1) });
        cursor3.moveToFirst();
        cursor3.close();
    }

    /**
     * Deletes a pack and what belongs to it. For each meme row of the pack with tipo '1', it
     * removes the matching recentes entries (only when the tipo argument is "1") and both image
     * files. It then deletes all of the pack's meme rows and finally the pack row matching both
     * idpack and tipo.
     */
    public void delete(int pack, String tipo, Context context){
        Cursor cursor2 = dbmeme.rawQuery("SELECT idmeme, imagem FROM memes WHERE idpack = " + pack +" AND tipo = '1'", null);
        cursor2.moveToFirst();

        if (cursor2.moveToFirst()) {
            do {
                // Recentes entries are matched by their image value, the same key RecentesDAO
                // uses.
                if(tipo.equals("1")) {
                    Cursor cursor3 = dbrecentes.rawQuery("DELETE FROM " + RecentesContract.TABLE_NAME + " WHERE " + RecentesContract.Columns.IMAGEM + " = ?", new String[]{ String.valueOf(cursor2.getString(1)) });
                    cursor3.moveToFirst();
                    cursor3.close();
                }

                // Images are named meme_<idmeme>.jpg in both the app's files directory and the
                // PackDeMemes external folder. Deleting a missing file just returns false.
                File file = new File(context.getFilesDir(), "meme_" + cursor2.getInt(0) + ".jpg");
                File file2 = new File(Environment.getExternalStorageDirectory().getAbsoluteFile() + "/PackDeMemes/meme_" + cursor2.getInt(0) + ".jpg");

                file.delete();
                file2.delete();

            } while(cursor2.moveToNext());
        }
        cursor2.close();

        // Removes the pack's meme rows whatever their tipo.
        Cursor cursor = dbmeme.rawQuery("DELETE FROM memes WHERE idpack = '" + pack +"'", null);
        cursor.moveToFirst();
        cursor.close();

        Cursor cursor3 = db.rawQuery("DELETE FROM packs WHERE idpack = '" + pack +"' AND tipo = ? ", new String[]{ String.valueOf(tipo) });
        cursor3.moveToFirst();
        cursor3.close();
    }

    /**
     * Returns the title for this idpack. A matching row must exist, since with no match the cursor
     * has no row to read.
     */
    public CharSequence getNome(int id){
        Cursor cursor = db.rawQuery("SELECT titulo FROM packs WHERE idpack ='" + id +"'", null);
        cursor.moveToFirst();
        String nome = cursor.getString(0);
        cursor.close();
        return nome;
    }

    /**
     * Same lookup as getNome, returning tipo.
     */
    public String getTipo(int id){
        Cursor cursor = db.rawQuery("SELECT tipo FROM packs WHERE idpack ='" + id +"'", null);
        cursor.moveToFirst();
        String tipo = cursor.getString(0);
        cursor.close();
        return tipo;
    }

    /**
     * Returns the zero-based position of the pack in _id order by stepping the cursor until idpack
     * matches. For example, idpacks 4, 9, 2 with id 2 give 2. The id must be present in the table.
     */
    public int getPositionID(int id)
    {
        Cursor c = db.rawQuery("SELECT idpack FROM packs ORDER BY _id", null);
        c.moveToFirst();
        int idAtual = c.getInt(0);
        int posicao = 0;
        // Walk the ordered rows until the pack id is found
        while (idAtual != id)
        {
            posicao++;
            c.moveToNext();
            idAtual = c.getInt(0);
        }
        c.close();
        return posicao;
    }
}
