/*
 * Bitmap helpers that either fit an image inside a bounding box while keeping its aspect ratio, or
 * pad an image into a square and scale it to 512 by 512.
 */
package dalrazo.com.br.packdememes.classe;

import android.graphics.Bitmap;
import android.graphics.Canvas;

public class ManageBitmap {

    /**
     * Scales to the largest size inside maxWidth by maxHeight that keeps the aspect ratio; for
     * example, 1000x500 in 512x512 gives ratioBitmap 2 and ratioMax 1, so the height becomes 512/2
     * and the result is 512x256. If either bound is zero or negative, the input is returned
     * unchanged.
     */
    public static Bitmap resize(Bitmap image, int maxWidth, int maxHeight) {
        if (maxHeight > 0 && maxWidth > 0) {
            int width = image.getWidth();
            int height = image.getHeight();
            float ratioBitmap = (float) width / (float) height;
            float ratioMax = (float) maxWidth / (float) maxHeight;

            int finalWidth = maxWidth;
            int finalHeight = maxHeight;
            if (ratioMax > ratioBitmap) {
                finalWidth = (int) ((float)maxHeight * ratioBitmap);
            } else {
                finalHeight = (int) ((float)maxWidth / ratioBitmap);
            }
            image = Bitmap.createScaledBitmap(image, finalWidth, finalHeight, true);
            return image;
        } else {
            return image;
        }
    }

    public static Bitmap adjustSize(Bitmap btm){

        // Adds 16 px of margin on each side before choosing the square size.
        float width = btm.getWidth() + 2 * 16;
        float height = btm.getHeight() + 2 * 16;
        Bitmap.Config conf = Bitmap.Config.ARGB_8888;

        Bitmap newImage;

        // The square's side is the larger padded dimension and the image is centred on the other
        // axis: 200x100 pads to 232x132, so the canvas is 232x232 and the image is drawn at x 16,
        // y (232-100)/2 = 66.
        if(width == height){
            newImage = Bitmap.createBitmap((int)width, (int)height, conf);
            Canvas canvas = new Canvas(newImage);
            canvas.drawBitmap(btm, 16, 16, null);
        }else{
            if(width > height){
                newImage = Bitmap.createBitmap((int)width, (int)width, conf);
                Canvas canvas = new Canvas(newImage);
                canvas.drawBitmap(btm, 16, (int)((width - btm.getHeight()) / 2), null);
            }else{
                newImage = Bitmap.createBitmap((int)height, (int)height, conf);
                Canvas canvas = new Canvas(newImage);
                canvas.drawBitmap(btm, (int)((height - btm.getWidth()) / 2), 16, null);
            }
        }

        // Every result is stretched to exactly 512x512 whatever the padded size was.
        newImage = Bitmap.createScaledBitmap(newImage, 512, 512, true);

        return newImage;
    }
}
