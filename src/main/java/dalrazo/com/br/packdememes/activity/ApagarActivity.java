/*
 * Lists meme packs and deletes the one the user confirms. onCreate loads the layout and the
 * default shared preferences, finds the app bar, and paints it with the gradient for the saved
 * temaID. onResume then installs the toolbar and builds a fresh adapter from PacksDAO.list(). A
 * button click in the adapter passes the pack id and tipo to a confirmation dialog. Confirming
 * deletes the pack, sets restartLayout to 1 and reruns onResume to rebuild the list.
 */
package dalrazo.com.br.packdememes.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.MenuItem;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.preference.PreferenceManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.appbar.AppBarLayout;

import dalrazo.com.br.packdememes.R;
import dalrazo.com.br.packdememes.adapter.ApagarAdapter;
import dalrazo.com.br.packdememes.classe.Temas;
import dalrazo.com.br.packdememes.data.PacksDAO;
import dalrazo.com.br.packdememes.interfaces.BtnClickListener;

public class ApagarActivity extends AppCompatActivity {
    Toolbar toolbar;
    /**
     * Opened in onCreate. The delete callback writes restartLayout through it, so it must be set
     * before any click reaches that callback.
     */
    android.content.SharedPreferences preferences;

    AppBarLayout appBarLayout;

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, including the direct call after a delete, and relies on toolbar
        // having been found in onCreate.
        setSupportActionBar(toolbar);

        getSupportActionBar().setTitle("Selecione os Packs que deseja apagar");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        RecyclerView rv = (RecyclerView) findViewById(R.id.rv);
        rv.setLayoutManager(new LinearLayoutManager(this));

        final PacksDAO packsDAO = PacksDAO.getInstance(this);
        final Activity activity = this;
        // A new adapter is built from the DAO's current list each time, which is how a deletion
        // becomes visible when onResume is called again.
        rv.setAdapter(new ApagarAdapter(packsDAO.list(), new BtnClickListener() {
            @Override
            public void onBtnClick(final int id, final String tipo) {
                AlertDialog.Builder alert = new AlertDialog.Builder(activity);
                alert.setTitle("Tem certeza que deseja apagar esse Pack de Memes?");
                alert.setMessage("Ao apagar esse pack, você irá perder todos os memes, e inclusive não ira poder utilizá-lo no teclado de memes. Deseja apagar mesmo assim?");
                // A null listener on the negative button just closes the dialog with nothing
                // deleted.
                alert.setNegativeButton("Não", null);
                alert.setPositiveButton("Sim", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        packsDAO.delete(id, tipo, activity);
                        android.content.SharedPreferences.Editor editor = preferences.edit();
                        editor.putInt("restartLayout", 1);
                        editor.apply();
                        // Calling onResume directly re-queries the packs and replaces the adapter,
                        // so the deleted pack disappears from the list.
                        onResume();
                    }
                });
                AlertDialog d = alert.create();
                d.show();
            }
        }));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_apagar);
        preferences = PreferenceManager.getDefaultSharedPreferences(ApagarActivity.this);
        appBarLayout = (AppBarLayout) findViewById(R.id.appbar);
        toolbar = (Toolbar) findViewById(R.id.toolbar);

        // Define Gradiente escolhido como
        // Drawable e define Background da Appbar
        int selectedTema = preferences.getInt("temaID", 1);
        // When no theme was ever saved, getInt returns the default 1, so the bar gets that theme's
        // gradient.
        Drawable gradiente = Temas.getGradiente(selectedTema);
        appBarLayout.setBackground(gradiente);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up arrow acts as back, and the call still falls through to return the superclass
        // result.
        if (item.getItemId() == android.R.id.home)
            super.onBackPressed();
        return super.onOptionsItemSelected(item);
    }
}
