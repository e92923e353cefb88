/*
 * A single static helper, not an Activity despite its name; the caller passes the Activity that
 * sends the request and later receives its result.
 */
package dalrazo.com.br.packdememes.wpp;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.widget.Toast;

public class AddStickerPackActivity {

    //entrega o pack ao WhatsApp pela intent pública de ativar packs de figurinhas
    public static void addStickerPackToWhatsApp(String id, String name, Activity activity) {
        Intent intent = new Intent();
        intent.setAction("com.whatsapp.intent.action.ENABLE_STICKER_PACK");
        intent.putExtra("sticker_pack_id", id);
        // The app's package name is sent as the authority, so the provider that answers WhatsApp's
        // later queries has to be registered under that same authority.
        intent.putExtra("sticker_pack_authority", activity.getPackageName());
        intent.putExtra("sticker_pack_name", name);
        try {
            // The answer comes back to the given Activity's onActivityResult under request code
            // 200. If no app handles the action, only a long toast is shown.
            activity.startActivityForResult(intent, 200);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(activity, "O WhatsApp não está instalado!", Toast.LENGTH_LONG).show();
        }
    }
}
