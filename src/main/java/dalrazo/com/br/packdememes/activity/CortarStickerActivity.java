/*
 * Hosts a CortarStickerFragment and passes it the image path and pack id from the launching
 * intent. It also themes the app bar from the saved "temaID" preference. The chamaEdit flag links
 * startActivity to onResume: once this activity launches another one, the next resume closes this
 * screen. On finish, the image file on disk is deleted when the FigurinhasDAO lookup for its path
 * returns 0.
 */
package dalrazo.com.br.packdememes.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.MenuItem;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.preference.PreferenceManager;

import com.google.android.material.appbar.AppBarLayout;

import java.io.File;

import dalrazo.com.br.packdememes.R;
import dalrazo.com.br.packdememes.classe.Temas;
import dalrazo.com.br.packdememes.data.FigurinhasDAO;
import dalrazo.com.br.packdememes.fragment.CortarStickerFragment;

public class CortarStickerActivity extends AppCompatActivity {

    /**
     * Set by startActivity and read by onResume; once true it stays true for the life of this
     * instance.
     */
    Boolean chamaEdit = false;

    String foto;

    Toolbar toolbar;
    AppBarLayout appBarLayout;
    SharedPreferences preferences;
    CortarStickerFragment stickerFragment;
    FigurinhasDAO figurinhasDAO;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cortar_sticker);
        // Both extras are expected: getExtras() returns null when the intent carries no bundle,
        // and "selected" is the file path that finish() may delete.
        foto = getIntent().getExtras().getString("selected");
        int idPack = getIntent().getExtras().getInt("idPackSended");
        preferences = PreferenceManager.getDefaultSharedPreferences(this);
        appBarLayout = findViewById(R.id.appbar);
        toolbar = findViewById(R.id.toolbar);
        figurinhasDAO = FigurinhasDAO.getInstance(this);

        stickerFragment = new CortarStickerFragment();
        Bundle bundle = new Bundle();
        bundle.putString("foto", foto);
        bundle.putInt("idPackSended", idPack);
        stickerFragment.setArguments(bundle);

        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();

        // Adding only on a fresh start avoids placing a second fragment over the one the fragment
        // manager restores after recreation.
        if (savedInstanceState == null)
            fragmentTransaction.add(R.id.fragment, stickerFragment, "sticker");
        fragmentTransaction.commit();

        // Theme id 1 is the fallback when no "temaID" has been saved.
        Drawable gradiente = Temas.getGradiente(preferences.getInt("temaID", 1));
        appBarLayout.setBackground(gradiente);

        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle("Desenhe o corte da figurinha:");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    @Override
    protected void onResume() {
        super.onResume();
        Drawable gradiente = Temas.getGradiente(preferences.getInt("temaID", 1));
        appBarLayout.setBackground(gradiente);
        // On the first resume the flag is still false. After returning from a started activity it
        // closes this screen, so the user lands on the screen before it.
        if (chamaEdit) {
            super.onBackPressed();
        }
    }

    @Override
    public void startActivity(Intent intent) {
        chamaEdit = true;
        super.startActivity(intent);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            super.onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }


    @Override
    public void finish() {
        super.finish();
        // super.finish() runs first, and the file removal still happens afterwards in the same
        // call; the boolean result of File.delete is ignored.
        if (figurinhasDAO.searchFigurinha(foto) == 0) {
            File file = new File(foto);
            file.delete();
        }
    }
}
