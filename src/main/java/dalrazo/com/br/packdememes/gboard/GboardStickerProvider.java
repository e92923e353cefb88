/*
 * Read-only content provider whose only working operation is openFile. It takes the sticker id
 * from the last URI segment, looks up that sticker's file path through FigurinhasDAO and opens the
 * file read-only. Query, type, insert, delete and update do nothing and return null or 0.
 */
package dalrazo.com.br.packdememes.gboard;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.CursorIndexOutOfBoundsException;
import android.net.Uri;
import android.os.ParcelFileDescriptor;

import androidx.annotation.NonNull;

import java.io.File;
import java.io.FileNotFoundException;

import dalrazo.com.br.packdememes.data.FigurinhasDAO;

// Entrega ao GBoard as imagens que o StickerIndexingService indexa: content://dalrazo.com.br.packdememes.gboard/<timestamp>-<id da figurinha>
public class GboardStickerProvider extends ContentProvider {

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public ParcelFileDescriptor openFile(@NonNull Uri uri, @NonNull String mode) throws FileNotFoundException {
        String nome = uri.getLastPathSegment();
        // The id is the text after the first '-': "123-42" gives 42. With no '-', indexOf returns
        // -1, so the whole segment is parsed. Non-numeric text throws NumberFormatException.
        int idFigurinha = Integer.parseInt(nome.substring(nome.indexOf('-') + 1));
        String figurinha;
        try {
            figurinha = FigurinhasDAO.getInstance(getContext()).getFigurinha(idFigurinha);
        } catch (CursorIndexOutOfBoundsException e) {
            throw new FileNotFoundException(uri.toString());
        }
        // The requested mode is ignored, so every caller gets a read-only descriptor.
        return ParcelFileDescriptor.open(new File(figurinha), ParcelFileDescriptor.MODE_READ_ONLY);
    }

    @Override
    public Cursor query(@NonNull Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        // This and the methods below are left empty: there is no table to query and no data to
        // change.
        return null;
    }

    @Override
    public String getType(@NonNull Uri uri) {
        return null;
    }

    @Override
    public Uri insert(@NonNull Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int delete(@NonNull Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int update(@NonNull Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }
}
