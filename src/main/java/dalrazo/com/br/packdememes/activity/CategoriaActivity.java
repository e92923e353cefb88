/*
 * Shows the items of one category in a vertical list. It tints the app bar and the progress
 * spinner from the saved "temaID" preference and takes the toolbar title and the category id from
 * the launching Intent. With a connection it hands the list, the progress and offline views and
 * the id to a CategoriaTask. Without one it hides the progress view, shows the offline view and
 * gives the list a SemInternetAdapter. The toolbar's up arrow acts as Back.
 */
package dalrazo.com.br.packdememes.activity;

import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.preference.PreferenceManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.appbar.AppBarLayout;

import dalrazo.com.br.packdememes.R;
import dalrazo.com.br.packdememes.adapter.SemInternetAdapter;
import dalrazo.com.br.packdememes.classe.Conexao;
import dalrazo.com.br.packdememes.classe.Temas;
import dalrazo.com.br.packdememes.task.CategoriaTask;

public class CategoriaActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_categoria);

        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);
        // Theme 1 is used when no theme has been saved yet.
        int temaID = preferences.getInt("temaID", 1);

        AppBarLayout appBarLayout = findViewById(R.id.appbar);
        appBarLayout.setBackground(Temas.getGradiente(temaID));
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // The launching Intent must carry extras with "id" and "titulo"; getExtras gives null
        // without them, and the next line would then throw.
        Bundle bundle = getIntent().getExtras();
        int id = bundle.getInt("id");
        getSupportActionBar().setTitle(bundle.getString("titulo"));

        RecyclerView rv = findViewById(R.id.rv);
        RelativeLayout progress = findViewById(R.id.progress);
        LinearLayout online = findViewById(R.id.online);
        ProgressBar progressBar = findViewById(R.id.progressBar);
        // MULTIPLY tints the indeterminate spinner drawable with the theme's darker color, which
        // Color.parseColor reads from the string Temas returns.
        progressBar.getIndeterminateDrawable().setColorFilter(Color.parseColor(Temas.getDarkerColor(temaID)), PorterDuff.Mode.MULTIPLY);

        // The layout manager is set before either branch below attaches an adapter, so the list
        // can lay out whatever arrives.
        rv.setLayoutManager(new LinearLayoutManager(this));

        if (Conexao.verificaConexao(this)) {
            new CategoriaTask(this, rv, progress, online, id).execute();
        } else {
            progress.setVisibility(View.GONE);
            online.setVisibility(View.VISIBLE);
            rv.setAdapter(new SemInternetAdapter(this));
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up arrow is handled as a back press, and super is still called so its result is
        // returned for every item.
        if (item.getItemId() == android.R.id.home) {
            super.onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }
}
