/*
 * Writes a bitmap as a PNG to a fresh file in the app's cache and returns that File for sharing.
 */
package dalrazo.com.br.packdememes.classe;

import android.content.Context;
import android.graphics.Bitmap;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class Share {

    //grava a imagem em cache/images (pasta do FileProvider) e devolve o arquivo
    public static File getLocalBitmapUri(Bitmap bitmap, Context context) {
        File pasta = new File(context.getCacheDir(), "images");
        // mkdirs creates the folder on first use and does nothing when it already exists.
        pasta.mkdirs();
        // The millisecond timestamp gives each call its own file name, unless two calls fall in
        // the same millisecond.
        File file = new File(pasta, "imagem" + System.currentTimeMillis() + ".png");
        try {
            FileOutputStream out = new FileOutputStream(file);
            // PNG is lossless, so the quality value 100 has no effect on the output.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            out.close();
        } catch (IOException e) {
            // On an IOException the stack trace is printed and the File is still returned.
            e.printStackTrace();
        }
        return file;
    }
}
