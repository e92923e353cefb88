/*
 * Shows a photo fitted to the fragment's view and lets the user trace a freehand outline around
 * the part to keep. Touches are clamped to the drawn bitmap and appended to the static points
 * list, which CreateSticker.make later reads, so each new instance replaces that list. Once the
 * outline closes, showcrop previews the cut-out, saves it over the photo file and then either
 * finishes through CreateSticker.saveSticker or opens the photo editor. reset puts the view back
 * into tracing mode.
 */
package dalrazo.com.br.packdememes.layout;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import java.util.ArrayList;
import java.util.List;

import dalrazo.com.br.packdememes.R;
import dalrazo.com.br.packdememes.classe.ManageBitmap;
import dalrazo.com.br.packdememes.interfaces.OnTaskCompleted;
import dalrazo.com.br.packdememes.photoEditor.PhotoEditorActivity;
import dalrazo.com.br.packdememes.task.SaveBitmapTask;

public class CropSticker extends View implements View.OnTouchListener
{
	/**
	 * Shared with CreateSticker.make; replaced by each constructor and cleared by reset.
	 */
	public static List<Point> points;
	/**
	 * True while tracing; set false once the outline closes, so later touches add no points.
	 */
	boolean flgPathDraw = true;
	Point mfirstpoint = null;
	boolean bfirstpoint = false;
	Point mlastpoint = null;
	Bitmap bitmap;
	Activity mContext;
	/**
	 * Offsets of the drawn bitmap in the view, recomputed on each draw and used by onTouch to
	 * clamp touches.
	 */
	int windowtop = 0, windowleft = 0;
	private Paint paint;
	String foto;
	Fragment fragmentSended;
	int idPackSended;

	@SuppressWarnings("deprecation")
	public CropSticker(Activity context, Fragment fragmentSended, String foto, int idPackSended)
	{
		super(context);
		this.setOnTouchListener(this);
		this.foto = foto;
		this.idPackSended = idPackSended;
		this.mContext = context;
		// This holds the full decoded photo until the first draw swaps in the resized copy.
		bitmap = BitmapFactory.decodeFile(foto);
		setFocusable(true);
		setFocusableInTouchMode(true);
		paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setStyle(Paint.Style.STROKE);
		// Dashed white 5 px stroke with 10 px dashes and 20 px gaps.
		DashPathEffect dashPath = new DashPathEffect(new float[] {10,20}, (float)0);
		paint.setPathEffect(dashPath);
		paint.setStrokeWidth(5);
		paint.setColor(0xffffffff);
		points = new ArrayList<>();
		this.fragmentSended = fragmentSended;
		bfirstpoint = false;
	}

	@Override
	public void onDraw(Canvas canvas)
	{
		int middle_menu_height_consideration = mContext.getWindow().getDecorView().getHeight() - fragmentSended.getView().getHeight();
		// The resized copy replaces the field, so touch clamping and CreateSticker.make use the
		// on-screen size, not the file's.
		Bitmap bitmap1 = ManageBitmap.resize(bitmap, fragmentSended.getView().getWidth(), fragmentSended.getView().getHeight());
		bitmap = bitmap1;
		if (bitmap.getWidth() > bitmap.getHeight()){
			windowtop = ((fragmentSended.getView().getHeight() - middle_menu_height_consideration) / 2) - (bitmap.getHeight() / 2);
			canvas.drawBitmap(bitmap, 0, windowtop, null);
		}else if (bitmap.getWidth() < bitmap.getHeight()){
			windowleft = ((fragmentSended.getView().getWidth() / 2 - (bitmap.getWidth() / 2)));
			canvas.drawBitmap(bitmap, windowleft, 0, null);
		}else{
			windowtop = ((fragmentSended.getView().getHeight() - middle_menu_height_consideration) / 2) - (bitmap.getHeight() / 2);
			windowleft = ((fragmentSended.getView().getWidth() / 2 - (bitmap.getWidth() / 2)));
			canvas.drawBitmap(bitmap, windowleft, windowtop, null);
		}

		Path path = new Path();
		boolean first = true;
		// Points are read in pairs: an even index is a control point and the next one ends a
		// quadratic curve; with 5 points this gives moveTo p0, quadTo(p2, p3), then lineTo p4,
		// which also becomes mlastpoint.
		for (int i = 0; i < points.size(); i += 2)
		{
			Point point = points.get(i);
			if (first)
			{
				first = false;
				path.moveTo(point.x, point.y);
			}
			else if (i < points.size() - 1)
			{
				Point next = points.get(i + 1);
				path.quadTo(point.x, point.y, next.x, next.y);
			}
			else
			{
				mlastpoint = points.get(i);
				path.lineTo(point.x, point.y);
			}
		}
		canvas.drawPath(path, paint);
	}

