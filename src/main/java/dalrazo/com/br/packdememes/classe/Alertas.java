/*
 * Shows a "no internet" alert whose only button, OK, has no listener and so just dismisses it.
 */
package dalrazo.com.br.packdememes.classe;

import android.app.AlertDialog;
import android.content.Context;

public class Alertas {

    public static void semInternet(Context context){
        AlertDialog.Builder alert = new AlertDialog.Builder(context);
        alert.setTitle("Sem Internet!")
                .setMessage("Tente novamente quando a internet voltar!")
                .setPositiveButton("OK", null);

        AlertDialog alertDialog = alert.create();
        alertDialog.show();
    }
}
