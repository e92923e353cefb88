/*
 * Image view that shows its drawable fitted and centered, with pinch zoom up to 4x and panning
 * while zoomed. The scale and gesture detectors edit a copy of the image matrix, and ajustaBordas
 * applies it after centering the image or clamping its edges. A new drawable or a size change
 * refits the image and resets zoom. canScrollHorizontally reports room to pan, so an enclosing
 * pager pages only once the zoomed image sits at its edge. A confirmed single tap calls
 * performClick.
 */
package dalrazo.com.br.packdememes.layout;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;

import androidx.appcompat.widget.AppCompatImageView;

//ImageView com zoom de pinça e arrasto da imagem ampliada
public class TouchImageView extends AppCompatImageView {

    /**
     * Zoom relative to the fitted size, kept between 1 and 4 by onScale.
     */
    private float escala = 1;
    private ScaleGestureDetector scaleDetector;
    private GestureDetector gestureDetector;

    public TouchImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setScaleType(ScaleType.MATRIX);

        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                // The factor is clamped so escala times factor stays in [1, 4]: at escala 3 a
                // pinch factor of 2 becomes 4/3, which makes escala exactly 4.
                float fator = Math.max(1f / escala, Math.min(detector.getScaleFactor(), 4f / escala));
                escala *= fator;
                // The matrix is copied, and the change takes effect only when ajustaBordas passes
                // it to setImageMatrix.
                Matrix matrix = new Matrix(getImageMatrix());
                matrix.postScale(fator, fator, detector.getFocusX(), detector.getFocusY());
                ajustaBordas(matrix);
                return true;
            }
        });

        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                // Tap handling waits for double-tap detection to rule out a second tap, then fires
                // the view's click listener.
                return performClick();
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                // Panning applies only when zoomed; at escala 1 the image is fitted and stays
                // centered.
                if (escala > 1) {
                    Matrix matrix = new Matrix(getImageMatrix());
                    matrix.postTranslate(-distanceX, -distanceY);
                    ajustaBordas(matrix);
                }
                return true;
            }
        });
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        // Each new drawable starts fitted, with zoom reset.
        encaixa();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // The fit depends on the view size, so it is recomputed whenever the size changes.
        encaixa();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (getDrawable() == null)
            return super.onTouchEvent(event);
        //com dois dedos o ViewPager não pode roubar o gesto
        if (event.getActionMasked() == MotionEvent.ACTION_POINTER_DOWN)
            getParent().requestDisallowInterceptTouchEvent(true);
        scaleDetector.onTouchEvent(event);
        gestureDetector.onTouchEvent(event);
        // Every event is consumed so the detectors receive the whole gesture.
        return true;
    }

    //o ViewPager só troca de página quando a imagem ampliada já chegou à borda
    @Override
    public boolean canScrollHorizontally(int direction) {
        if (escala <= 1)
            return false;
        RectF r = limites(getImageMatrix());
        // The 1px tolerance keeps rounding from reporting room to scroll when the image edge is
        // already at the view edge.
        return direction < 0 ? r.left < -1 : r.right > getWidth() + 1;
    }

    //imagem inteira centralizada, sem zoom
    private void encaixa() {
        Drawable d = getDrawable();
        // Nothing is fitted before layout, without a drawable, or for drawables with no intrinsic
        // width, such as ones that report -1.
        if (d == null || getWidth() == 0 || d.getIntrinsicWidth() <= 0)
            return;
        Matrix matrix = new Matrix();
        matrix.setRectToRect(new RectF(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight()),
                new RectF(0, 0, getWidth(), getHeight()), Matrix.ScaleToFit.CENTER);
        // Fitting resets the zoom, so later scaling is measured from the fitted size.
        escala = 1;
        setImageMatrix(matrix);
    }

    //centraliza no eixo em que a imagem é menor que a view, e não deixa sobrar borda no outro
    private void ajustaBordas(Matrix matrix) {
        RectF r = limites(matrix);
        float dx = 0, dy = 0;
        // In a 1000 px wide view, an image 600 wide at left 50 moves by (1000-600)/2 - 50 = 150. A
        // wider image whose left edge is at 30 moves by -30.
        if (r.width() <= getWidth()) dx = (getWidth() - r.width()) / 2 - r.left;
        else if (r.left > 0) dx = -r.left;
        else if (r.right < getWidth()) dx = getWidth() - r.right;
        if (r.height() <= getHeight()) dy = (getHeight() - r.height()) / 2 - r.top;
        else if (r.top > 0) dy = -r.top;
        else if (r.bottom < getHeight()) dy = getHeight() - r.bottom;
        matrix.postTranslate(dx, dy);
        setImageMatrix(matrix);
    }

    private RectF limites(Matrix matrix) {
        // Maps the drawable's intrinsic bounds through the matrix, giving where the image lies in
        // view pixels.
        RectF r = new RectF(0, 0, getDrawable().getIntrinsicWidth(), getDrawable().getIntrinsicHeight());
        matrix.mapRect(r);
        return r;
    }
}