	@Override
	public boolean onTouch(View view, MotionEvent event)
	{
		Point point = new Point();
		point.x = (int) event.getX();
		point.y = (int) event.getY();

		// A nonzero windowtop means the bitmap is centred vertically, so x is clamped to 0..width
		// and y to the bitmap's band; otherwise x is clamped to the band starting at windowleft
		// and y to 0..height.
		if (windowtop != 0){
			if (event.getX() < 0){
				point.x = 0;
			}
			if (event.getX() > bitmap.getWidth()){
				point.x = bitmap.getWidth();
			}
			if (event.getY() < windowtop){
				point.y = windowtop;
			}
			if (event.getY() > windowtop + bitmap.getHeight()){
				point.y = windowtop + bitmap.getHeight();
			}
		}else{
			if (event.getX() < windowleft){
				point.x = windowleft;
			}
			if (event.getX() > windowleft + bitmap.getWidth()){
				point.x = windowleft + bitmap.getWidth();
			}
			if (event.getY() < 0){
				point.y = 0;
			}
			if (event.getY() > bitmap.getHeight()){
				point.y = bitmap.getHeight();
			}
		}

		if (flgPathDraw)
		{
			if (bfirstpoint)
			{
				// Touching back near the first point closes the outline with that exact point and
				// opens the preview.
				if (comparepoint(mfirstpoint, point))
				{
					points.add(mfirstpoint);
					flgPathDraw = false;
					showcrop();
				}
				else
					points.add(point);
			}
			else
				points.add(point);

			// The very first touch becomes the anchor that later closes the outline.
			if (!bfirstpoint)
			{
				mfirstpoint = point;
				bfirstpoint = true;
			}
		}

		invalidate();
		// Lifting the finger also closes the outline when more than 12 points were traced and the
		// last point is not near the first.
		if (event.getAction() == MotionEvent.ACTION_UP)
		{
			mlastpoint = point;
			if (flgPathDraw)
			{
				if (points.size() > 12)
				{
					if (!comparepoint(mfirstpoint, mlastpoint))
					{
						flgPathDraw = false;
						points.add(mfirstpoint);
						showcrop();
					}
				}
			}
		}

		return true;
	}

	/**
	 * True only when first lies strictly within 3 px of current on both axes (a gap of 2 at most)
	 * and at least 10 points exist, so a short stroke near its start does not close the outline.
	 */
	private boolean comparepoint(Point first, Point current)
	{
		int left = current.x - 3;
		int right = current.x + 3;
		int top = current.y - 3;
		int bottom = current.y + 3;
		if ((left < first.x && first.x < right) && (top < first.y && first.y < bottom))
		{
			if (points.size() < 10)
				return false;
			return true;
		}
		return false;
	}

