/*
 * Asks for a name and creates a sticker pack with a random id, optionally putting one sticker file
 * into it and opening the pack screen. When 10 or more packs exist it only shows a limit message.
 * Every button that ends the flow calls onBackPressed on mContext when closeActivity is true. A
 * successful creation also sets restartLayout to 1 in default SharedPreferences.
 */
package dalrazo.com.br.packdememes.layout;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.InputFilter;
import android.widget.EditText;
import android.widget.Toast;

import androidx.preference.PreferenceManager;

import java.util.Random;

import dalrazo.com.br.packdememes.activity.PackFigurinhasActivity;
import dalrazo.com.br.packdememes.classe.Figurinha;
import dalrazo.com.br.packdememes.classe.PackFigurinhas;
import dalrazo.com.br.packdememes.data.FigurinhasDAO;
import dalrazo.com.br.packdememes.data.PackFigurinhasDAO;

public class CreateStickerPack
{
	/**
	 * fileName must not be null, and an empty string creates the pack with no sticker;
	 * closeActivity is boxed and unboxed in the handlers, so it must not be null either.
	 */
	public static void create(Activity mContext, boolean openActivity, String fileName, Boolean closeActivity)
	{
		PackFigurinhasDAO packFigurinhasDAO = PackFigurinhasDAO.getInstance(mContext);
		FigurinhasDAO figurinhasDAO = FigurinhasDAO.getInstance(mContext);
		SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(mContext);
		AlertDialog.Builder builder1 = new AlertDialog.Builder(mContext);
		
		if(packFigurinhasDAO.getQuantidade() < 10)
		{
			builder1.setTitle("Criar Pack de Figurinhas").setMessage("Digite o nome do Pack:");
			final EditText nomeEditText = new EditText(mContext);
			InputFilter[] filterArray = new InputFilter[1];
			// Typed pack names are capped at 128 characters.
			filterArray[0] = new InputFilter.LengthFilter(128);
			nomeEditText.setFilters(filterArray);
			builder1.setView(nomeEditText).setNegativeButton("Cancelar", new DialogInterface.OnClickListener()
			{
				@Override
				public void onClick(DialogInterface dialogInterface, int i)
				{
					if(closeActivity)
						mContext.onBackPressed();
				}
			}).setPositiveButton("Criar", new DialogInterface.OnClickListener()
			{
				@Override
				public void onClick(DialogInterface dialogInterface, int i)
				{
					// The name is trimmed; a blank name only shows a toast, and the dialog still
					// closes because a positive button dismisses it.
					if(!nomeEditText.getText().toString().trim().equals(""))
					{
						Random rand = new Random();
						// The pack id is drawn at random from 0 to 999999.
						int idPackFigurinhas = rand.nextInt(1000000);
						
						String nomePackFigurinhas = nomeEditText.getText().toString().trim();
						PackFigurinhas packFigurinhas = new PackFigurinhas(idPackFigurinhas, nomePackFigurinhas, -1, "");
						packFigurinhasDAO.save(packFigurinhas);
						
						if(!fileName.isEmpty())
						{
							// The sticker gets the current maximum sticker id plus one and is
							// stored under the new pack's id.
							Figurinha figurinha = new Figurinha(idPackFigurinhas, (figurinhasDAO.getMaxID()+1), fileName);
							figurinhasDAO.save(figurinha);
							Toast.makeText(mContext, "Figurinha adicionada!", Toast.LENGTH_SHORT).show();
						}
						
						SharedPreferences.Editor editor = sharedPreferences.edit();
						editor.putInt("restartLayout", 1);
						editor.apply();

						if(openActivity)
						{
							// The new pack's id and trimmed name reach PackFigurinhasActivity as
							// the extras "id" and "nome".
							Intent intent1 = new Intent(mContext, PackFigurinhasActivity.class);
							Bundle bundle1 = new Bundle();
							bundle1.putInt("id", idPackFigurinhas);
							bundle1.putString("nome", nomePackFigurinhas);
							intent1.putExtras(bundle1);
							mContext.startActivity(intent1);
						}
						if(closeActivity)
							mContext.onBackPressed();
					}
					else
						Toast.makeText(mContext, "Digite o nome do pack!", Toast.LENGTH_SHORT).show();
				}
			});
		}
		else
			builder1.setTitle("Limite atingido!").setMessage("O WhatsApp permite a criação de apenas 10 packs de figurinhas.\nTente ocupar algum pack de figurinhas que não esteja cheio, apague alguma figurinha de algum pack ou apague algum pack para criar um novo!")
			.setNeutralButton("OK", new DialogInterface.OnClickListener()
			{
				@Override
				public void onClick(DialogInterface dialogInterface, int i)
				{
					if(closeActivity)
						mContext.onBackPressed();
				}
			});

		
		AlertDialog alert1 = builder1.create();
		alert1.show();
	}
}
