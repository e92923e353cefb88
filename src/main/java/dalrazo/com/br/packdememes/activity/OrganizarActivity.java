/*
 * Shows a reorderable list of either Packs or PackFigurinhas records and lets the user drag rows
 * into a new order. onCreate themes the app bar and reads the "tipo" extra to pick the matching
 * DAO. It then builds an OrganizarAdapter around that DAO and attaches an ItemTouchHelper, whose
 * callback wraps the same adapter. When a row's handle is touched, the adapter calls back into
 * onStartDrag, which hands the row to that helper.
 */
package dalrazo.com.br.packdememes.activity;

import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.MenuItem;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.preference.PreferenceManager;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.appbar.AppBarLayout;

import dalrazo.com.br.packdememes.R;
import dalrazo.com.br.packdememes.adapter.OrganizarAdapter;
import dalrazo.com.br.packdememes.classe.Temas;
import dalrazo.com.br.packdememes.data.PackFigurinhasDAO;
import dalrazo.com.br.packdememes.data.PacksDAO;
import dalrazo.com.br.packdememes.helper.OnStartDragListener;
import dalrazo.com.br.packdememes.helper.SimpleItemTouchHelperCallback;

/**
 * Implements OnStartDragListener so the adapter can ask this activity to begin a drag without
 * holding the ItemTouchHelper itself.
 */
public class OrganizarActivity extends AppCompatActivity implements OnStartDragListener {
    Toolbar toolbar;
    SharedPreferences preferences;
    /**
     * Assigned only at the end of onCreate; onStartDrag dereferences it, so it must be attached
     * before any row can be touched.
     */
    private ItemTouchHelper mItemTouchHelper;
    AppBarLayout appBarLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_organizar);
        preferences = PreferenceManager.getDefaultSharedPreferences(OrganizarActivity.this);
        appBarLayout = findViewById(R.id.appbar);
        toolbar = findViewById(R.id.toolbar);
        // The theme id comes from the "temaID" preference and falls back to 1 when it was never
        // stored.
        Drawable gradiente = Temas.getGradiente(preferences.getInt("temaID", 1));
        appBarLayout.setBackground(gradiente);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle("Arraste na ordem desejada:");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);


        // A tipo of 0 selects PacksDAO; any other value selects PackFigurinhasDAO. The launching
        // intent must carry extras, since getExtras() is read directly.
        int tipo = this.getIntent().getExtras().getInt("tipo");
        OrganizarAdapter mAdapter;
        if(tipo==0){
            PacksDAO packsDAO = PacksDAO.getInstance(this);
            // The unused DAO is passed as null; the adapter only touches the DAO that matches
            // tipo.
            mAdapter = new OrganizarAdapter(this, OrganizarActivity.this, tipo, packsDAO, null, preferences);
        }
        else{
            PackFigurinhasDAO packFigurinhasDAO = PackFigurinhasDAO.getInstance(this);
            mAdapter = new OrganizarAdapter(this, OrganizarActivity.this, tipo, null, packFigurinhasDAO, preferences);
        }

        RecyclerView mRecyclerView = findViewById(R.id.rv);
        mRecyclerView.setHasFixedSize(true);
        mRecyclerView.setAdapter(mAdapter);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));

        // The callback wraps the adapter, so moves the helper detects are forwarded to
        // OrganizarAdapter.onItemMove.
        SimpleItemTouchHelperCallback callback = new SimpleItemTouchHelperCallback(mAdapter);
        mItemTouchHelper = new ItemTouchHelper(callback);
        mItemTouchHelper.attachToRecyclerView(mRecyclerView);

    }

    @Override
    public void onStartDrag(RecyclerView.ViewHolder viewHolder) {
        // Reached from the adapter's handle touch listener on ACTION_DOWN, so dragging starts
        // immediately rather than after a long press.
        mItemTouchHelper.startDrag(viewHolder);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar's Up arrow behaves like the back button.
        if(item.getItemId()==android.R.id.home){
            super.onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }
}
