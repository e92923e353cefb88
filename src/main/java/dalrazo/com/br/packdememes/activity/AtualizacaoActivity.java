/*
 * Shows a five-page intro walkthrough in a ViewPager with a dot indicator. Each page is a
 * PlaceholderFragment filled by its 1-based section number. On each creation the activity sets the
 * restartLayout preference to 1. On the first opening that finds a network connection, it also
 * starts one SalvarMemesTask per pack id and then marks this as done. The static activity and
 * indicator fields are how the static fragment class reaches the hosting activity: pages toggle
 * the dots, and the last page's button writes preferences and backs out through the activity.
 */
package dalrazo.com.br.packdememes.activity;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.preference.PreferenceManager;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import me.relex.circleindicator.CircleIndicator;

import dalrazo.com.br.packdememes.R;
import dalrazo.com.br.packdememes.data.MemesDAO;
import dalrazo.com.br.packdememes.data.PacksDAO;
import dalrazo.com.br.packdememes.task.SalvarMemesTask;

public class AtualizacaoActivity extends AppCompatActivity {

    /**
     * Static so the static PlaceholderFragment can use them; each onCreate overwrites them with
     * the newest instance.
     */
    static Activity activity;
    static Context context;
    SectionsPagerAdapter mSectionsPagerAdapter;
    ViewPager mViewPager;
    /**
     * Shared with every page, because each page's onCreateView sets its visibility as well as the
     * page-change listener.
     */
    static CircleIndicator indicator;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_intro);

        PacksDAO packsDAO = PacksDAO.getInstance(AtualizacaoActivity.this);
        MemesDAO memesDAO = MemesDAO.getInstance(AtualizacaoActivity.this);

        // Read on every creation but used only inside the first-run branch below.
        int[] ids = packsDAO.getPersonPacksIds("0");


        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);

        SharedPreferences.Editor editorv = prefs.edit();
        // Written on every opening of this screen; the last page's button writes it again together
        // with the atualizacao value.
        editorv.putInt("restartLayout", 1);
        editorv.apply();

        // atualizaBD is a run-once guard: absent or 0 with a connection runs the branch, then it
        // is set to 1. Offline openings leave it at 0, so the next connected opening retries. For
        // example, a first opening offline does nothing, and a second opening online starts the
        // tasks and stores 1.
        if(prefs.getInt("atualizaBD", 0) == 0 && verificaConexao()){
            for (int i=0;i<ids.length;i++) {
                // One task per pack id, each with 0 as the third argument. The tasks run
                // asynchronously, and the flag below is written as soon as they are started,
                // without waiting for them to finish.
                SalvarMemesTask salvarMemesTask = new SalvarMemesTask(memesDAO, ids[i], 0);
                salvarMemesTask.execute();
            }

            SharedPreferences.Editor editor = prefs.edit();
            editor.putInt("atualizaBD", 1);
            editor.apply();

        }

        // Stored before the pager is given its adapter, so pages built afterwards can reach the
        // activity when their button is clicked.
        activity = this;
        context = getApplicationContext();
        // Set up the action bar.
        final Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        // Create the adapter that will return a fragment for each section
        // of the activity.
        mSectionsPagerAdapter = new SectionsPagerAdapter(getSupportFragmentManager());

        // Set up the ViewPager with the sections adapter.
        mViewPager = (ViewPager) findViewById(R.id.container);
        mViewPager.setAdapter(mSectionsPagerAdapter);

        // Must be assigned before the pager creates its pages, since their onCreateView calls
        // setVisibility on it.
        indicator = (CircleIndicator) findViewById(R.id.indicator);
        indicator.setViewPager(mViewPager);
        // The pager builds the next page before it shows; the dots follow the page shown, and the last page hides them.
        mViewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // getCount() - 1 is 4, the index of section 5, so only the last page hides the
                // dots.
                indicator.setVisibility(position == mSectionsPagerAdapter.getCount() - 1 ? View.GONE : View.VISIBLE);
            }
        });

    }


    /**
     * Returns true only when there is active network info and it reports both available and
     * connected; a null active network gives false.
     */
    private boolean verificaConexao() {
        boolean conectado;
        ConnectivityManager conectivtyManager = (ConnectivityManager) getApplicationContext() .getSystemService(Context.CONNECTIVITY_SERVICE);
        if (conectivtyManager.getActiveNetworkInfo() != null
                && conectivtyManager.getActiveNetworkInfo().isAvailable()
                && conectivtyManager.getActiveNetworkInfo().isConnected()) {
            conectado = true;
        } else {
            conectado = false;
        }
        return conectado;
    }


    /**
     * A placeholder fragment containing a simple view.
     */
    public static class PlaceholderFragment extends Fragment {
        /**
         * The fragment argument representing the section number for a
         * fragment.
         */
        private static final String ARG_SECTION_NUMBER = "section_number";

        /**
         * The framework recreates fragments through this no-argument constructor, so the section
         * number lives in the arguments bundle instead of a field.
         */
        public PlaceholderFragment() {
        }

        /**
         * Returns a new instance of this fragment for the given section
         * number.
         */
        public static PlaceholderFragment newInstance(int sectionNumber) {
            // Passing the section number in setArguments lets it survive the framework re-creating
            // the fragment.
            PlaceholderFragment fragment = new PlaceholderFragment();
            Bundle args = new Bundle();
            args.putInt(ARG_SECTION_NUMBER, sectionNumber);
            fragment.setArguments(args);
            return fragment;
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container,
                                 Bundle savedInstanceState) {

            // attachToRoot is false because the ViewPager adds the returned view itself.
            View rootView = inflater.inflate(R.layout.fragment_atualizacao, container, false);


            ImageView background = (ImageView)  rootView.findViewById(R.id.background);
            ImageView imagem = (ImageView)  rootView.findViewById(R.id.img);
            TextView titulo = (TextView)  rootView.findViewById(R.id.titulo);
            TextView texto =  (TextView)  rootView.findViewById(R.id.texto);
            final Button entrar = (Button)  rootView.findViewById(R.id.entrar);


            // Sections 2 to 5 each fill the page. Section 1, at position 0, matches no branch and
            // keeps the inflated layout unchanged.
            if(getArguments().getInt(ARG_SECTION_NUMBER) == 2) {

                background.setImageResource(R.drawable.horse);
                imagem.setImageResource(R.drawable.ic_flag_white_48dp);
                titulo.setText("Eventos");
                texto.setText("Veja os assuntos que est\u00e3o em alta nas redes sociais, e participe com packs e memes que separamos para voc\u00ea!");

                // Pages 2 to 4 turn the dots back on, undoing section 5's GONE when that page is
                // built ahead of being shown.
                indicator.setVisibility(View.VISIBLE);

            }else  if(getArguments().getInt(ARG_SECTION_NUMBER) == 3) {

                background.setImageResource(R.drawable.tela7);
                imagem.setImageResource(R.drawable.ic_burst_mode_white_48dp);
                titulo.setText("Adicione m\u00faltiplos memes!");
                texto.setText("Agora voc\u00ea pode enviar mais de um meme ao mesmo tempo da sua galeria em um pack seu!");
                indicator.setVisibility(View.VISIBLE);

            }else  if(getArguments().getInt(ARG_SECTION_NUMBER) == 4) {

                background.setImageResource(R.drawable.tela8);
                imagem.setImageResource(R.drawable.clickmeme);
                titulo.setText("Envio direto!");
                texto.setText("Agora ao clicar em um meme do teclado ele ser\u00e1 compartilhado diretamente para o aplicativo aberto!");
                indicator.setVisibility(View.VISIBLE);

            }else  if(getArguments().getInt(ARG_SECTION_NUMBER) == 5) {

                background.setImageResource(R.drawable.tela6);
                imagem.setImageResource(R.drawable.longclickmeme);
                titulo.setText("Envio por lista!");
                texto.setText("Para quem prefere o antigo m\u00e9todo de envio do teclado de memes basta manter pressionado sobre o meme!");
                // The entrar button is made visible only on section 5, and only that page attaches
                // its click handler.
                entrar.setVisibility(View.VISIBLE);
                indicator.setVisibility(View.GONE);

                entrar.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        // The click stores restartLayout = 1 and atualizacao = "4" before leaving,
                        // so both preferences are written by the time the walkthrough closes.
                        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getActivity());

                        SharedPreferences.Editor editorv = prefs.edit();
                        editorv.putInt("restartLayout", 1);
                        editorv.putString("atualizacao", "4");
                        editorv.apply();

                        // Goes through the static activity reference, because this static fragment
                        // class holds no field pointing to its host.
                        activity.onBackPressed();
                    }
                });

            }


            return rootView;
        }

    }

    /**
     * A {@link FragmentPagerAdapter} that returns a fragment corresponding to
     * one of the sections/tabs/pages.
     */
    public class SectionsPagerAdapter extends FragmentPagerAdapter {

        /**
         * FragmentPagerAdapter keeps each created page fragment in the given FragmentManager and
         * reuses it on later visits.
         */
        public SectionsPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            // getItem is called to instantiate the fragment for the given page.
            // Return a PlaceholderFragment (defined as a static inner class above).
            return PlaceholderFragment.newInstance(position + 1);
        }

        /**
         * The count of 5 has to match the highest section handled in onCreateView and the
         * last-page check in the page-change listener.
         */
        @Override
        public int getCount() {
            // Show 5 total pages.
            return 5;
        }

    }
}
