/*
 * Manages pack_figurinhas rows, one per sticker pack with idpack, nome, idIcone and an icone file
 * path, in DBPackFigurinhasHelper's database. A single lazily created instance also holds
 * DBFigurinhasHelper's database. It uses that second handle so that deleting a pack also removes
 * its figurinhas rows and the sticker files they point to. Pack lists follow _id order.
 * changePosition reorders packs by swapping the contents of two rows while their _id values stay
 * put, so later list calls show the new order.
 */
package dalrazo.com.br.packdememes.data;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import dalrazo.com.br.packdememes.classe.PackFigurinhas;

public class PackFigurinhasDAO {

    private static PackFigurinhasDAO instance;

    private SQLiteDatabase db;
    /**
     * Used only by delete, to find the sticker file paths of a pack and remove its figurinhas
     * rows.
     */
    private SQLiteDatabase dbfigurinhas;

    public static PackFigurinhasDAO getInstance(Context context) {
        if (instance == null) {
            instance = new PackFigurinhasDAO(context.getApplicationContext());
        }
        return instance;
    }

    private PackFigurinhasDAO(Context context) {
        DBPackFigurinhasHelper dbHelper = DBPackFigurinhasHelper.getInstance(context);
        db = dbHelper.getWritableDatabase();

        DBFigurinhasHelper dbHelperFigurinhas = DBFigurinhasHelper.getInstance(context);
        dbfigurinhas = dbHelperFigurinhas.getWritableDatabase();
    }


    /**
     * The result is in _id order, and changePosition reads positions against this same list, so
     * the index a caller shows is the index it passes back.
     */
    public List<PackFigurinhas> list() {
        String[] colunas = {
                PackFigurinhasContract.Columns._ID,
                PackFigurinhasContract.Columns.IDPACK,
                PackFigurinhasContract.Columns.NOME,
                PackFigurinhasContract.Columns.ID_ICONE,
                PackFigurinhasContract.Columns.ICONE
        };

        List<PackFigurinhas> lista = new ArrayList<>();

        Cursor cursor = db.query(
                PackFigurinhasContract.TABLE_NAME,
                colunas,
                null,
                null,
                null,
                null,
                PackFigurinhasContract.Columns._ID
        );

        if (cursor.moveToFirst()) {
            do {
                PackFigurinhas pack = fromCursor(cursor);

                lista.add(pack);

            } while (cursor.moveToNext());
        }
        cursor.close();

        return lista;
    }

    /**
     * getPacks and getPackByID repeat this mapping inline; the idpack column ends up as the
     * PackFigurinhas id.
     */
    private static PackFigurinhas fromCursor(Cursor cursor) {
        int idpack = cursor.getInt(cursor.getColumnIndex(PackFigurinhasContract.Columns.IDPACK));
        String nome = cursor.getString(cursor.getColumnIndex(PackFigurinhasContract.Columns.NOME));
        int idIcone = cursor.getInt(cursor.getColumnIndex(PackFigurinhasContract.Columns.ID_ICONE));
        String icone = cursor.getString(cursor.getColumnIndex(PackFigurinhasContract.Columns.ICONE));

        return new PackFigurinhas(idpack,nome,idIcone,icone);
    }

    /**
     * Only idpack, nome and icone are written; idIcone is left for setIcone to fill.
     */
    public void save(PackFigurinhas figurinhas) {

        ContentValues values = new ContentValues();

        values.put(PackFigurinhasContract.Columns.IDPACK, figurinhas.getId());
        values.put(PackFigurinhasContract.Columns.NOME, figurinhas.getNome());
        values.put(PackFigurinhasContract.Columns.ICONE, figurinhas.getIcone());
        db.insert(PackFigurinhasContract.TABLE_NAME, null, values);

    }
    public List<PackFigurinhas> getPacks(){
        // Unlike list, this has no ORDER BY, so its order is not tied to _id or to changePosition.
        Cursor cursor = db.rawQuery("SELECT * FROM pack_figurinhas",null);
        List<PackFigurinhas> lista = new ArrayList<>();



        if (cursor.moveToFirst()) {
            do {
                int idpack = cursor.getInt(cursor.getColumnIndex(PackFigurinhasContract.Columns.IDPACK));
                String nome = cursor.getString(cursor.getColumnIndex(PackFigurinhasContract.Columns.NOME));
                int idIcone = cursor.getInt(cursor.getColumnIndex(PackFigurinhasContract.Columns.ID_ICONE));
                String icone = cursor.getString(cursor.getColumnIndex(PackFigurinhasContract.Columns.ICONE));

                PackFigurinhas instance = new PackFigurinhas(idpack,nome,idIcone,icone);
                lista.add(instance);
            } while (cursor.moveToNext());
        }

        cursor.close();

        return lista;
    }
    /**
     * The row must exist, or the reads after moveToFirst throw; if idpack repeats, the first row
     * returned is used.
     */
    public PackFigurinhas getPackByID(int idPack){
        String query = null;

        query = "SELECT * FROM pack_figurinhas WHERE idpack = "+idPack;

        Cursor cursor = db.rawQuery(query,null);

        cursor.moveToFirst();

        int idpack = cursor.getInt(cursor.getColumnIndex(PackFigurinhasContract.Columns.IDPACK));
        String nome = cursor.getString(cursor.getColumnIndex(PackFigurinhasContract.Columns.NOME));
        int idIcone = cursor.getInt(cursor.getColumnIndex(PackFigurinhasContract.Columns.ID_ICONE));
        String icone = cursor.getString(cursor.getColumnIndex(PackFigurinhasContract.Columns.ICONE));

        cursor.close();
        return new PackFigurinhas(idpack,nome,idIcone,icone);

    }

