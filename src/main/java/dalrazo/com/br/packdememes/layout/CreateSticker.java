/*
 * Turns the outline traced on CropSticker into a cut-out bitmap and files the saved image into a
 * sticker pack. make reads the shared CropSticker.points and fills that outline on a screen-sized
 * canvas. It then paints the photo through the filled shape at the same offset CropSticker.onDraw
 * uses and crops to the outline's bounding box. saveSticker and callDialog store the file as a
 * Figurinha, either in a given pack, in one the user picks, or through CreateStickerPack when no
 * pack exists, and update counters in default SharedPreferences.
 */
package dalrazo.com.br.packdememes.layout;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.util.DisplayMetrics;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.preference.PreferenceManager;

import java.io.File;
import java.util.List;

import dalrazo.com.br.packdememes.classe.Figurinha;
import dalrazo.com.br.packdememes.classe.PackFigurinhas;
import dalrazo.com.br.packdememes.data.FigurinhasDAO;
import dalrazo.com.br.packdememes.data.PackFigurinhasDAO;
import dalrazo.com.br.packdememes.wpp.WhitelistCheck;

public class CreateSticker
{
	public static Bitmap make(Activity mContext, Fragment fragment, Bitmap bitmap)
    {
    	// If the display lookup throws, the metrics stay zero and the createBitmap call below
    	// fails with an exception instead of giving a canvas.
    	DisplayMetrics itemmetrics = new DisplayMetrics();

		try
		{
			mContext.getWindowManager().getDefaultDisplay().getMetrics(itemmetrics);

		}
		catch (Exception e){}

		int intscreenwidth = itemmetrics.widthPixels;
		int intscreenheight = itemmetrics.heightPixels;
		float FLTMINX = 0.0f, FLTMAXX = 0.0f, FLTMINY = 0.0f, FLTMAXY = 0.0f;

		// The canvas covers the whole screen because the traced points are in view coordinates,
		// not bitmap coordinates.
		Bitmap create_bitmap = Bitmap.createBitmap(intscreenwidth, intscreenheight, bitmap.getConfig());
		Canvas canvas = new Canvas(create_bitmap);
		Paint paint = new Paint();
		paint.setAntiAlias(true);

		Path path = new Path();
		// One pass builds the outline and tracks min and max x and y for the final crop; e.g.
		// points (10,20), (50,5), (30,60) give x 10..50 and y 5..60.
		for (int i = 0; i < CropSticker.points.size(); i++)
		{
			if (i == 0)
			{
				FLTMAXX = CropSticker.points.get(i).x;
				FLTMINX = CropSticker.points.get(i).x;
				FLTMAXY = CropSticker.points.get(i).y;
				FLTMINY = CropSticker.points.get(i).y;
				// The first point starts the path here and, through the lineTo below, also adds a
				// zero-length segment to itself.
				path.moveTo(CropSticker.points.get(i).x, CropSticker.points.get(i).y);
			}
			else
			{
				if (FLTMAXX < CropSticker.points.get(i).x)
					FLTMAXX = CropSticker.points.get(i).x;

				if (FLTMINX > CropSticker.points.get(i).x)
					FLTMINX = CropSticker.points.get(i).x;

				if (FLTMAXY < CropSticker.points.get(i).y)
					FLTMAXY = CropSticker.points.get(i).y;

				if (FLTMINY > CropSticker.points.get(i).y)
					FLTMINY = CropSticker.points.get(i).y;
			}

			path.lineTo(CropSticker.points.get(i).x, CropSticker.points.get(i).y);
		}

		// The paint is still in its default fill style, so the outline is drawn as an opaque
		// filled shape; SRC_IN then keeps photo pixels only inside that shape.
		canvas.drawPath(path, paint);
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		// This is the window height outside the fragment's view; with a 1200 px decor view and a
		// 1000 px fragment view it is 200.
		int middle_menu_height_consideration = mContext.getWindow().getDecorView().getHeight() - fragment.getView().getHeight();

		// These offsets copy CropSticker.onDraw so the photo lands where the user saw it while
		// tracing; e.g. fragment height 1000, consideration 200 and bitmap height 400 give
		// windowtop (800/2) - 200 = 200.
		if (bitmap.getWidth() > bitmap.getHeight()){
			int windowtop = ((fragment.getView().getHeight() - middle_menu_height_consideration) / 2) - (bitmap.getHeight() / 2);
			canvas.drawBitmap(bitmap, 0, windowtop, paint);
		}else if (bitmap.getWidth() < bitmap.getHeight()){
			int windowleft = ((fragment.getView().getWidth() / 2 - (bitmap.getWidth() / 2)));
			canvas.drawBitmap(bitmap, windowleft, 0, paint);
		}else{
			int windowtop = ((fragment.getView().getHeight() - middle_menu_height_consideration) / 2) - (bitmap.getHeight() / 2);
			int windowleft = ((fragment.getView().getWidth() / 2 - (bitmap.getWidth() / 2)));
			canvas.drawBitmap(bitmap, windowleft, windowtop, paint);
		}

		// Continuing the example, the crop starts at (10,5) and is 40 by 55; a flat outline gives
		// a zero width or height, createBitmap throws, and CropSticker.showcrop catches it.
		int width = (int) (FLTMAXX - FLTMINX);
		int height = (int) (FLTMAXY - FLTMINY);

		return Bitmap.createBitmap(create_bitmap, (int) FLTMINX, (int) FLTMINY, width, height);
    }
	
