/*
 * Reads and writes the rows of the sticker table, and removes a sticker's files from disk together
 * with its row. One instance per process keeps the writable database opened through
 * DBFigurinhasHelper, so every method works on that same connection. The list and lookup methods
 * turn each cursor row into a Figurinha built from idpack, idfigurinha and the stored path string.
 * The count and single-value methods read column 0 of their result.
 */
package dalrazo.com.br.packdememes.data;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import dalrazo.com.br.packdememes.classe.Figurinha;

public class FigurinhasDAO {
    /**
     * Created on the first getInstance call and reused after that.
     */
    private static FigurinhasDAO instance;
    private SQLiteDatabase db;

    /**
     * The application context is passed on, so the singleton keeps no reference to the Activity or
     * other short-lived context it was given.
     */
    public static FigurinhasDAO getInstance(Context context) {
        if(instance == null)
            instance = new FigurinhasDAO(context.getApplicationContext());
        return instance;
    }

    private FigurinhasDAO(Context context) {
        DBFigurinhasHelper helper = DBFigurinhasHelper.getInstance(context);
        // On first use this creates the file and table through the helper's onCreate. The handle
        // then stays open for the life of the instance.
        db = helper.getWritableDatabase();
    }

    public void save(Figurinha figurinha) {
        ContentValues values = new ContentValues();
        values.put(FigurinhasContract.Columns.IDPACK, figurinha.getIdPack());
        values.put(FigurinhasContract.Columns.IDFIGURINHA, figurinha.getIdFigurinha());
        values.put(FigurinhasContract.Columns.FIGURINHA, figurinha.getFigurinha());

        // _id is assigned by AUTOINCREMENT. Nothing checks whether the pack and sticker ids
        // already exist, so saving the same sticker twice gives two rows.
        db.insert(FigurinhasContract.TABLE_NAME, null, values);
    }

    public List<Figurinha> getFigurinhas(int idPack) {
        // idPack is an int, so concatenating it into the SQL only ever yields a numeric literal.
        // Rows come back in ascending idfigurinha order.
        Cursor c = db.rawQuery("SELECT * FROM " + FigurinhasContract.TABLE_NAME
                + " WHERE " + FigurinhasContract.Columns.IDPACK + " = " + idPack
                + " ORDER BY " + FigurinhasContract.Columns.IDFIGURINHA, null);
        List<Figurinha> list = new ArrayList<Figurinha>();

        // moveToFirst returns false on an empty result, so an unknown pack gives an empty list,
        // never null.
        if(c.moveToFirst()) {
            do {
                int idxIdPack = c.getColumnIndex(FigurinhasContract.Columns.IDPACK);
                int idxIdFigurinha = c.getColumnIndex(FigurinhasContract.Columns.IDFIGURINHA);
                int idxFigurinha = c.getColumnIndex(FigurinhasContract.Columns.FIGURINHA);

                int cIdPack = c.getInt(idxIdPack);
                int cIdFigurinha = c.getInt(idxIdFigurinha);
                String cFigurinha = c.getString(idxFigurinha);

                Figurinha figurinha = new Figurinha(cIdPack, cIdFigurinha, cFigurinha);
                list.add(figurinha);
            } while(c.moveToNext());
        }
        c.close();
        return list;
    }

    /**
     * Uses the same row mapping as getFigurinhas but across every pack, still sorted by
     * idfigurinha, so stickers from different packs interleave by id.
     */
    public List<Figurinha> getTodasFigurinhas() {
        Cursor c = db.rawQuery(String.format("SELECT * FROM %s ORDER BY %s",
                FigurinhasContract.TABLE_NAME,
                FigurinhasContract.Columns.IDFIGURINHA), null);
        List<Figurinha> list = new ArrayList<Figurinha>();

        if(c.moveToFirst()) {
            do {
                int idxIdPack = c.getColumnIndex(FigurinhasContract.Columns.IDPACK);
                int idxIdFigurinha = c.getColumnIndex(FigurinhasContract.Columns.IDFIGURINHA);
                int idxFigurinha = c.getColumnIndex(FigurinhasContract.Columns.FIGURINHA);

                int cIdPack = c.getInt(idxIdPack);
                int cIdFigurinha = c.getInt(idxIdFigurinha);
                String cFigurinha = c.getString(idxFigurinha);

                Figurinha figurinha = new Figurinha(cIdPack, cIdFigurinha, cFigurinha);
                list.add(figurinha);
            } while(c.moveToNext());
        }
        c.close();
        return list;
    }

    /**
     * COUNT(*) always returns exactly one row, so moveToFirst succeeds and a pack with no stickers
     * yields 0.
     */
    public int getQuantidade(int idPack) {
        Cursor c = db.rawQuery("SELECT COUNT(*) FROM " + FigurinhasContract.TABLE_NAME
                + " WHERE " + FigurinhasContract.Columns.IDPACK + " = " + idPack, null);
        c.moveToFirst();
        int count = c.getInt(0);
        c.close();
        return count;
    }

    public int getQuantidadeTodas() {
        Cursor c = db.rawQuery(String.format("SELECT COUNT(*) FROM %s",
                FigurinhasContract.TABLE_NAME), null);
        c.moveToFirst();
        int count = c.getInt(0);
        c.close();
        return count;
    }