	private void showcrop()
	{
		AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        View view = LayoutInflater.from(mContext).inflate(R.layout.alert_dialog_sticker, null);
        ImageView imageView = view.findViewById(R.id.dialog_imageview);
		try
		{
			// make throws when the outline encloses no area, which lands in the catch below and
			// resets tracing.
			final Bitmap sticker =  CreateSticker.make(mContext, fragmentSended, bitmap);
			imageView.setImageBitmap(sticker);
			builder.setView(view);
			builder.setTitle("Deseja cortar desse jeito?");
			builder.setCancelable(false);
			builder.setNegativeButton("Refazer", new DialogInterface.OnClickListener()
			{
				@Override
				public void onClick(DialogInterface dialogInterface, int i)
				{
					reset();
				}
			});
			builder.setPositiveButton("Cortar", new DialogInterface.OnClickListener()
			{
				@Override
				public void onClick(DialogInterface dialog, int i)
				{
					// The cut-out is first saved over the photo path, and this edit question
					// appears only after that save completes.
					AlertDialog.Builder builder1 = new AlertDialog.Builder(getContext());
					builder1.setTitle("Deseja editar a figurinha?").setMessage("Você pode acrescentar textos, emojis, figurinhas e desenhos!")
					.setNegativeButton("Não", new DialogInterface.OnClickListener()
					{
						@Override
						public void onClick(DialogInterface dialog, int i)
						{
							// Without editing, the sticker is resized by adjustSize and saved
							// again to the same path, then added via saveSticker, which closes the
							// activity.
							Bitmap adjustedSticker = ManageBitmap.adjustSize(sticker);
							SaveBitmapTask saveBitmapTask = new SaveBitmapTask(new OnTaskCompleted()
							{
								@Override
								public void onTaskCompleted()
								{
									reset();
									CreateSticker.saveSticker(mContext, foto, true, idPackSended);
								}
							}, mContext, adjustedSticker, foto, true);
							saveBitmapTask.execute();
						}
					}).setPositiveButton("Sim", new DialogInterface.OnClickListener()
					{
						@Override
						public void onClick(DialogInterface dialog, int i)
						{
							// The editor receives the saved file path and the target pack id as
							// extras.
							Intent intent = new Intent(getContext(), PhotoEditorActivity.class);
		        			intent.putExtra("selectedImagePath", foto);
		        			intent.putExtra("idPack", idPackSended);
		        			getContext().startActivity(intent);
						}
					});
					final AlertDialog alerta = builder1.create();
					
					SaveBitmapTask saveBitmapTask = new SaveBitmapTask(new OnTaskCompleted()
					{
						@Override
						public void onTaskCompleted()
						{
							alerta.show();
						}
					}, getContext(), sticker, foto, false);
					saveBitmapTask.execute();
				}
			});
			builder.show();
		}
		catch (Exception e)
		{
			Toast.makeText(mContext, "Área muito pequena, tente novamente!", Toast.LENGTH_SHORT).show();
			reset();
		}
	}

	private void reset()
	{
		flgPathDraw = true;
		points.clear();
		mfirstpoint = null;
		bfirstpoint = false;
		mlastpoint = null;
	}

	/**
	 * Returns the smallest sub-bitmap holding every pixel with nonzero alpha; e.g. visible pixels
	 * only at x 3..7 and y 2..4 give a 5 by 3 bitmap taken at (3,2).
	 */
	public static Bitmap cropAlpha(Bitmap b){
        int minx = b.getWidth();
        int miny = b.getHeight();
        int maxx = -1;
        int maxy = -1;
        for( int y = 0; y < b.getHeight(); y++ ) {
            for (int x = 0; x < b.getWidth(); x++) {
                // Alpha is the top byte of the ARGB pixel int.
                int alpha = (b.getPixel(x, y) >> 24) & 255;
                if (alpha > 0) {   // pixel is not transparent
                    if (x < minx)
                        minx = x;
                    if (x > maxx)
                        maxx = x;
                    if (y < miny)
                        miny = y;
                    if (y > maxy)
                        maxy = y;
                }
            }
        }
        if ((maxx < minx) || (maxy < miny))
            return null; // Bitmap is entirely transparent

        // crop bitmap to non-transparent area and return:
        return Bitmap.createBitmap(b, minx, miny, (maxx - minx) + 1, (maxy - miny) + 1);
    }
}
