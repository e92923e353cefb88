/*
 * Lets the user turn the recent and favourite tabs on or off, choose how many recent memes are
 * shown, and clear the recent list. Settings are stored in default SharedPreferences:
 * "desativarRecentes" and "desativarFavoritos" hold 1 when switched off and 0 when on, and
 * "qtdRecentes" falls back to 30. Every change also writes "restartLayout" = 1, which nothing here
 * reads or resets. Clearing calls RecentesDAO.deleteAll, but only after a confirmation dialog.
 */
package dalrazo.com.br.packdememes.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.NumberPicker;
import android.widget.Switch;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.preference.PreferenceManager;

import com.google.android.material.appbar.AppBarLayout;

import dalrazo.com.br.packdememes.R;
import dalrazo.com.br.packdememes.classe.Temas;
import dalrazo.com.br.packdememes.data.RecentesDAO;

public class FavRecentesActivity extends AppCompatActivity {

    Toolbar toolbar;

    AppBarLayout appBarLayout;

    TextView textRecentes;

    Activity activity;

    SharedPreferences preferences;

    RecentesDAO recentesDAO;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fav_recentes);

        // Shared DAO instance used only by apagarRecentes.
        recentesDAO = RecentesDAO.getInstance(this);

        preferences = PreferenceManager.getDefaultSharedPreferences(this);
        appBarLayout = findViewById(R.id.appbar);
        toolbar = findViewById(R.id.toolbar);

        Drawable gradiente = Temas.getGradiente(preferences.getInt("temaID", 1));
        appBarLayout.setBackground(gradiente);

        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        activity = this;

        Switch switchRecentes = findViewById(R.id.switchRecentes);
        Switch switchFavoritos = findViewById(R.id.switchFavoritos);
        textRecentes = findViewById(R.id.textQtdRecentes);

        // Initial states are set before the listeners are attached, so a stored 1 unchecks the
        // switch without writing preferences again. A stored 0 leaves the switch as the layout
        // defines it.
        if (preferences.getInt("desativarRecentes", 0) == 1) switchRecentes.setChecked(false);
        if (preferences.getInt("desativarFavoritos", 0) == 1) switchFavoritos.setChecked(false);

        // The OK handler in setRecentes rebuilds this same text with the newly chosen value.
        textRecentes.setText("Clique para definir a quantidade de memes que devem ser exibidos na guia de recentes.\nAtualmente a quantidade definida é: " + preferences.getInt("qtdRecentes", 30));

        switchRecentes.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Each toggle writes both keys in a single editor and apply(), which commits to
                // memory at once and to disk asynchronously.
                if (isChecked) {
                    SharedPreferences.Editor editor = preferences.edit();
                    editor.putInt("desativarRecentes", 0);
                    editor.putInt("restartLayout", 1);
                    editor.apply();
                } else {
                    SharedPreferences.Editor editor = preferences.edit();
                    editor.putInt("desativarRecentes", 1);
                    editor.putInt("restartLayout", 1);
                    editor.apply();
                }
            }
        });

        switchFavoritos.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Same pattern as the recents switch, using the favourites key.
                if (isChecked) {
                    SharedPreferences.Editor editor = preferences.edit();
                    editor.putInt("desativarFavoritos", 0);
                    editor.putInt("restartLayout", 1);
                    editor.apply();
                } else {
                    SharedPreferences.Editor editor = preferences.edit();
                    editor.putInt("desativarFavoritos", 1);
                    editor.putInt("restartLayout", 1);
                    editor.apply();
                }
            }
        });

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            super.onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }

    public void setRecentes(View v) {
        // The picker allows 1 to 500 without wrap-around and starts at the stored value, or at 30
        // when none is stored.
        final NumberPicker numberPicker = new NumberPicker(activity);
        numberPicker.setMinValue(1);
        numberPicker.setMaxValue(500);
        numberPicker.setValue(preferences.getInt("qtdRecentes", 30));
        numberPicker.setWrapSelectorWheel(false);

        AlertDialog.Builder dialog = new AlertDialog.Builder(activity);

        dialog.setTitle("Escolha a quantidade de recentes:");
        dialog.setView(numberPicker).setPositiveButton("OK", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                SharedPreferences.Editor editor = preferences.edit();
                // The value is saved only when OK is pressed; dismissing the dialog keeps the
                // previous setting and text.
                editor.putInt("qtdRecentes", numberPicker.getValue());
                editor.putInt("restartLayout", 1);
                editor.apply();
                textRecentes.setText("Clique para definir a quantidade de memes que devem ser exibidos na guia de recentes.\nAtualmente a quantidade definida é: " + numberPicker.getValue());
            }
        });

        dialog.create().show();
    }

    public void apagarRecentes(View v) {
        AlertDialog.Builder dialog = new AlertDialog.Builder(activity);

        dialog.setTitle("Tem certeza que deseja apagar todos os memes da guia de recentes?")
                .setMessage("Os memes só serão removidos desta guia, logo eles não serão removidos de seus packs!")
                .setNegativeButton("Não", null)
                .setPositiveButton("Sim", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Only the recents store is cleared here. restartLayout is set afterwards,
                        // as with every other change on this screen.
                        recentesDAO.deleteAll();
                        SharedPreferences.Editor editor = preferences.edit();
                        editor.putInt("restartLayout", 1);
                        editor.apply();
                    }
                });

        dialog.create().show();
    }

}
