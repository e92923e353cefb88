/*
 * Returns fixed ad unit identifiers and computes the size of an adaptive banner for the current
 * screen width.
 */
package dalrazo.com.br.packdememes.classe;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;

import com.google.android.gms.ads.AdSize;

public class Ads {

    public static String getBannerCode(){
        return "ca-app-pub-0000000000000000/0000000000";
    }

    public static String getInteristialCode(){
        return "ca-app-pub-0000000000000000/0000000001";
    }

    public static String getRewardedCode(){
        return "ca-app-pub-0000000000000000/0000000002";
    }

    public static String getApplicationID(){

        return "ca-app-pub-0000000000000000~0000000000";
    }

    /**
     * Width in dp is pixel width divided by density, truncated: 1080 px at density 2.75 gives 392.
     * The Google Mobile Ads SDK then returns an anchored adaptive banner size for the current
     * orientation.
     */
    public static AdSize getAdSize(WindowManager windowManager, Context context){

        Display display = windowManager.getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);

        float widthPixels = outMetrics.widthPixels;
        float density = outMetrics.density;

        int adWidth = (int) (widthPixels / density);

        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(context, adWidth);
    }
}
