/*
 * Asks WhatsApp's whitelist-check provider whether this app's pack is enabled, first for the
 * consumer package and, only if that answers no, for the business package. Any exception thrown
 * during either query turns into false.
 */
package dalrazo.com.br.packdememes.wpp;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

public class WhitelistCheck {

    //pergunta ao WhatsApp (e ao WhatsApp Business) se o pack já foi adicionado
    public static boolean isWhitelisted(Context context, String packId) {
        try {
            return consulta(context, "com.whatsapp", packId) || consulta(context, "com.whatsapp.w4b", packId);
        } catch (Exception e) {
            return false;
        }
    }

    private static boolean consulta(Context context, String pacote, String packId) {
        String autoridade = pacote + ".provider.sticker_whitelist_check";
        // Skips the query when no provider with this authority is installed, for example when that
        // package is absent.
        if (context.getPackageManager().resolveContentProvider(autoridade, 0) == null)
            return false;

        Uri uri = new Uri.Builder().scheme("content").authority(autoridade).appendPath("is_whitelisted")
                .appendQueryParameter("authority", context.getPackageName())
                .appendQueryParameter("identifier", packId).build();
        Cursor cursor = context.getContentResolver().query(uri, null, null, null, null);
        boolean resultado = false;
        if (cursor != null) {
            if (cursor.moveToFirst())
                resultado = cursor.getInt(cursor.getColumnIndexOrThrow("result")) == 1;
            cursor.close();
        }
        return resultado;
    }
}
