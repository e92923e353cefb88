/*
 * Shows a static help screen about switching keyboards. The app bar gets the gradient for the
 * saved theme (default 1), the toolbar gets a fixed title and an up arrow, and pressing that arrow
 * acts as Back. The layout supplies all of the help content.
 */
package dalrazo.com.br.packdememes.activity;

import android.os.Bundle;
import android.view.MenuItem;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.preference.PreferenceManager;

import com.google.android.material.appbar.AppBarLayout;

import dalrazo.com.br.packdememes.R;
import dalrazo.com.br.packdememes.classe.Temas;

//ajuda "como alternar entre teclados" para versões sem a caixa de diálogo com layout
public class CompatibilidadeActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_compatibilidade);

        AppBarLayout appBarLayout = findViewById(R.id.appbar);
        appBarLayout.setBackground(Temas.getGradiente(PreferenceManager.getDefaultSharedPreferences(this).getInt("temaID", 1)));
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle("Como alternar entre teclados");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar's up arrow behaves like the system Back key; the superclass still receives
        // every item and its result is returned.
        if (item.getItemId() == android.R.id.home) {
            super.onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }
}
