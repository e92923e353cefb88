/*
 * Writes a bitmap to a file as WEBP on a worker thread while a loading dialog is shown, then
 * notifies a listener on success. onPreExecute creates the dialog that onPostExecute later
 * dismisses; AsyncTask's call order guarantees it exists by then. Each write is followed by a
 * media-scanner broadcast asking for the file to be indexed.
 */
package dalrazo.com.br.packdememes.task;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import dalrazo.com.br.packdememes.interfaces.OnTaskCompleted;
import dalrazo.com.br.packdememes.layout.CarregandoDialog;

public class SaveBitmapTask extends AsyncTask<String, Void, Boolean> {

    private String path;
    private Context context;
    private Bitmap bmp;
    private AlertDialog dialog_carregando;
    private OnTaskCompleted listener;
    private boolean compress;

    public SaveBitmapTask(OnTaskCompleted listener, Context context, Bitmap bitmap, String pathFile, boolean compress) {
        this.listener = listener;
        this.context = context;
        this.bmp = bitmap;
        this.path = pathFile;
        this.compress = compress;
    }

    @Override
    protected void onPreExecute() {
        dialog_carregando = CarregandoDialog.setProgressDialog(context);
    }

    @Override
    protected Boolean doInBackground(String... strings) {
        File file = new File(this.path);
        // Quality starts at 100 and drops by one per pass; with compress false the do-while runs
        // once at full quality.
        int count = 100;
        //com compress, reduz a qualidade até o arquivo ficar abaixo de 100 KB
        try {
            do {
                // Repeated each pass, but mkdirs does nothing once the directories exist.
                file.getParentFile().mkdirs();
                // Opening with append false truncates the file, so each pass replaces the previous
                // attempt and file.length() measures only the newest encoding.
                FileOutputStream fileOutputStream = new FileOutputStream(file, false);
                bmp.compress(Bitmap.CompressFormat.WEBP, count, fileOutputStream);
                fileOutputStream.flush();
                fileOutputStream.close();
                Uri uri = Uri.fromFile(file);
                Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, uri);
                context.sendBroadcast(intent);
                count = count - 1;
            } while (file.length() / 1024 >= 100 && this.compress);
        } catch (IOException e) {
            Log.e("IOException", e.getLocalizedMessage());
            // On failure the dialog is still dismissed in onPostExecute, but the listener is not
            // called.
            return false;
        }
        return true;
    }

    @Override
    protected void onPostExecute(Boolean result) {
        dialog_carregando.dismiss();
        if (result)
            listener.onTaskCompleted();
    }
}
