/*
 * Normalizes sticker images in a background task. Each listed file is decoded, and any image that
 * is not already 512 by 512 is resized by ManageBitmap.adjustSize and rewritten in place as WEBP.
 * A loading dialog is shown in onPreExecute and dismissed in onPostExecute, just before the
 * listener's onTaskCompleted runs.
 */
package dalrazo.com.br.packdememes.task;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;

import dalrazo.com.br.packdememes.classe.Figurinha;
import dalrazo.com.br.packdememes.classe.ManageBitmap;
import dalrazo.com.br.packdememes.interfaces.OnTaskCompleted;
import dalrazo.com.br.packdememes.layout.CarregandoDialog;

public class CheckBitmapTask extends AsyncTask<String, Void, Boolean> {
    private OnTaskCompleted listener;
    private AlertDialog dialog_carregando;
    private Context context;
    private List<Figurinha> figurinhas;
    
    public CheckBitmapTask(OnTaskCompleted listener, Context context, List<Figurinha> figurinhas){
        this.listener=listener;
        this.context=context;
        this.figurinhas=figurinhas;
    }

    @Override
    protected void onPreExecute() {
        dialog_carregando = CarregandoDialog.setProgressDialog(context);
    }

    @Override
    protected Boolean doInBackground(String... strings) {
        for(Figurinha figurinha : figurinhas){
            final String currStr = figurinha.getFigurinha();
            Bitmap bmp = BitmapFactory.decodeFile(currStr);

            // Files that cannot be decoded, or are already exactly 512 by 512, are left untouched.
            if(bmp == null || (bmp.getWidth()==512 && bmp.getHeight()==512))
                continue;

            bmp = ManageBitmap.adjustSize(bmp);
            File f = new File(currStr);
            int comp = 100;
            try {
                // Recomprime com qualidade cada vez menor até ficar abaixo de 100 KB
                do {
                    // Each pass overwrites the file and asks the media scanner to index it. Size
                    // is compared in whole kilobytes, so 102399 bytes counts as 99 and ends the
                    // loop. Quality drops by one per pass, and the loop stops once quality 0 has
                    // been tried.
                    f.getParentFile().mkdirs();
                    FileOutputStream fos = new FileOutputStream(f, false);
                    bmp.compress(Bitmap.CompressFormat.WEBP, comp, fos);
                    fos.flush();
                    fos.close();
                    Uri uri = Uri.fromFile(f);
                    Intent scanFileIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, uri);
                    context.sendBroadcast(scanFileIntent);
                    comp--;
                } while (f.length() / 1024 >= 100 && comp >= 0);
            } catch (IOException e) {
                // An I/O failure is only logged. The loop moves on to the next image, and the task
                // still returns true.
                Log.e("IOException", e.getLocalizedMessage());

            }

        }
        return true;
    }

    @Override
    protected void onPostExecute(Boolean result) {
        dialog_carregando.dismiss();
        listener.onTaskCompleted();
    }
}
