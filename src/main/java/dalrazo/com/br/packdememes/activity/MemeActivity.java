/*
 * Pages through a list of image strings passed in the Intent, starting at a given position. The
 * toolbar title shows "n de total" for the current page and is refreshed on every page change. The
 * click callback given to MemeAdapter toggles the app bar, so the image can be seen without it.
 * The up arrow acts as Back.
 */
package dalrazo.com.br.packdememes.activity;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.preference.PreferenceManager;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.appbar.AppBarLayout;

import java.util.ArrayList;

import dalrazo.com.br.packdememes.R;
import dalrazo.com.br.packdememes.adapter.MemeAdapter;
import dalrazo.com.br.packdememes.classe.Temas;
import dalrazo.com.br.packdememes.interfaces.BtnClickListener;

public class MemeActivity extends AppCompatActivity {

    /**
     * These are kept as fields so the anonymous listeners below can reach them after onCreate
     * returns.
     */
    AppBarLayout appBarLayout;
    ViewPager pager;
    ArrayList<String> imagens;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_meme);

        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);
        appBarLayout = findViewById(R.id.appbar);
        appBarLayout.setBackground(Temas.getGradiente(preferences.getInt("temaID", 1)));
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        Bundle bundle = getIntent().getExtras();
        imagens = bundle.getStringArrayList("imagens");
        int position = bundle.getInt("position");

        pager = findViewById(R.id.pager);
        //um toque na imagem mostra ou esconde a barra
        pager.setAdapter(new MemeAdapter(this, imagens, new BtnClickListener() {
            @Override
            public void onBtnClick(int position, String titulo) {
                // The callback's position and title arguments are ignored; each call flips the bar
                // between VISIBLE and GONE.
                appBarLayout.setVisibility(appBarLayout.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
            }
        }));
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // Pager positions start at 0, hence the +1: position 2 of 5 images reads "3 de 5".
                getSupportActionBar().setTitle((position + 1) + " de " + imagens.size());
            }
        });
        pager.setCurrentItem(position);
        // The title is set explicitly for the start page, so it is right even if no page-change
        // event arrives for it.
        getSupportActionBar().setTitle((position + 1) + " de " + imagens.size());
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            super.onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }
}