	/**
	 * An idPack of -1 means no pack was chosen yet, and any other value is used as an existing
	 * pack id; closeActivity makes each finishing branch call onBackPressed on mContext.
	 */
	public static void saveSticker(Activity mContext, String fileName, boolean closeActivity, int idPack)
	{
		PackFigurinhasDAO packFigurinhasDAO = PackFigurinhasDAO.getInstance(mContext);
		FigurinhasDAO figurinhasDAO = FigurinhasDAO.getInstance(mContext);

		if (idPack != -1) //ADICIONA RAPIDO
		{
			// New sticker ids are the current maximum id plus one.
			figurinhasDAO.save(new Figurinha(idPack, (figurinhasDAO.getMaxID()+1), fileName));
			// qtdSalvosFigurinhas goes up by one on every save, and reloadFigurinhas is set to 1
			// only when WhitelistCheck reports the pack as whitelisted.
			boolean whitelisted = WhitelistCheck.isWhitelisted(mContext, String.valueOf(idPack));
			SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(mContext);
			int qtd = sharedPreferences.getInt("qtdSalvosFigurinhas", 0);
        	SharedPreferences.Editor editor = sharedPreferences.edit();
	        editor.putInt("qtdSalvosFigurinhas", qtd+1);
	        if (whitelisted)
				editor.putInt("reloadFigurinhas", 1);
	        editor.apply();

			Toast.makeText(mContext, "Figurinha adicionada!", Toast.LENGTH_SHORT).show();
			if(closeActivity)
				mContext.onBackPressed();
		}
		else if(packFigurinhasDAO.getQuantidade() == 0) //NO PACK
		{
			AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
			builder.setTitle("Você não possui um pack de figurinhas!");
			builder.setMessage("Deseja criar um pack de figurinhas para salvar esta figurinha?");
			builder.setNegativeButton("Não", new DialogInterface.OnClickListener()
			{
				@Override
				public void onClick(DialogInterface dialogInterface, int i)
				{
					// Declining to create a pack deletes the image file, since it has nowhere to
					// be stored.
					new File(fileName).delete();
					if(closeActivity)
						mContext.onBackPressed();
				}
			});
			builder.setPositiveButton("Sim", new DialogInterface.OnClickListener()
			{
				@Override
				public void onClick(DialogInterface dialogInterface, int i)
				{
					CreateStickerPack.create(mContext, false, fileName, closeActivity);
				}
			});
			builder.setCancelable(false);
			builder.show();
		}
		else //ESCOLHENDO O PACK
		{
			List<PackFigurinhas> list = packFigurinhasDAO.getPacks();
			// Both arrays are sized from getQuantidade and filled in the order getPacks returns,
			// so a dialog item index maps to the pack id at the same index; the count and the list
			// length must agree.
			int[] idPacksFigurinhas = new int[packFigurinhasDAO.getQuantidade()];
			String[] nomesPacksFigurinhas = new String[packFigurinhasDAO.getQuantidade()];
			int x = 0;

			for(PackFigurinhas pack : list)
			{
				idPacksFigurinhas[x] = pack.getId();
				nomesPacksFigurinhas[x] = pack.getNome();
				x++;
			}
			callDialog(mContext, figurinhasDAO, idPacksFigurinhas, nomesPacksFigurinhas, fileName, closeActivity);
		}
	}
	
