/*
 * Shows the stickers of one pack in a grid and deletes each sticker the user taps. onCreate does
 * all the setup in one pass. It forces the grid visible and the empty-state view hidden, colors
 * the app bar by temaID, and reads the pack id from the intent. It then sizes the grid by
 * orientation and loads the pack's stickers from FigurinhasDAO into a FigurinhasAdapter. A tap
 * deletes the sticker from the database and from the shown list. If that sticker is the pack icon,
 * the tap first deletes the icon file, resets the icon and sets restartLayout to 1.
 */
package dalrazo.com.br.packdememes.activity;

import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.preference.PreferenceManager;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.appbar.AppBarLayout;

import java.io.File;
import java.util.List;

import dalrazo.com.br.packdememes.R;
import dalrazo.com.br.packdememes.adapter.FigurinhasAdapter;
import dalrazo.com.br.packdememes.classe.Figurinha;
import dalrazo.com.br.packdememes.classe.Temas;
import dalrazo.com.br.packdememes.data.FigurinhasDAO;
import dalrazo.com.br.packdememes.data.PackFigurinhasDAO;
import dalrazo.com.br.packdememes.interfaces.ImgClickListener;
import dalrazo.com.br.packdememes.layout.GridSpacingItemDecoration;

public class ApagarStickersActivity extends AppCompatActivity {

    RecyclerView gridView;
    /**
     * The empty-state view is hidden unconditionally in onCreate, so a pack with no stickers shows
     * an empty grid.
     */
    RelativeLayout sem_figurinhas;
    LinearLayout layout_sticker_fab;
    Toolbar toolbar;
    android.content.SharedPreferences preferences;

    AppBarLayout appBarLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pack_figurinha);

        sem_figurinhas = (RelativeLayout) findViewById(R.id.sem_figurinhas);
        gridView = (RecyclerView) findViewById(R.id.gridview);
        layout_sticker_fab = (LinearLayout) findViewById(R.id.layout_sticker_fab);
        sem_figurinhas.setVisibility(View.GONE);
        gridView.setVisibility(View.VISIBLE);

        preferences = PreferenceManager.getDefaultSharedPreferences(ApagarStickersActivity.this);
        appBarLayout = (AppBarLayout) findViewById(R.id.appbar);
        toolbar = (Toolbar) findViewById(R.id.toolbar);

        // With no saved theme, getInt returns 1 and the bar gets that gradient.
        int selectedTema = preferences.getInt("temaID", 1);
        Drawable gradiente = Temas.getGradiente(selectedTema);
        appBarLayout.setBackground(gradiente);

        setSupportActionBar(toolbar);

        getSupportActionBar().setTitle("Clique na lixeira para apagar");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        Bundle extras = getIntent().getExtras();
        // The starting intent must carry extras, or getExtras returns null and getInt throws. A
        // missing "id" key yields 0.
        final int idPackFigurinhas = extras.getInt("id");
        final PackFigurinhasDAO packFigurinhasDAO = PackFigurinhasDAO.getInstance(this);
        final FigurinhasDAO figurinhasDAO = FigurinhasDAO.getInstance(this);

        int orientation = getResources().getConfiguration().orientation;
        int spacing = getResources().getDimensionPixelSize(R.dimen.spacing);
        // Portrait gets 3 columns and any other orientation gets 6. The spacing decoration is
        // given the same span count so it matches the column layout.
        if (orientation == Configuration.ORIENTATION_PORTRAIT) {
            gridView.setLayoutManager(new GridLayoutManager(this, 3));
            int spanCount = 3; // 3 columns
            int spacing2 = spacing;
            boolean includeEdge = false;
            gridView.addItemDecoration(new GridSpacingItemDecoration(spanCount, spacing2, includeEdge));
        } else {
            gridView.setLayoutManager(new GridLayoutManager(this, 6));
            int spanCount = 6; // 6 columns
            int spacing2 = spacing;
            boolean includeEdge = false;
            gridView.addItemDecoration(new GridSpacingItemDecoration(spanCount, spacing2, includeEdge));
        }


        // Final so the click callback can remove entries from this same list as stickers are
        // deleted.
        final List<Figurinha> figurinhas = figurinhasDAO.getFigurinhas(idPackFigurinhas);
        FigurinhasAdapter figurinhasAdapter = new FigurinhasAdapter(this, figurinhas, true, new ImgClickListener() {
            @Override
            public void onImgClick(int id, int idPack, int position) {

                // Compares the tapped sticker id with the pack's icon id. For example, if the icon
                // is sticker 12 and 12 is tapped, the icon file is removed and the icon reset
                // before the sticker itself is deleted.
                if (id == packFigurinhasDAO.getIcone(idPackFigurinhas)) {
                    String iconePath = packFigurinhasDAO.getIconePath(idPackFigurinhas);
                    File file = new File(iconePath);
                    file.delete();
                    // Resets the stored icon to id -1 with an empty path, so later taps no longer
                    // match this pack's old icon id.
                    packFigurinhasDAO.setIcone(idPackFigurinhas, -1, "", false);
                    // Only an icon change sets restartLayout here; deleting an ordinary sticker
                    // leaves the flag untouched.
                    android.content.SharedPreferences.Editor editor = preferences.edit();
                    editor.putInt("restartLayout", 1);
                    editor.apply();
                }

                // The full Figurinha is loaded by id because the DAO's delete takes the object
                // rather than the id.
                Figurinha figurinha = figurinhasDAO.getFigurinhaClass(id);
                figurinhasDAO.delete(figurinha);
                // position comes from the adapter's click and must index this list. The entry is
                // removed before notifying so the list and the grid stay in step.
                figurinhas.remove(position);
                gridView.getAdapter().notifyItemRemoved(position);
                // Following notifyItemRemoved with notifyDataSetChanged rebinds every item, so the
                // remaining stickers get positions that match the shortened list.
                gridView.getAdapter().notifyDataSetChanged();
            }
        });
        gridView.setAdapter(figurinhasAdapter);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up arrow acts as back, and the call still returns the superclass result.
        if (item.getItemId() == android.R.id.home)
            super.onBackPressed();
        return super.onOptionsItemSelected(item);
    }
}
