/*
 * Serves the app's sticker packs to WhatsApp as a read-only content provider. query returns either
 * pack metadata or the sticker file list of one pack, and openAssetFile opens one of those files
 * by name. Both read packs and stickers through the PackFigurinhasDAO and FigurinhasDAO singletons
 * on every call, so database changes appear on the next read. A reload flag in the default shared
 * preferences is turned into a bumped image data version. Insert, delete and update change
 * nothing.
 */
package dalrazo.com.br.packdememes.wpp;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.SharedPreferences;
import android.content.res.AssetFileDescriptor;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;

import androidx.annotation.NonNull;
import androidx.preference.PreferenceManager;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.List;

import dalrazo.com.br.packdememes.R;
import dalrazo.com.br.packdememes.classe.Figurinha;
import dalrazo.com.br.packdememes.classe.PackFigurinhas;
import dalrazo.com.br.packdememes.data.FigurinhasDAO;
import dalrazo.com.br.packdememes.data.PackFigurinhasDAO;

// O que o WhatsApp lê depois do ENABLE_STICKER_PACK, na autoridade que o AddStickerPackActivity envia:
// metadata, metadata/<id do pack>, stickers/<id do pack> e stickers_asset/<id do pack>/<nome do arquivo>
public class WhatsAppStickerProvider extends ContentProvider {
    /**
     * Order must match the row built in query, one value per name: 13 columns and 13 values.
     */
    private static final String[] COLUNAS_PACK = {"sticker_pack_identifier", "sticker_pack_name", "sticker_pack_publisher",
            "sticker_pack_icon", "android_play_store_link", "ios_app_download_link", "sticker_pack_publisher_email",
            "sticker_pack_website", "sticker_pack_privacy_policy", "sticker_pack_license_agreement",
            "image_data_version", "whatsapp_will_not_cache_stickers", "animated_sticker_pack"};

    @Override
    public boolean onCreate() {
        // Nothing is prepared here; each request fetches the DAOs through getContext().
        return true;
    }

    @Override
    public Cursor query(@NonNull Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        List<String> caminho = uri.getPathSegments();

        // The first path segment picks the table: "stickers" lists the files of one pack. Any
        // other first segment falls through to pack metadata, where a second segment, if present,
        // is the pack id.
        if (caminho.get(0).equals("stickers")) {
            MatrixCursor cursor = new MatrixCursor(new String[]{"sticker_file_name", "sticker_emoji"});
            // The second segment goes through Integer.parseInt, so a non-numeric id throws
            // NumberFormatException. The emoji column is always left empty.
            for (Figurinha figurinha : FigurinhasDAO.getInstance(getContext()).getFigurinhas(Integer.parseInt(caminho.get(1)))) {
                // Only the bare file name is sent. openAssetFile maps that name back to the stored
                // path, and if two files of a pack share a name, the first one found wins.
                cursor.addRow(new Object[]{new File(figurinha.getFigurinha()).getName(), ""});
            }
            return cursor;
        }

        // figurinhas mudaram desde a última leitura: nova versão, para o WhatsApp buscar as imagens de novo
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(getContext());
        // The version starts at 0 and rises by one whenever the reload flag reads 1. For example,
        // a stored 3 with reload 1 returns 4 and clears the flag, and later queries keep returning
        // 4 until the flag is set again.
        int versao = preferences.getInt("versaoFigurinhas", 0);
        if (preferences.getInt("reloadFigurinhas", 0) == 1) {
            versao++;
            // apply writes to disk asynchronously, but the in-memory preferences hold the new
            // values at once, so the next query already sees reload 0.
            preferences.edit().putInt("versaoFigurinhas", versao).putInt("reloadFigurinhas", 0).apply();
        }

        MatrixCursor cursor = new MatrixCursor(COLUNAS_PACK);
        for (PackFigurinhas pack : PackFigurinhasDAO.getInstance(getContext()).getPacks()) {
            // With a pack id in the path, only that pack's row is kept; an id that matches no pack
            // gives an empty cursor. Without an id, every pack is returned.
            if (caminho.size() > 1 && !caminho.get(1).equals(String.valueOf(pack.getId()))) {
                continue;
            }
            // The publisher is the app name, and the icon is reduced to its file name, which
            // openAssetFile resolves. The two trailing zeros fill the cache and animated columns.
            cursor.addRow(new Object[]{String.valueOf(pack.getId()), pack.getNome(), getContext().getString(R.string.app_name),
                    new File(pack.getIcone()).getName(), "https://play.google.com/store/apps/details?id=dalrazo.com.br.packdememes", "", "",
                    "https://site.example", "https://site.example/politica-de-privacidade", "", String.valueOf(versao), 0, 0});
        }
        return cursor;
    }

    @Override
    public AssetFileDescriptor openAssetFile(@NonNull Uri uri, @NonNull String mode) throws FileNotFoundException {
        List<String> caminho = uri.getPathSegments();
        // The path is read as segment 0, then the pack id, then the file name in segment 2.
        int idPack = Integer.parseInt(caminho.get(1));

        // as figurinhas do pack e o ícone da bandeja
        List<String> arquivos = new ArrayList<>();
        for (Figurinha figurinha : FigurinhasDAO.getInstance(getContext()).getFigurinhas(idPack)) {
            arquivos.add(figurinha.getFigurinha());
        }
        // The tray icon joins the candidate list, so one name lookup serves both icon and sticker
        // requests.
        for (PackFigurinhas pack : PackFigurinhasDAO.getInstance(getContext()).getPacks()) {
            if (pack.getId() == idPack) {
                arquivos.add(pack.getIcone());
            }
        }

        for (String arquivo : arquivos) {
            if (new File(arquivo).getName().equals(caminho.get(2))) {
                // Opens the whole file read-only from offset 0, with its length left unknown.
                return new AssetFileDescriptor(ParcelFileDescriptor.open(new File(arquivo), ParcelFileDescriptor.MODE_READ_ONLY), 0, AssetFileDescriptor.UNKNOWN_LENGTH);
            }
        }
        // Neither a sticker nor the icon of that pack has the requested name.
        throw new FileNotFoundException(uri.toString());
    }

    @Override
    public String getType(@NonNull Uri uri) {
        // No MIME type is reported for any URI.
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
