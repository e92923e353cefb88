/*
 * Walks the app screen by screen. Each round gives background work three seconds, prints the
 * visible texts and saves a PNG of the current activity, then builds whatever activity that screen
 * started and repeats. The walk stops at the first screen that starts nothing, or that starts an
 * intent without an explicit component.
 */
package dalrazo.com.br.packdememes;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.preference.PreferenceManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

import dalrazo.com.br.packdememes.activity.MainActivity;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start command (README): launches MainActivity as the launcher does, follows the screens it opens
 * (the intro on a first run: -DprimeiroUso=true), prints each screen's texts and writes its picture to
 * target/screens/. Not a test: surefire runs it only when named with -Dtest=IniciarApp.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class IniciarApp {

    @Test
    public void inicia() throws Exception {
        Apoio.reset();
        // Boolean.getBoolean reads a system property and treats a missing one as false. So unless
        // the first-run property is set, tipo is stored as "1" before MainActivity is built.
        if (!Boolean.getBoolean("primeiroUso")) {
            PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                    .putString("tipo", "1").commit();
        }
        Activity activity = Robolectric.buildActivity(MainActivity.class,
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)).setup().get();
        Intent proxima;
        int n = 0;
        while (true) {
            // Three seconds of looper time per screen lets AsyncTask results and delayed posts
            // arrive before the screen is captured.
            Apoio.roda(3000);
            mostra(activity, ++n);
            proxima = shadowOf(activity).getNextStartedActivity();
            // An implicit intent, such as a share or browser intent, has no component; it ends the
            // walk instead of reaching Class.forName with a null.
            if (proxima == null || proxima.getComponent() == null) {
                break;
            }
            activity = (Activity) Robolectric.buildActivity(
                    Class.forName(proxima.getComponent().getClassName()).asSubclass(Activity.class), proxima).setup().get();
        }
    }

    private static void mostra(Activity activity, int n) throws Exception {
        View raiz = activity.getWindow().getDecorView();
        System.out.println("== " + activity.getClass().getSimpleName() + " (" + activity.getTitle() + ")");
        textos(raiz);
        // The decor view can still be 0 by 0 here. Math.max keeps the bitmap at least 1x1, because
        // createBitmap rejects zero sizes.
        Bitmap imagem = Bitmap.createBitmap(Math.max(1, raiz.getWidth()), Math.max(1, raiz.getHeight()), Bitmap.Config.ARGB_8888);
        raiz.draw(new Canvas(imagem));
        File pasta = new File("target/screens");
        pasta.mkdirs();
        // The running counter keeps the files in visit order, and two visits to the same activity
        // do not overwrite each other.
        File arquivo = new File(pasta, n + "-" + activity.getClass().getSimpleName() + ".png");
        try (FileOutputStream saida = new FileOutputStream(arquivo)) {
            imagem.compress(Bitmap.CompressFormat.PNG, 100, saida);
        }
        System.out.println("   -> " + arquivo);
    }

    private static void textos(View view) {
        // A hidden view skips its whole subtree, so only what is actually on screen gets printed.
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("   " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                textos(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
