/*
 * Produces a square bitmap whose side is the smaller dimension of the input, with the input drawn
 * centered and clipped to a circle.
 */
package dalrazo.com.br.packdememes.classe;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;

public class CroppedBitmap {

    //recorta o centro da imagem num círculo, com o resto transparente
    public static Bitmap getCroppedBitmap(Bitmap bitmap) {
        // For a 300x200 input the side is 200, so the output is 200x200.
        int lado = Math.min(bitmap.getWidth(), bitmap.getHeight());
        Bitmap output = Bitmap.createBitmap(lado, lado, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);

        Paint paint = new Paint();
        paint.setAntiAlias(true);
        canvas.drawCircle(lado / 2f, lado / 2f, lado / 2f, paint);
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        // SRC_IN keeps the source only where the circle was painted; for 300x200 the offsets are
        // (200-300)/2 = -50 and 0, which centers the image.
        canvas.drawBitmap(bitmap, (lado - bitmap.getWidth()) / 2f, (lado - bitmap.getHeight()) / 2f, paint);

        return output;
    }
}