    public int getQuantidade() {

        String query = "SELECT COUNT(*) FROM pack_figurinhas";

        Cursor cursor = db.rawQuery(query, null);
        cursor.moveToFirst();

        int quantidade = cursor.getInt(0);

        cursor.close();

        return quantidade;

    }

    /**
     * The row must exist, or getInt throws after a failed moveToFirst.
     */
    public int getIcone(int idPack){
        String query = null;

        query = "SELECT idIcone FROM pack_figurinhas WHERE idpack = "+idPack;

        Cursor cursor = db.rawQuery(query,null);

        cursor.moveToFirst();
        int temp = cursor.getInt(0);
        cursor.close();

        return temp;
    }
    /**
     * The row must exist. delete passes the result straight to new File, so a NULL icone fails
     * there.
     */
    public String getIconePath(int idPack){
        String query = null;

        query = "SELECT icone FROM pack_figurinhas WHERE idpack = "+idPack;

        Cursor cursor = db.rawQuery(query,null);

        cursor.moveToFirst();
        String temp = cursor.getString(0);
        cursor.close();

        return temp;
    }
    /**
     * A non-empty icone is always written. An empty one is written only when fromPack is false.
     * For example, ("", true) updates just idIcone and keeps the stored path, while ("", false)
     * clears the path. icone must not be null. args stays null when the query has no placeholder.
     */
    public void setIcone(int idPack, int idIcone, String icone, boolean fromPack) {

        String query = null;

        String iconeString = "";
        String[] args = null;

        // ícone vazio só é gravado quando não vem do próprio pack
        if (!icone.equals("")) {
            iconeString = " , icone = ?";
            args = new String[]{icone};
        } else if (fromPack == false) {
            iconeString = " , icone = ?";
            args = new String[]{icone};
        }
        query = "UPDATE pack_figurinhas SET idIcone = " + idIcone + iconeString + " WHERE idpack = " + idPack;

        Cursor cursor = db.rawQuery(query, args);
        cursor.moveToFirst();
        cursor.close();

    }

    /**
     * The steps run in this order: the pack's icone file, each sticker file listed in figurinhas,
     * the figurinhas rows, and finally the pack row. The icone path has to be read before the pack
     * row is deleted.
     */
    public void delete(int idPack){
        String query = null;

        String icone = getIconePath(idPack);
        File file2 = new File(icone);

        file2.delete();

        Cursor cursor = dbfigurinhas.rawQuery("SELECT figurinha FROM figurinhas WHERE idpack = "+idPack,null);
        cursor.moveToFirst();



        if (cursor.moveToFirst()) {
            do {
                // Each figurinha value is treated as a file path; a file that is already gone just
                // makes delete return false.
                File temp = new File(cursor.getString(0));
                temp.delete();

            } while (cursor.moveToNext());
        }

        query = "DELETE FROM figurinhas WHERE idpack = '"+idPack+"'";

        Cursor cursor2 = dbfigurinhas.rawQuery(query,null);

        cursor2.moveToFirst();
        cursor2.close();
        cursor.close();


        // Removes the pack row last, after getIconePath has already read from it.
        query = "DELETE FROM pack_figurinhas WHERE idpack = '"+idPack+"'";

        cursor = db.rawQuery(query,null);

        cursor.moveToFirst();
        cursor.close();


    }
    // troca o conteúdo das duas linhas, mantendo os _id (que definem a ordem da lista)
    public void changePosition(int position1, int position2){
        // Positions index the _id-ordered list, and an out-of-range position throws. For example,
        // idpacks [7, 3, 9] with positions 0 and 2 put 9's data in 7's _id row and 7's data in
        // 9's, so list then gives [9, 3, 7].
        List<PackFigurinhas> lista = list();

        int id1 = lista.get(position1).getId();
        int id2 = lista.get(position2).getId();
        String nome1 = lista.get(position1).getNome();
        String nome2 = lista.get(position2).getNome();
        int idIcone1 = lista.get(position1).getIdIcone();
        int idIcone2 = lista.get(position2).getIdIcone();
        String icone1 = lista.get(position1).getIcone();
        String icone2 = lista.get(position2).getIcone();


        // Finds the row's _id from its idpack, which assumes idpack is unique in the table; with
        // repeats, the first match is used.
        String query = "SELECT _id FROM pack_figurinhas WHERE idpack ='" + id1 + "'";

        Cursor cursor = db.rawQuery(query, null);
        cursor.moveToFirst();

        int cursorID1 = cursor.getInt(0);
        cursor.close();

        query = "SELECT _id FROM pack_figurinhas WHERE idpack ='" + id2 + "'";

        cursor = db.rawQuery(query, null);
        cursor.moveToFirst();

        int cursorID2 = cursor.getInt(0);
        cursor.close();

        ContentValues values1 = new ContentValues();
        values1.put(PackFigurinhasContract.Columns.IDPACK, id2);
        values1.put(PackFigurinhasContract.Columns.NOME, nome2);
        values1.put(PackFigurinhasContract.Columns.ID_ICONE, idIcone2);
        values1.put(PackFigurinhasContract.Columns.ICONE, icone2);
        // After this update two rows briefly share id2, but both _id values were read beforehand,
        // so the second update still hits the right row.
        db.update(PackFigurinhasContract.TABLE_NAME, values1, "_id = " + cursorID1, null);

        ContentValues values2 = new ContentValues();
        values2.put(PackFigurinhasContract.Columns.IDPACK, id1);
        values2.put(PackFigurinhasContract.Columns.NOME, nome1);
        values2.put(PackFigurinhasContract.Columns.ID_ICONE, idIcone1);
        values2.put(PackFigurinhasContract.Columns.ICONE, icone1);
        db.update(PackFigurinhasContract.TABLE_NAME, values2, "_id = " + cursorID2, null);
    }

}
