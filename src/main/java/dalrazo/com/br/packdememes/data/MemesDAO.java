/*
 * Stores memes rows in the database from DBMemesHelper and returns them as Memes objects. It also
 * reaches the recentes table in DBRecentesHelper's database when it deletes a meme of tipo "1". A
 * single instance holds both writable handles. Rows are identified by the pair (idpack, idmeme).
 * Paged reads order by favorito and then popularidade, 20 rows at a time. The flag methods update
 * favorito, oculto or popularidade in place, and the list-based delete trims a pack down to a kept
 * set of ids. For tipo "1" rows, delete also removes the image files stored on the device.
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

import dalrazo.com.br.packdememes.classe.Memes;

public class MemesDAO {

    private static MemesDAO instance;

    private SQLiteDatabase db;
    /**
     * Used only by delete(int, int, Context), to drop recentes entries whose imagem matches the
     * meme being removed.
     */
    private SQLiteDatabase dbrecentes;

    public static MemesDAO getInstance(Context context) {
        if (instance == null) {
            instance = new MemesDAO(context.getApplicationContext());
        }
        return instance;
    }

    private MemesDAO(Context context) {
        DBMemesHelper dbHelper = DBMemesHelper.getInstance(context);
        db = dbHelper.getWritableDatabase();

        DBRecentesHelper dbHelperRecentes = DBRecentesHelper.getInstance(context);
        dbrecentes = dbHelperRecentes.getWritableDatabase();
    }
    /**
     * The projection leaves out oculto, so hidden rows are included and their hidden state is lost
     * in the returned objects.
     */
    public List<Memes> list() {
        String[] colunas = {
                MemeContract.Columns._ID,
                MemeContract.Columns.IDMEME,
                MemeContract.Columns.REFERENCIA,
                MemeContract.Columns.IDPACK,
                MemeContract.Columns.IMAGEM,
                MemeContract.Columns.TIPO,
                MemeContract.Columns.POPULARIDADE,
                MemeContract.Columns.LEGENDA,
                MemeContract.Columns.FAVORITO
        };

        List<Memes> lista = new ArrayList<>();

        Cursor cursor = db.query(
                MemeContract.TABLE_NAME,
                colunas,
                null,
                null,
                null,
                null,
                MemeContract.Columns._ID
        );

        if (cursor.moveToFirst()) {
            do {
                // This local variable shadows the static field of the same name; it holds the row
                // object, not the singleton.
                Memes instance = fromCursor(cursor);


                lista.add(instance);
            } while (cursor.moveToNext());
        }
        cursor.close();



        return lista;
    }

    /**
     * Reads by column name, so every one of these eight columns must be in the cursor. The tipo
     * column is passed to Memes as its tags argument. The constructor order is imagem, tags,
     * idmeme, popularidade, referencia, idpack, legenda, favorito.
     */
    private static Memes fromCursor(Cursor cursor) {

        int idmeme = cursor.getInt(cursor.getColumnIndex(MemeContract.Columns.IDMEME));
        int referencia  = cursor.getInt(cursor.getColumnIndex(MemeContract.Columns.REFERENCIA));
        int idpack = cursor.getInt(cursor.getColumnIndex(MemeContract.Columns.IDPACK));
        String imagem = cursor.getString(cursor.getColumnIndex(MemeContract.Columns.IMAGEM));
        String tags = cursor.getString(cursor.getColumnIndex(MemeContract.Columns.TIPO));
        int popularidade = cursor.getInt(cursor.getColumnIndex(MemeContract.Columns.POPULARIDADE));
        int legenda = cursor.getInt(cursor.getColumnIndex(MemeContract.Columns.LEGENDA));
        int favorito = cursor.getInt(cursor.getColumnIndex(MemeContract.Columns.FAVORITO));

        return new Memes(imagem,tags,idmeme,popularidade,referencia,idpack,legenda,favorito);
    }

    /**
     * Always inserts a new row without checking for an existing (idpack, idmeme); checkEquals and
     * hasId report that case. oculto is not set here.
     */
    public void save(Memes memes) {
        ContentValues values = new ContentValues();
        values.put(MemeContract.Columns.IDMEME, memes.getId());
        values.put(MemeContract.Columns.IDPACK, memes.getIdpack());
        values.put(MemeContract.Columns.REFERENCIA, memes.getReferencia());
        values.put(MemeContract.Columns.POPULARIDADE, memes.getPopularidade());
        values.put(MemeContract.Columns.IMAGEM, memes.getImagem());
        values.put(MemeContract.Columns.TIPO, memes.getTags());
        values.put(MemeContract.Columns.LEGENDA, memes.getLegenda());
        values.put(MemeContract.Columns.FAVORITO, memes.getFavorito());

        db.insert(MemeContract.TABLE_NAME, null, values);
    }

    /**
     * Looks only at rows of the pack whose referencia equals the pack id. Both counts always run.
     * Legenda 1 takes priority: rows with legenda {2, 1} give 1, rows with only legenda 2 give 2,
     * and no match gives 0.
     */
    public int getLegenda(int idpack){
        String query = "SELECT COUNT(*) FROM memes WHERE idpack = "+idpack+" AND referencia = "+idpack+" AND legenda = 1 ";

        Cursor cursor = db.rawQuery(query, null);
        cursor.moveToFirst();

        int countlegenda1 = cursor.getInt(0);
        cursor.close();

        query = "SELECT COUNT(*) FROM memes WHERE idpack = "+idpack+" AND referencia = "+idpack+" AND legenda = 2 ";

        cursor = db.rawQuery(query, null);
        cursor.moveToFirst();

        int countlegenda2 = cursor.getInt(0);
        cursor.close();

        if(countlegenda1 > 0){
            return 1;
        }else if( countlegenda2 > 0){
            return 2;
        }else{
            return 0;
        }
    }
    /**
     * The value is stored as given. getFavoritos and hasFavoritos only count rows where favorito =
     * 1, and the paged reads sort higher values first.
     */
    public void setFavorito(int idmeme, int idpack, int favorito){

        String query = "UPDATE memes SET favorito = "+favorito+" WHERE idpack = "+idpack+" AND idmeme = "+idmeme;

        Cursor cursor = db.rawQuery(query, null);
        cursor.moveToFirst();
        cursor.close();

    }
    /**
     * Offset 40 returns rows 41 to 60 of the ordering, while offset -1 returns the whole pack.
     * Within the pack, favourites come first, then higher popularidade.
     */
    public List<Memes> getPack(int idpack, boolean favoritos, int offset){

        String query;

        String limit = "";

        // offset negativo traz o pack inteiro, sem paginação
        if(offset>=0){
            limit = " LIMIT 20 OFFSET "+offset;
        }



        // A row whose oculto is NULL also fails oculto != 1 in SQLite, so such rows are left out
        // along with the hidden ones.
        String defaultQuery = "SELECT * FROM memes WHERE idpack = "+idpack +" AND oculto != 1 ORDER BY favorito DESC, popularidade DESC"+limit;
        // com favoritos == true os memes ocultos também entram na consulta
        if(favoritos == true){

            // This is the same query without the oculto filter, so hidden rows are returned too.
            query = "SELECT * FROM memes WHERE idpack = "+idpack+" ORDER BY favorito DESC, popularidade DESC"+limit;
        }else{
            query = defaultQuery;
        }

        Cursor cursor = db.rawQuery(query, null);

        List<Memes> lista = new ArrayList<>();

        if (cursor.moveToFirst()) {
            do {
                // Uses the same column-to-constructor mapping as fromCursor, over a SELECT *
                // cursor.
                int idmeme = cursor.getInt(cursor.getColumnIndex(MemeContract.Columns.IDMEME));
                int referencia  = cursor.getInt(cursor.getColumnIndex(MemeContract.Columns.REFERENCIA));
                int idpack2 = cursor.getInt(cursor.getColumnIndex(MemeContract.Columns.IDPACK));
                String imagem = cursor.getString(cursor.getColumnIndex(MemeContract.Columns.IMAGEM));
                String tags = cursor.getString(cursor.getColumnIndex(MemeContract.Columns.TIPO));
                int popularidade = cursor.getInt(cursor.getColumnIndex(MemeContract.Columns.POPULARIDADE));
                int legenda = cursor.getInt(cursor.getColumnIndex(MemeContract.Columns.LEGENDA));
                int favorito = cursor.getInt(cursor.getColumnIndex(MemeContract.Columns.FAVORITO));

                Memes instance =  new Memes(imagem,tags,idmeme,popularidade,referencia,idpack2,legenda,favorito);
                lista.add(instance);
            } while (cursor.moveToNext());

        }
        cursor.close();

        return  lista;


    }

    /**
     * Counts every row of the pack, hidden ones included, so the total can be larger than what
     * getPack with favoritos false returns.
     */
    public int countPack(int idpack){

        String query = "SELECT COUNT(*) FROM memes WHERE idpack = "+idpack;

        Cursor cursor = db.rawQuery(query, null);
        cursor.moveToFirst();

        int quantidade = cursor.getInt(0);

        cursor.close();

        return quantidade;
    }
    public List<Memes> getOnlinePacks(int idpack){
        // tipo is compared as the text '0'. The query has no ORDER BY, so the row order is
        // whatever SQLite returns.
        Cursor cursor = db.rawQuery("SELECT * FROM memes WHERE idpack = "+idpack+" AND tipo = '0'", null);
        List<Memes> lista = new ArrayList<>();

        if (cursor.moveToFirst()) {
            do {
                int idmeme = cursor.getInt(cursor.getColumnIndex(MemeContract.Columns.IDMEME));
                int referencia  = cursor.getInt(cursor.getColumnIndex(MemeContract.Columns.REFERENCIA));
                int idpack2 = cursor.getInt(cursor.getColumnIndex(MemeContract.Columns.IDPACK));
                String imagem = cursor.getString(cursor.getColumnIndex(MemeContract.Columns.IMAGEM));
                String tags = cursor.getString(cursor.getColumnIndex(MemeContract.Columns.TIPO));
                int popularidade = cursor.getInt(cursor.getColumnIndex(MemeContract.Columns.POPULARIDADE));
                int legenda = cursor.getInt(cursor.getColumnIndex(MemeContract.Columns.LEGENDA));
                int favorito = cursor.getInt(cursor.getColumnIndex(MemeContract.Columns.FAVORITO));

                Memes instance =  new Memes(imagem,tags,idmeme,popularidade,referencia,idpack2,legenda,favorito);
                lista.add(instance);
            } while (cursor.moveToNext());

        }

        cursor.close();

        return lista;
    }

    /**
     * Returns a page of 20 favourites from all packs together. Every row here has favorito = 1, so
     * the order in practice comes from popularidade alone. For example, offset 20 returns rows 21
     * to 40.
     */
    public List<Memes> getFavoritos(int offset) {

        Cursor cursor = db.rawQuery("SELECT * FROM memes WHERE favorito = 1 " +" AND oculto != 1 " + " ORDER BY favorito DESC, popularidade DESC " +"LIMIT 20 OFFSET "+offset, null);

        List<Memes> lista = new ArrayList<>();

        if (cursor.moveToFirst()) {
            do {
                int idmeme = cursor.getInt(cursor.getColumnIndex(MemeContract.Columns.IDMEME));
                int referencia  = cursor.getInt(cursor.getColumnIndex(MemeContract.Columns.REFERENCIA));
                int idpack = cursor.getInt(cursor.getColumnIndex(MemeContract.Columns.IDPACK));
                String imagem = cursor.getString(cursor.getColumnIndex(MemeContract.Columns.IMAGEM));
                String tags = cursor.getString(cursor.getColumnIndex(MemeContract.Columns.TIPO));
                int popularidade = cursor.getInt(cursor.getColumnIndex(MemeContract.Columns.POPULARIDADE));
                int legenda = cursor.getInt(cursor.getColumnIndex(MemeContract.Columns.LEGENDA));
                int favorito = cursor.getInt(cursor.getColumnIndex(MemeContract.Columns.FAVORITO));

                Memes instance =  new Memes(imagem,tags,idmeme,popularidade,referencia,idpack,legenda,favorito);
                lista.add(instance);
            } while (cursor.moveToNext());

        }
        cursor.close();

        return lista;
    }
    public boolean hasFavoritos() {

        // Uses the same filter as getFavoritos, so it is true exactly when getFavoritos(0) would
        // return at least one row.
        Cursor cursor = db.rawQuery("SELECT COUNT(*) FROM memes WHERE favorito = 1 " +" AND oculto != 1 ", null);
        cursor.moveToFirst();

        int quantidade = cursor.getInt(0);

        cursor.close();
        boolean hasFavoritos = false;
        if(quantidade>=1){
           hasFavoritos = true;
        }

        return hasFavoritos;
    }

    /**
     * The row must exist and its tipo must not be NULL. If no row matches, moveToFirst fails and
     * getString throws; a NULL tipo fails at equals.
     */
    public void delete(int idmeme, int idpack, Context context){
        Cursor temp = db.rawQuery("SELECT tipo, imagem FROM memes WHERE idmeme ="+idmeme +" AND idpack = "+idpack, null);

        temp.moveToFirst();
        String tipo = temp.getString(0);

        // memes próprios (tipo "1") também têm arquivos locais e entradas em recentes
        if(tipo.equals("1")){
            // recentes entries are matched on the imagem path, passed as a bound argument. temp
            // stays open until this step has read from it.
            Cursor tempRecent = dbrecentes.rawQuery("DELETE FROM recentes WHERE imagem = ?",new String[]{temp.getString(1)});
            tempRecent.moveToFirst();
            tempRecent.close();
            // The file name depends only on idmeme, not idpack. Both the internal-storage copy and
            // the copy under PackDeMemes on external storage are removed. File.delete just returns
            // false for a missing file, so a missing copy does not stop the rest.
            String file = "meme_"+idmeme+".jpg";

            File dir = context.getFilesDir();
            File file1 = new File(dir, file);
            File file2 = new File(Environment.getExternalStorageDirectory().getAbsoluteFile() + "/PackDeMemes/"+"meme_"+idmeme+".jpg");
            file1.delete();
            file2.delete();

        }
        temp.close();
        // The memes row is removed for every tipo, not only tipo "1"; the files and recentes
        // entries above are the extra steps for tipo "1".
        Cursor cursor = db.rawQuery("DELETE FROM memes WHERE idpack = '"+idpack+"' AND idmeme = '"+idmeme+"' ", null);
        cursor.moveToFirst();
        cursor.close();

    }

    /**
     * MAX always yields one row, so moveToFirst succeeds even for a pack with no memes; in that
     * case the value is NULL.
     */
    public int maiorID(int idPack){

        String query = null;

        query = "SELECT MAX(idmeme) FROM memes WHERE idpack ='"+idPack+"'";

        Cursor cursor = db.rawQuery(query,null);
        cursor.moveToFirst();
        int temp = cursor.getInt(0);

        cursor.close();

        return temp;
    }
    /**
     * Returns the raw count rather than a boolean. A value above 1 means save has stored the same
     * (idpack, idmeme) more than once.
     */
    public int checkEquals(int id, int idpack){
        String query = "SELECT COUNT(*) FROM memes WHERE idpack ='"+idpack+"' AND idmeme = '"+id+"'";

        Cursor cursor = db.rawQuery(query, null);
        cursor.moveToFirst();

        int temp = cursor.getInt(0);
        cursor.close();
        return temp;
    }
    public void incrementaPop(int idmeme){

        // Matches on idmeme in every pack, limited to tipo '1', so tipo '1' rows sharing this
        // idmeme in different packs are all incremented.
        String query = "UPDATE memes SET popularidade = popularidade+1 WHERE tipo ='1' AND idmeme = '"+idmeme+"'";

        Cursor cursor = db.rawQuery(query,null);
        cursor.moveToFirst();
        cursor.close();
    }
    /**
     * Ignores idpack and takes the first tipo '1' row with this idmeme. Such a row must exist, or
     * the reads after moveToFirst throw.
     */
    public Memes getOwnMeme(int idmeme){

        String query = "SELECT * FROM memes WHERE idmeme = "+idmeme+" AND tipo = '1'";

        Cursor cursor = db.rawQuery(query, null);

        cursor.moveToFirst();
        int idmeme2 = cursor.getInt(cursor.getColumnIndex(MemeContract.Columns.IDMEME));
        int referencia  = cursor.getInt(cursor.getColumnIndex(MemeContract.Columns.REFERENCIA));
        int idpack = cursor.getInt(cursor.getColumnIndex(MemeContract.Columns.IDPACK));
        String imagem = cursor.getString(cursor.getColumnIndex(MemeContract.Columns.IMAGEM));
        String tags = cursor.getString(cursor.getColumnIndex(MemeContract.Columns.TIPO));
        int popularidade = cursor.getInt(cursor.getColumnIndex(MemeContract.Columns.POPULARIDADE));
        int legenda = cursor.getInt(cursor.getColumnIndex(MemeContract.Columns.LEGENDA));
        int favorito = cursor.getInt(cursor.getColumnIndex(MemeContract.Columns.FAVORITO));

        cursor.close();

        return new Memes(imagem,tags,idmeme2,popularidade,referencia,idpack,legenda,favorito);
    }
    /**
     * The value is stored as given, but only 1 hides a row: getPack, getFavoritos and hasFavoritos
     * filter with oculto != 1.
     */
    public void toggleOcultar(int idmeme, int idpack, int oculto){

        String query = "UPDATE memes SET oculto = "+oculto+" WHERE idpack = "+idpack+" AND idmeme = "+idmeme;

        Cursor cursor = db.rawQuery(query, null);
        cursor.moveToFirst();
        cursor.close();

    }
    /**
     * The row must exist. Only the value 1 counts as hidden, matching the oculto != 1 filters.
     */
    public boolean isOculto(int idMeme, int idPack){
        String query = "SELECT oculto FROM memes WHERE idpack ='"+idPack+"' AND idmeme = '"+idMeme+"'";

        Cursor cursor = db.rawQuery(query, null);
        cursor.moveToFirst();

        boolean temp = cursor.getInt(0) == 1;
        cursor.close();
        return temp;
    }

    public boolean hasId(int idmeme){
        // Looks across all packs; any row with this idmeme makes the result true.
        Cursor cursor = db.rawQuery("SELECT COUNT(*) FROM memes WHERE idmeme = ?", new String[]{String.valueOf(idmeme)});
        cursor.moveToFirst();

        int quantidade = cursor.getInt(0);
        cursor.close();
        return quantidade > 0;
    }

    /**
     * Only imagem and popularidade change, on rows matching both idmeme and idpack. The other
     * columns are kept, and if no row matches, nothing happens.
     */
    public void atualize(Memes memes){
        ContentValues values = new ContentValues();
        values.put(MemeContract.Columns.IMAGEM, memes.getImagem());
        values.put(MemeContract.Columns.POPULARIDADE, memes.getPopularidade());

        db.update(MemeContract.TABLE_NAME, values, "idmeme = ? AND idpack = ?",
                new String[]{String.valueOf(memes.getId()), String.valueOf(memes.getIdpack())});
    }

    // apaga os memes do pack que não estão mais na lista do servidor
    public void delete(ArrayList<Integer> ids, int idpack, int tipo){
        // Builds one placeholder per kept id. For example, ids [5, 9] with idpack 3 and tipo 0
        // give "idpack = ? AND tipo = ? AND idmeme NOT IN (?, ?)" with args {"3", "0", "5", "9"}.
        // An empty list gives NOT IN (), which SQLite treats as true, so every row of that pack
        // and tipo is removed.
        StringBuilder manter = new StringBuilder();
        String[] args = new String[ids.size() + 2];
        args[0] = String.valueOf(idpack);
        args[1] = String.valueOf(tipo);
        for (int i = 0; i < ids.size(); i++) {
            manter.append(i == 0 ? "?" : ", ?");
            args[i + 2] = String.valueOf(ids.get(i));
        }
        db.delete(MemeContract.TABLE_NAME, "idpack = ? AND tipo = ? AND idmeme NOT IN (" + manter + ")", args);
    }
}