    /**
     * Returns the highest idfigurinha across all packs, not within one pack. On an empty table MAX
     * returns one row holding NULL rather than no row.
     */
    public int getMaxID() {
        Cursor c = db.rawQuery(String.format("SELECT MAX(%s) FROM %s",
                FigurinhasContract.Columns.IDFIGURINHA,
                FigurinhasContract.TABLE_NAME), null);
        c.moveToFirst();
        int count = c.getInt(0);
        c.close();
        return count;
    }

    /**
     * The caller must pass an idfigurinha that has a row. With no match the cursor has no first
     * row and the column reads throw. If several rows share the id, only the first returned is
     * used.
     */
    public Figurinha getFigurinhaClass(int idfigurinha) {
        Cursor c = db.rawQuery("SELECT * FROM " + FigurinhasContract.TABLE_NAME
                + " WHERE " + FigurinhasContract.Columns.IDFIGURINHA + " = " + idfigurinha, null);

        Figurinha class_figurinha = null;

        c.moveToFirst();

        int idxIdPack = c.getColumnIndex(FigurinhasContract.Columns.IDPACK);
        int idxIdFigurinha = c.getColumnIndex(FigurinhasContract.Columns.IDFIGURINHA);
        int idxFigurinha = c.getColumnIndex(FigurinhasContract.Columns.FIGURINHA);

        int cIdPack = c.getInt(idxIdPack);
        int cIdFigurinha = c.getInt(idxIdFigurinha);
        String cFigurinha = c.getString(idxFigurinha);

        class_figurinha = new Figurinha(cIdPack, cIdFigurinha, cFigurinha);

        c.close();
        return class_figurinha;
    }

    /**
     * Same precondition as getFigurinhaClass, but this returns only the stored path string.
     */
    public String getFigurinha(int idfigurinha) {
        Cursor c = db.rawQuery("SELECT " + FigurinhasContract.Columns.FIGURINHA
                + " FROM " + FigurinhasContract.TABLE_NAME
                + " WHERE " + FigurinhasContract.Columns.IDFIGURINHA + " = " + idfigurinha, null);
        c.moveToFirst();
        String figurinha = c.getString(0);
        c.close();
        return figurinha;
    }

    /**
     * RANDOM() reorders the rows on each call, so repeated calls can return different stickers.
     * The pack must hold at least one sticker, or reading column 0 fails.
     */
    public String getFigurinhaAleatoria(int idPack) {
        Cursor c = db.rawQuery("SELECT " + FigurinhasContract.Columns.FIGURINHA
                + " FROM " + FigurinhasContract.TABLE_NAME
                + " WHERE " + FigurinhasContract.Columns.IDPACK + " = " + idPack
                + " ORDER BY RANDOM() LIMIT 1", null);
        c.moveToFirst();
        String figurinha = c.getString(0);
        c.close();
        return figurinha;
    }

    /**
     * Returns how many rows store exactly this path string, where 0 means it is not saved yet. The
     * value is bound through the ? placeholder, so quotes inside the path cannot break the SQL.
     */
    public int searchFigurinha (String figurinha) {
        Cursor c = db.rawQuery(String.format("SELECT COUNT(%s) FROM %s WHERE %s = ? ORDER BY RANDOM() LIMIT 1",
                FigurinhasContract.Columns.FIGURINHA,
                FigurinhasContract.TABLE_NAME,
                FigurinhasContract.Columns.FIGURINHA),
                new String[]{String.valueOf(figurinha)});
        c.moveToFirst();
        int count = c.getInt(0);
        c.close();

        return count;
    }

    /**
     * Deletes the sticker file, then its thumbnail if one exists, then every row matching both the
     * pack id and the sticker id. For example, the path "/a/b/12.webp" gives the file name
     * "12.webp", the directory "/a/b/", the base name "12" and the thumbnail "/a/b/12.png".
     */
    public void delete(Figurinha figurinha) {
        String diImagem = figurinha.getFigurinha();

        File file = new File(diImagem);
        Uri uri = Uri.fromFile(file);
        String filename = uri.getLastPathSegment();

        // The path ends with the file name and split drops trailing empty pieces, so diPath[0] is
        // the directory with its trailing slash.
        String [] diPath = diImagem.split(filename);
        // A name with no dot gives a one-element array holding the whole name, so the thumbnail
        // becomes that name plus ".png".
        String [] diArquivo = filename.split("\\.");

        // the .png thumbnail sits next to the sticker file under the same base name
        File fileThumbnail = new File(diPath[0], diArquivo[0] + ".png");
        if(fileThumbnail.exists()) {
            fileThumbnail.delete();
        }

        file.delete();

        // rawQuery only prepares the statement, and it runs when the cursor is stepped. That is
        // why moveToFirst is called before close.
        Cursor c = db.rawQuery("DELETE FROM " + FigurinhasContract.TABLE_NAME
                + " WHERE " + FigurinhasContract.Columns.IDPACK + " = " + figurinha.getIdPack()
                + " AND " + FigurinhasContract.Columns.IDFIGURINHA + " = " + figurinha.getIdFigurinha(), null);
        c.moveToFirst();
        c.close();
    }

}
