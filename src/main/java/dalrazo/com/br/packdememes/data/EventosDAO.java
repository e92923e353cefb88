/*
 * Reads and writes the stored event ids through one writable database, opened from DBEventosHelper
 * when the shared instance is built. The notification service calls hasId to tell whether an event
 * is new, save to record it, and delete to drop ids the server no longer lists.
 */
package dalrazo.com.br.packdememes.data;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

import dalrazo.com.br.packdememes.classe.Eventos;

public class EventosDAO {


    private static EventosDAO instance;

    /**
     * Built once from the application context, so the singleton does not keep an activity alive.
     */
    public static EventosDAO getInstance(Context context){
        if (instance == null){
            instance = new EventosDAO(context.getApplicationContext());
        }
        return instance;
    }

    private SQLiteDatabase db;

    private SQLiteDatabase dbmeme;
    private EventosDAO(Context context){
        DBEventosHelper dbEventosHelper = DBEventosHelper.getInstance(context);
        db = dbEventosHelper.getWritableDatabase();

    }



    /**
     * Rows come back in _id order, which is insertion order; an empty table gives an empty list.
     */
    public List<Eventos> list(){
        String[] columns = {
                EventosContract.Columns._ID,
                EventosContract.Columns.IDEVENTO

        };
        List<Eventos> card = new ArrayList<>();
        Cursor c = db.query(EventosContract.TABLE_NAME, columns, null, null, null, null, EventosContract.Columns._ID);

        if (c.moveToFirst()) {
            do {
                Eventos cr = fromCursor(c);
                card.add(cr);
            } while (c.moveToNext());
        }
        c.close();
        return card;
    }

    /**
     * Only idevento is read into the Eventos object; the row's _id is not carried over.
     */
    private static Eventos fromCursor(Cursor c) {

        int id = c.getInt(c.getColumnIndex(EventosContract.Columns.IDEVENTO));
        return new Eventos(id);
    }

    public void save(Eventos eventos){

        ContentValues values = new ContentValues();
        values.put(EventosContract.Columns.IDEVENTO, eventos.getId());


        db.insert(EventosContract.TABLE_NAME, null, values);

    }

    /**
     * Counts the rows whose idevento equals the id. It returns true only when exactly one row
     * matches, and zero rows give false.
     */
    public boolean hasId(int id){
        Cursor mCount= db.rawQuery("SELECT COUNT(*) FROM "+EventosContract.TABLE_NAME+" WHERE "+EventosContract.Columns.IDEVENTO+" ='"+id+"'", null);
        mCount.moveToFirst();
        int count= mCount.getInt(0);
        mCount.close();
        if(count==1) return true;
        else return false;

    }

    /**
     * Deletes every stored row whose idevento is not in the list and keeps the rest. For example,
     * stored {3, 5, 7} with the list [5, 7] deletes the row for 3. An empty list deletes all rows.
     */
    public void delete(ArrayList<Integer> arrayEventos){

        Cursor c = db.rawQuery("SELECT "+EventosContract.Columns.IDEVENTO+" FROM " + EventosContract.TABLE_NAME, null);
        if (c.moveToFirst()) {
            do {
            boolean aux = false;
                for (Integer arrayList : arrayEventos){
                    // Integer.equals is given the autoboxed int, so values are compared, not
                    // references.
                    if(arrayList.equals(c.getInt(0))){
                        aux = true;
                    }

                }

                if(aux==false) {
                    db.delete(EventosContract.TABLE_NAME, EventosContract.Columns.IDEVENTO + " = ?", new String[]{String.valueOf(c.getInt(0))});
                }


            } while (c.moveToNext());

        }
        c.close();


    }

}
