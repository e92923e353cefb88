/*
 * Runs a three-page swipeable guide for turning on the meme keyboard. A ViewPager with a dot
 * indicator shows the pages. onCreate stores the activity, the application context and the
 * CircleIndicator in static fields, because the static PlaceholderFragment has no reference to the
 * activity instance and reads them while inflating pages. These fields must be set before any
 * page's onCreateView runs. SectionsPagerAdapter creates pages numbered 1 to 3. Pages 1 and 2 show
 * an image with text, and page 3 swaps in a button bar and a list built by OrdemAdapter.
 */
package dalrazo.com.br.packdememes.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.preference.PreferenceManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.appbar.AppBarLayout;
import com.squareup.picasso.Picasso;

import me.relex.circleindicator.CircleIndicator;

import dalrazo.com.br.packdememes.R;
import dalrazo.com.br.packdememes.adapter.OrdemAdapter;
import dalrazo.com.br.packdememes.classe.Temas;

public class TecladoActivity extends AppCompatActivity {

    AlertDialog alerta;

    Toolbar toolbar;
    SharedPreferences preferences;
    AppBarLayout appBarLayout;
    SectionsPagerAdapter mSectionsPagerAdapter;
    ViewPager mViewPager;

    /**
     * Static so PlaceholderFragment can reach it; every page makes it visible when inflated.
     */
    static CircleIndicator indicator;

    /**
     * Static so PlaceholderFragment can use it. It holds the application context, which the
     * fragment passes to Picasso and OrdemAdapter.
     */
    static Context context;
    /**
     * The current activity instance, handed by page 3 to OrdemAdapter alongside the context.
     */
    static Activity activity;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_teclado_main);
        preferences = PreferenceManager.getDefaultSharedPreferences(TecladoActivity.this);
        appBarLayout = findViewById(R.id.appbar);
        toolbar = findViewById(R.id.toolbar);
        // Same theme preference as elsewhere, but the fallback here is 10 when "temaID" was never
        // stored.
        Drawable gradiente = Temas.getGradiente(preferences.getInt("temaID", 10));
        appBarLayout.setBackground(gradiente);
        setSupportActionBar(toolbar);
        // Raises the app bar above its siblings in drawing order so the pager content does not
        // cover it.
        appBarLayout.bringToFront();


        activity = this;
        context = getApplicationContext();

        mSectionsPagerAdapter = new SectionsPagerAdapter(getSupportFragmentManager());
        mViewPager = findViewById(R.id.container);
        mViewPager.setAdapter(mSectionsPagerAdapter);

        indicator = findViewById(R.id.indicator);
        // The indicator takes its dot count and selection from the pager, so it shows three dots,
        // one per page from getCount.
        indicator.setViewPager(mViewPager);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            super.onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * A placeholder fragment containing a simple view.
     */
    public static class PlaceholderFragment extends Fragment {

        /**
         * Bundle key under which newInstance stores the page number for onCreateView to read back.
         */
        private static final String ARG_SECTION_NUMBER = "section_number";

        /**
         * The framework recreates fragments through this empty constructor, so the page number has
         * to travel in the arguments bundle rather than a constructor parameter.
         */
        public PlaceholderFragment() {
        }

        /**
         * Receives 1, 2 or 3 from getItem, which adds one to the zero-based pager position.
         */
        public static PlaceholderFragment newInstance(int sectionNumber) {
            PlaceholderFragment fragment = new PlaceholderFragment();
            Bundle args = new Bundle();
            args.putInt(ARG_SECTION_NUMBER, sectionNumber);
            fragment.setArguments(args);
            return fragment;
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container,
                Bundle savedInstanceState) {
            // All pages share one layout; the branches below only change the background, text and
            // which child views are visible.
            View rootView = inflater.inflate(R.layout.activity_teclado, container, false);
            RelativeLayout backAll = rootView.findViewById(R.id.backAll);
            ImageView imagem = rootView.findViewById(R.id.imagem);
            TextView titulo = rootView.findViewById(R.id.titulo);
            TextView texto = rootView.findViewById(R.id.texto);
            LinearLayout subtitles = rootView.findViewById(R.id.subtitles);
            LinearLayout buttonBar = rootView.findViewById(R.id.buttonBar);
            RecyclerView recyclerView = rootView.findViewById(R.id.recyclerView);

            // Page 1 uses gradient id 38 and the whatsapp drawable. Each call to
            // getArguments().getInt re-reads the same stored number.
            if(getArguments().getInt(ARG_SECTION_NUMBER)==1) {
                backAll.setBackground(Temas.getGradiente(38));
                Picasso.with(context).load(R.drawable.whatsapp).into(imagem);
                titulo.setText("Teclado de Memes");
                texto.setText("Habilite o Teclado de Memes para facilitar o compartilhamento de seus memes!\n\nDeslize para a esquerda para prosseguir!");
                indicator.setVisibility(View.VISIBLE);
            }
            else if(getArguments().getInt(ARG_SECTION_NUMBER)==2) {
                // Page 2 uses gradient id 31 and the twitterclicked drawable, with explanatory
                // text.
                backAll.setBackground(Temas.getGradiente(31));
                Picasso.with(context).load(R.drawable.twitterclicked).into(imagem);
                titulo.setText("Simples e fácil!");
                texto.setText("Ao clicar em um meme do teclado ele será compartilhado diretamente para o aplicativo aberto!");
                indicator.setVisibility(View.VISIBLE);
            }
            else{
                // Every number other than 1 or 2 lands here. With getCount fixed at 3, that is
                // only page 3, which hides the image and subtitles and shows the button bar and
                // list instead.
                backAll.setBackground(Temas.getGradiente(65));
                imagem.setVisibility(View.GONE);
                indicator.setVisibility(View.VISIBLE);
                subtitles.setVisibility(View.GONE);
                buttonBar.setVisibility(View.VISIBLE);

                // Five subtitle strings are passed with the five numbers in ordem to OrdemAdapter;
                // both arrays hold five entries.
                String[] subtitulo = {"Clique no botão abaixo", "Selecione e ative o teclado de memes!", "Clique aqui para habilitar!", "OBS: O Teclado de Memes não pode ler ou acessar nada que você digita nos teclados de terceiros e inclusive no nosso, pois não há nada para digitar, servindo apenas para compartilhamento de memes.\n\nQuando o usuário habilita o teclado, a mensagem que aparece na tela é um pop-up padrão do dispositivo, necessário para qualquer teclado que se conecta à internet.", "Saiba como alternar entre os teclados!"};
                int[] ordem = {1, 3, 4, 2, 6};
                // Uses the static context and activity captured in onCreate, because this static
                // fragment cannot reach the outer instance.
                OrdemAdapter mAdapter = new OrdemAdapter(ordem, subtitulo, context, activity);

                recyclerView.setHasFixedSize(true);
                // A vertical linear list for the items built by OrdemAdapter.
                recyclerView.setLayoutManager(new LinearLayoutManager(context));
                recyclerView.setAdapter(mAdapter);
            }

            return rootView;
        }
    }

    /**
     * A {@link FragmentPagerAdapter} that returns a fragment corresponding to
     * one of the sections/tabs/pages.
     */
    public class SectionsPagerAdapter extends FragmentPagerAdapter {

        public SectionsPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            // Converts the zero-based pager position to the one-based section number, so position
            // 0 becomes section 1 and position 2 becomes section 3.
            return PlaceholderFragment.newInstance(position + 1);
        }

        @Override
        public int getCount() {
            // Fixed at three pages, matching the two explicit branches plus the final else in
            // onCreateView.
            return 3;
        }
    }
}
