/*
 * Turns a Uri into a file path string by reading the media DATA column for content: Uris and using
 * the Uri's own path otherwise.
 */
package dalrazo.com.br.packdememes.layout;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

public class GaleryManager {

    //caminho do arquivo de uma Uri content:, file: ou sem esquema
    public static String getPath(Uri uri, Context context) {
        if ("content".equals(uri.getScheme())) {
            String path = null;
            String[] projecao = {MediaStore.Images.Media.DATA};
            // The result stays null when the resolver returns no cursor or the cursor has no rows.
            Cursor cursor = context.getContentResolver().query(uri, projecao, null, null, null);
            if (cursor != null) {
                if (cursor.moveToFirst())
                    path = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA));
                cursor.close();
            }
            return path;
        }
        // For file: or scheme-less Uris the path part of the Uri is returned as is.
        return uri.getPath();
    }
}
