/*
 * Lets the user pick a colour theme from a grid and stores it in default SharedPreferences as
 * temaID, with staticTema recording whether a fixed theme was chosen. The app bar and the allTemas
 * block are painted from the stored theme on entry. Both are repainted at once when a theme is
 * tapped in the TemaAdapter grid. all turns staticTema off without touching temaID.
 */
package dalrazo.com.br.packdememes.activity;

import android.app.Activity;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.preference.PreferenceManager;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.appbar.AppBarLayout;

import dalrazo.com.br.packdememes.R;
import dalrazo.com.br.packdememes.adapter.TemaAdapter;
import dalrazo.com.br.packdememes.classe.Temas;
import dalrazo.com.br.packdememes.interfaces.OpenClickListener;

public class TemaActivity extends AppCompatActivity {
    SharedPreferences preferences;
    AppBarLayout appBarLayout;
    Toolbar toolbar;
    RecyclerView recyclerView;
    Activity activity;
    LinearLayout allTemas;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tema);
        activity = this;
        preferences = PreferenceManager.getDefaultSharedPreferences(this);
        appBarLayout = findViewById(R.id.appbar);
        toolbar = findViewById(R.id.toolbar);
        recyclerView = findViewById(R.id.rv);
        allTemas = findViewById(R.id.allTemas);

        int temaID = preferences.getInt("temaID", 1);

        Drawable gradiente = Temas.getGradiente(temaID);
        appBarLayout.setBackground(gradiente);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle("Escolha um tema:");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // Two columns in portrait and four otherwise; the count is chosen once per onCreate, which
        // runs again when the activity is recreated after rotation.
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            recyclerView.setLayoutManager(new GridLayoutManager(this, 2));
        }else{
            recyclerView.setLayoutManager(new GridLayoutManager(this, 4));
        }
        TemaAdapter adapter = new TemaAdapter(new OpenClickListener() {
            @Override
            public void onBtnClick(int id, String nome) {
                appBarLayout.setBackground(Temas.getGradiente(id));
                SharedPreferences.Editor editorTemaID = preferences.edit();
                editorTemaID.putBoolean("staticTema", true);
                editorTemaID.putInt("temaID", id);
                editorTemaID.apply();
                // This rebuilds the same left-to-right gradient used for the first paint below,
                // now from the new id. A 100 px radius fully rounds the ends of any view up to 200
                // px tall.
                GradientDrawable gd = new GradientDrawable();
                gd.setColors(new int[]{Color.parseColor(Temas.getLighterColor(id)), Color.parseColor(Temas.getDarkerColor(id))});
                gd.setGradientType(GradientDrawable.LINEAR_GRADIENT);
                gd.setOrientation(GradientDrawable.Orientation.LEFT_RIGHT);
                gd.setCornerRadius(100f);
                allTemas.setBackground(gd);
                Toast.makeText(activity, "Tema alterado",Toast.LENGTH_SHORT).show();
            }
        });
        // The first paint uses the temaID read at start, so 1 when none was saved.
        // Color.parseColor throws IllegalArgumentException on text it cannot parse, so Temas must
        // return valid colour strings for the id.
        String colorDark = Temas.getDarkerColor(temaID);
        String lighterColor = Temas.getLighterColor(temaID);
        GradientDrawable gd = new GradientDrawable();
        gd.setColors(new int[]{Color.parseColor(lighterColor), Color.parseColor(colorDark)});
        gd.setGradientType(GradientDrawable.LINEAR_GRADIENT);
        gd.setOrientation(GradientDrawable.Orientation.LEFT_RIGHT);
        gd.setCornerRadius(100f);
        allTemas.setBackground(gd);
        recyclerView.setAdapter(adapter);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            super.onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Takes a View so it can serve as a click handler. It only clears staticTema; temaID keeps the
     * last picked theme and nothing on screen is repainted.
     */
    public void all(View view) {
        SharedPreferences.Editor editorTemaID = preferences.edit();
        editorTemaID.putBoolean("staticTema", false);
        editorTemaID.apply();
        Toast.makeText(activity, "Tema alterado",Toast.LENGTH_SHORT).show();
    }
}
