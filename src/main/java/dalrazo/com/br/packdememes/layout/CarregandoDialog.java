/*
 * Builds and immediately shows a modal loading dialog: an indeterminate spinner beside a black
 * "Carregando ..." label in a padded horizontal row. The user cannot cancel it, so the caller must
 * keep the returned AlertDialog and dismiss it.
 */
package dalrazo.com.br.packdememes.layout;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

public class CarregandoDialog
{
	public static AlertDialog setProgressDialog(Context context)
	{
	    LinearLayout llPadding = new LinearLayout(context);
	    llPadding.setOrientation(LinearLayout.HORIZONTAL);
	    llPadding.setPadding(30, 30, 30, 30);
	    llPadding.setGravity(Gravity.CENTER);
	    LinearLayout.LayoutParams llParam = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
	    llParam.gravity = Gravity.CENTER;
	    llPadding.setLayoutParams(llParam);
	
	    ProgressBar progressBar = new ProgressBar(context);
	    progressBar.setIndeterminate(true);
	    // Right padding of 30 leaves a gap between the spinner and the label.
	    progressBar.setPadding(0, 0, 30, 0);
	    progressBar.setLayoutParams(llParam);
	
	    // The label gets a fresh params object because the previous one is already attached to
	    // both the row and the spinner.
	    llParam = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
	    llParam.gravity = Gravity.CENTER;
	    TextView tvText = new TextView(context);
	    tvText.setText("Carregando ...");
	    tvText.setTextColor(Color.parseColor("#000000"));
	    tvText.setTextSize(20);
	    tvText.setLayoutParams(llParam);
	
	    llPadding.addView(progressBar);
	    llPadding.addView(tvText);
	
	    AlertDialog.Builder builder = new AlertDialog.Builder(context);
	    builder.setCancelable(false);
	    builder.setView(llPadding);
	
	    AlertDialog dialog = builder.create();
	    dialog.show();
	    // getWindow can return null, so the wrap-content sizing is skipped then and the dialog
	    // keeps its default size.
	    if (dialog.getWindow() != null)
	    {
	        WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
	        // Copying the current attributes first means only width and height change; every other
	        // window setting stays as the shown dialog has it.
	        layoutParams.copyFrom(dialog.getWindow().getAttributes());
	        layoutParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
	        layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
	        dialog.getWindow().setAttributes(layoutParams);
	    }
	    
	    return dialog;
	}
}