	/**
	 * Shows the chooser of existing packs; picking a full pack shows an error whose OK reopens
	 * this same chooser.
	 */
	private static void callDialog(final Activity mContext, final FigurinhasDAO figurinhasDAO, final int[] idPacksFigurinhas, final String[] nomesPacksFigurinhas, final String fileName, final boolean closeActivity)
	{
		AlertDialog.Builder builder1 = new AlertDialog.Builder(mContext);
		builder1.setTitle("Selecione um Pack:").setItems(nomesPacksFigurinhas, new DialogInterface.OnClickListener()
		{
			@Override
			public void onClick(DialogInterface dialog, int which)
			{
				dialog.dismiss();
				// Packs take at most 30 stickers; a pack already holding 30 or more gets the error
				// dialog instead of the save.
				if(figurinhasDAO.getQuantidade(idPacksFigurinhas[which]) < 30)
				{
					Figurinha figurinha = new Figurinha(idPacksFigurinhas[which], (figurinhasDAO.getMaxID()+1), fileName);
					figurinhasDAO.save(figurinha);
					boolean whitelisted = WhitelistCheck.isWhitelisted(mContext, String.valueOf(idPacksFigurinhas[which]));
					SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(mContext);
					int qtd = sharedPreferences.getInt("qtdSalvosFigurinhas", 0);
		        	SharedPreferences.Editor editor = sharedPreferences.edit();
			        editor.putInt("qtdSalvosFigurinhas", qtd+1);
					if (whitelisted)
						editor.putInt("reloadFigurinhas", 1);
			        editor.apply();
			        
					Toast.makeText(mContext, "Figurinha adicionada!", Toast.LENGTH_SHORT).show();
					if (closeActivity)
						mContext.onBackPressed();
				}
				else
				{
					AlertDialog.Builder errorbuilder = new AlertDialog.Builder(mContext);
					errorbuilder.setTitle("Pack de Figurinhas cheio!");
					errorbuilder.setMessage("O pack que você escolheu já está cheio!\nO WhatsApp define um limite de 30 figurinhas por pack.");
					errorbuilder.setNeutralButton("OK", new DialogInterface.OnClickListener()
					{
						@Override
						public void onClick(DialogInterface dialogInterface, int i)
						{
							callDialog(mContext, figurinhasDAO, idPacksFigurinhas, nomesPacksFigurinhas, fileName, closeActivity);
						}
					});
					errorbuilder.setCancelable(false);
					errorbuilder.show();
				}
			}
		}).setPositiveButton("Criar", new DialogInterface.OnClickListener()
		{
			@Override
			public void onClick(DialogInterface dialogInterface, int i)
			{
				// A pack created from here never opens the pack screen, because openActivity is
				// false, but it still receives this sticker.
				CreateStickerPack.create(mContext, false, fileName, closeActivity);
			}
		}).setNegativeButton("Cancelar", new DialogInterface.OnClickListener()
		{
			@Override
			public void onClick(DialogInterface dialogInterface, int i)
			{
				// Cancelling deletes the image file, as in the no-pack branch of saveSticker.
				new File(fileName).delete();
				if(closeActivity)
					mContext.onBackPressed();
			}
		}).setCancelable(false);
		
		AlertDialog alert1 = builder1.create();
		alert1.show();
	}
}
