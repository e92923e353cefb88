/*
 * Checks storage permission and, when it is missing, shows a toast and requests read and write
 * storage access from either an Activity or a Fragment, always with the same request code.
 */
package dalrazo.com.br.packdememes.classe;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.fragment.app.Fragment;

public class Permissoes {
    /**
     * Callers compare this code, exposed through getRequestExternalStorage, with the one received
     * in onRequestPermissionsResult.
     */
    private static final int REQUEST_EXTERNAL_STORAGE = 1;
    private static String[] PERMISSIONS_STORAGE = {
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE
    };

    public static int getRequestExternalStorage(){
        return REQUEST_EXTERNAL_STORAGE;
    }

    /**
     * Only WRITE_EXTERNAL_STORAGE is checked, but both permissions are requested. It returns false
     * at once, because the user's answer arrives later in the activity's
     * onRequestPermissionsResult.
     */
    public static boolean verificarPermissaoArmazenamento(Activity activity){

        int permission = ActivityCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE);

        if (permission != PackageManager.PERMISSION_GRANTED) {
            // Não tem permissões de armazenamento, necessário pedir ao usuário
            Toast.makeText(activity, "Precisamos ter acesso ao seu armazenamento para fazer essa operação.", Toast.LENGTH_LONG).show();

            ActivityCompat.requestPermissions(activity, PERMISSIONS_STORAGE, REQUEST_EXTERNAL_STORAGE);

            return false;
        }

        // Possui permissão para acessar o armazenamento
        return true;

    }

    // Pede pelo fragmento, para que a resposta chegue ao onRequestPermissionsResult dele
    public static boolean verificarPermissaoArmazenamento(Fragment fragment){
        // requireContext throws IllegalStateException when the fragment is not attached.
        boolean permitido = ActivityCompat.checkSelfPermission(fragment.requireContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;

        if (!permitido) {
            Toast.makeText(fragment.requireContext(), "Precisamos ter acesso ao seu armazenamento para fazer essa operação.", Toast.LENGTH_LONG).show();

            fragment.requestPermissions(PERMISSIONS_STORAGE, REQUEST_EXTERNAL_STORAGE);
        }

        // True only if the permission was already granted before this call; a request started here
        // does not change the result.
        return permitido;
    }
}
