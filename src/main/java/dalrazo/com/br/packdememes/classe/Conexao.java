/*
 * Reports whether the device currently has an active network of a known transport type.
 */
package dalrazo.com.br.packdememes.classe;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.os.Build;

public class Conexao {

    /**
     * On API 29 and up it returns true when the active network has a cellular, Wi-Fi or Ethernet
     * transport; older versions require the active NetworkInfo to be available and connected. It
     * returns false when there is no ConnectivityManager or no active network.
     */
    public static boolean verificaConexao(Context context) {
        boolean conectado = false;

        ConnectivityManager conectivtyManager = (ConnectivityManager) context.getApplicationContext()
                .getSystemService(Context.CONNECTIVITY_SERVICE);

        if (conectivtyManager != null) {
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                NetworkCapabilities capabilities = conectivtyManager.getNetworkCapabilities(conectivtyManager.getActiveNetwork());

                if(capabilities != null) {
                    if (capabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR) || capabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI) ||
                            capabilities.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET))
                        conectado = true;
                }
            }
            else{
                if(conectivtyManager.getActiveNetworkInfo() != null && conectivtyManager.getActiveNetworkInfo().isAvailable() && conectivtyManager.getActiveNetworkInfo().isConnected()){
                    conectado = true;
                }
            }
        }
        return conectado;
    }
}
