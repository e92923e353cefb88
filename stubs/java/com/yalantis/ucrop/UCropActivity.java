// Replacement for uCrop's crop screen, written from its callers (views built in code): shows the source
// image; "Cortar" crops the centre to the asked ratio (free style or no ratio: the whole image), scales
// it down to the max size, writes the destination in the asked format and quality and returns RESULT_OK
// with the output Uri (read by UCrop.getOutput).
package com.yalantis.ucrop;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class UCropActivity extends Activity {

    private Bundle extras;
    private Bitmap imagem;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        extras = getIntent().getExtras();

        if (Build.VERSION.SDK_INT >= 21 && extras.containsKey(UCrop.EXTRA_STATUS_BAR_COLOR))
            getWindow().setStatusBarColor(extras.getInt(UCrop.EXTRA_STATUS_BAR_COLOR));

        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);

        int padding = (int) (16 * getResources().getDisplayMetrics().density);
        TextView titulo = new TextView(this);
        titulo.setText(extras.getString(UCrop.EXTRA_TOOLBAR_TITLE, "Cortar imagem"));
        titulo.setTextColor(Color.WHITE);
        titulo.setTextSize(20);
        titulo.setPadding(padding, padding, padding, padding);
        titulo.setBackgroundColor(extras.getInt(UCrop.EXTRA_TOOLBAR_COLOR, Color.DKGRAY));
        layout.addView(titulo);

        ImageView imageView = new ImageView(this);
        imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        layout.addView(imageView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));

        Button cortar = new Button(this);
        cortar.setText("Cortar");
        if (extras.containsKey(UCrop.EXTRA_ACTIVE_WIDGET_COLOR)) {
            cortar.setBackgroundColor(extras.getInt(UCrop.EXTRA_ACTIVE_WIDGET_COLOR));
            cortar.setTextColor(Color.WHITE);
        }
        cortar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cortar();
            }
        });
        layout.addView(cortar);
        setContentView(layout);

        try {
            InputStream in = getContentResolver().openInputStream((Uri) extras.getParcelable(UCrop.EXTRA_INPUT_URI));
            imagem = BitmapFactory.decodeStream(in);
            in.close();
        } catch (IOException e) {
            imagem = null;
        }
        // A failed decode here, and a failed write in cortar, end the screen with a toast and no
        // result set, so the caller gets RESULT_CANCELED, unlike uCrop, which returns its error
        // result code with the cause.
        if (imagem == null) {
            Toast.makeText(this, "Não foi possível abrir a imagem", Toast.LENGTH_SHORT).show();
            finish();
            return;
        }
        imageView.setImageBitmap(imagem);
    }

    /**
     * The crop is always the centred largest region of the asked ratio, with no pan, zoom or
     * rotation by the user, unlike uCrop's editable frame; e.g. a 4000x3000 image at 1:1 gives
     * 4000*1 > 3000*1, so largura becomes 3000 and the middle 3000x3000 is kept, starting 500
     * pixels from the left.
     */
    private void cortar() {
        int largura = imagem.getWidth();
        int altura = imagem.getHeight();
        float ratioX = extras.getFloat(UCrop.EXTRA_ASPECT_RATIO_X, 0);
        float ratioY = extras.getFloat(UCrop.EXTRA_ASPECT_RATIO_Y, 0);
        if (!extras.getBoolean(UCrop.EXTRA_FREE_STYLE_CROP, false) && ratioX > 0 && ratioY > 0) {
            if (largura * ratioY > altura * ratioX)
                largura = Math.max(1, Math.round(altura * ratioX / ratioY));
            else
                altura = Math.max(1, Math.round(largura * ratioY / ratioX));
        }
        Bitmap cortada = Bitmap.createBitmap(imagem, (imagem.getWidth() - largura) / 2,
                (imagem.getHeight() - altura) / 2, largura, altura);

        int maxX = extras.getInt(UCrop.EXTRA_MAX_SIZE_X, 0);
        int maxY = extras.getInt(UCrop.EXTRA_MAX_SIZE_Y, 0);
        if (maxX > 0 && maxY > 0 && (largura > maxX || altura > maxY)) {
            float escala = Math.min((float) maxX / largura, (float) maxY / altura);
            cortada = Bitmap.createScaledBitmap(cortada, Math.max(1, Math.round(largura * escala)),
                    Math.max(1, Math.round(altura * escala)), true);
        }

        Bitmap.CompressFormat formato = Bitmap.CompressFormat.valueOf(
                extras.getString(UCrop.EXTRA_COMPRESSION_FORMAT, Bitmap.CompressFormat.JPEG.name()));
        int qualidade = extras.getInt(UCrop.EXTRA_COMPRESSION_QUALITY, 90);
        Uri destino = extras.getParcelable(UCrop.EXTRA_OUTPUT_URI);
        try {
            OutputStream out = "file".equals(destino.getScheme())
                    ? new FileOutputStream(destino.getPath())
                    : getContentResolver().openOutputStream(destino);
            cortada.compress(formato, qualidade, out);
            out.close();
        } catch (IOException e) {
            Toast.makeText(this, "Erro ao cortar a imagem", Toast.LENGTH_SHORT).show();
            finish();
            return;
        }
        setResult(RESULT_OK, new Intent().putExtra(UCrop.EXTRA_OUTPUT_URI, destino));
        finish();
    }
}
