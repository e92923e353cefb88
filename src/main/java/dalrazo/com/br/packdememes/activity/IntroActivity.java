/*
 * Shows a swipeable first-run introduction of nine pages and records settings when the user
 * finishes it. The activity writes startup flags, stores itself, the application context and the
 * dot indicator in static fields, and gives the pager an adapter whose getItem turns a zero-based
 * position into a one-based section number. Each page fragment subtracts one from that number to
 * index parallel static arrays for title, text, logo, tint and remote background image. The
 * second-to-last page adds social links, and the last shows a button that saves the user's
 * settings and closes the intro through the stored activity.
 */
package dalrazo.com.br.packdememes.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.preference.PreferenceManager;
import androidx.viewpager.widget.ViewPager;

import com.squareup.picasso.Picasso;

import me.relex.circleindicator.CircleIndicator;

import dalrazo.com.br.packdememes.R;

public class IntroActivity extends AppCompatActivity {

    /**
     * The {@link SectionsPagerAdapter} that will provide
     * fragments for each of the sections.
     */
    SectionsPagerAdapter mSectionsPagerAdapter;

    /**
     * The {@link ViewPager} that will host the section contents.
     */
    ViewPager mViewPager;
    /**
     * Static so that the static page fragments can reach them; they hold whatever the most recent
     * onCreate stored.
     */
    static Context context;
    static Activity activity;
    static CircleIndicator indicator;

    /**
     * Remote background file names, indexed by section number minus 1. Entry 0 is empty because
     * only sections above 1 load a remote image.
     */
    static String[] fundos = {"", "6f4006f71b4719b12718d00cec258d8a.jpg", "d4b51f6e0b2f5987410f92728856b175.jpg",
            "2552ac56378902c1b0c3755bfce1a05f.jpg",
            "0844c4e21540f362a3f2586c6cb9435a.jpg",
            "271cc8179f4c94e6745025ee3757d421.jpg",
            "346285aecd4b0fe1e17f178cdaf42228.jpg",
            "21aa7b889d3aae34d96c983a60875f9c.jpg",
            "752c8f9baea8cdb3241211791bfda1a1.jpg",};


    /**
     * The titles set the page count, so every other array here needs at least as many entries or a
     * page index runs past its end; all five currently hold nine.
     */
    static String[] titulos = {"Bem-Vindo!", "Descobrir", "Adicione Packs", "Figurinhas", "Teclado de Memes", "Crie seu pack", "Eventos",
            "Nos siga nas redes sociais!",
            "Em todo lugar!"
    };

    /**
     * The eighth entry is empty because that page hides its text and shows the social buttons
     * instead.
     */
    static String[] subtitulos = {
            "Uma infinidade de memes o espera!\nDeslize para a esquerda para prosseguir!",
            "Assim que abrir o aplicativo, você verá várias categorias com os mais diversos packs. " +
                    "Clique em pesquisar caso esteja procurando um Pack ou meme específico, e adicione a sua coleção!",
            "Procure e adicione a sua coleção os packs com os memes que você gosta!",
            "Você pode transformar qualquer meme em figurinha e criar suas próprias figurinhas " +
                    "(importando da galeria) para utilizar no WhatsApp!\n",
            "Com o teclado de memes você pode enviar memes sem sair dos aplicativos que estiver usando. Por exemplo: WhatsApp, Messenger e muito mais",
            "Você pode adicionar os seus memes que estão na galeria para um pack que você criou no aplicativo!" +
                    " Com isso você pode organizar esses memes e até utilizar eles no Teclado de Memes!",
            "Veja os assuntos que estão em alta nas redes sociais, e participe com os packs/memes que " +
                    "separamos para você!",
            "",
            "Também estamos disponíveis para:\niOS, Chrome, Gmail, Opera, Mozilla Firefox"

    };

    /**
     * Page 1 loads its entry into an ImageView. Every other page sets its entry as the background
     * of a plain view and shows the remote image as well.
     */
    static int[] backgrounds = {R.drawable.backirisblur, R.drawable.gradient_blue, R.drawable.gradient_pink,
            R.drawable.gradient_light_green, R.drawable.gradient_purple,
            R.drawable.gradient_red, R.drawable.gradient_blue_pink,
            R.drawable.gradient_yellow,
            R.drawable.gradient_green};

    static int[] logos = {R.drawable.webl, R.drawable.nolan_world, R.drawable.nolan_box, R.drawable.sticker,
            R.drawable.nolan_keyboard, R.drawable.nolan_create, R.drawable.nolan_flag,
            R.drawable.nolan_social,R.drawable.apps};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_intro);

        // Both flags are set to 1 each time the intro is created, before any page is shown. The
        // finish button writes them again along with more keys.
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putInt("restartLayout", 1);
        editor.putInt("atualizaBD", 1);
        editor.apply();

        // The fragment class has no other reference to this activity. The Picasso calls in the
        // fragments use the application context stored here.
        activity = this;
        context = getApplicationContext();
        Toolbar toolbar = findViewById(R.id.toolbar);

        setSupportActionBar(toolbar);

        // Create the adapter that will return a fragment for each of the
        // sections of the activity.
        mSectionsPagerAdapter = new SectionsPagerAdapter(getSupportFragmentManager());

        // Set up the ViewPager with the sections adapter.
        mViewPager = (ViewPager) findViewById(R.id.container);
        mViewPager.setAdapter(mSectionsPagerAdapter);
        // Binding the indicator to the pager makes it draw one dot per adapter page and follow
        // swipes.
        indicator = findViewById(R.id.indicator);
        indicator.setViewPager(mViewPager);
        // The pager builds the next page before it shows; the dots follow the page shown, and the last page hides them.
        mViewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // With nine titles, getCount() - 1 is 8, so only position 8 (section 9, the finish
                // page) hides the dots.
                indicator.setVisibility(position == mSectionsPagerAdapter.getCount() - 1 ? View.GONE : View.VISIBLE);
            }
        });

    }


    /**
     * A {@link FragmentPagerAdapter} that returns a fragment corresponding to
     * one of the sections/tabs/pages.
     */
    public class SectionsPagerAdapter extends FragmentPagerAdapter {

        public SectionsPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        /**
         * Positions start at 0 and sections at 1, so position 0 becomes section 1 and position 8
         * becomes section 9. The fragment subtracts 1 again before indexing the arrays.
         */
        @Override
        public Fragment getItem(int position) {
            // getItem is called to instantiate the fragment for the given page.
            // Return a PlaceholderFragment (defined as a static inner class below).
            return PlaceholderFragment.newInstance(position + 1);
        }

        @Override
        public int getCount() {
            // One page per title.
            return titulos.length;
        }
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
         * Kept public and empty because the framework recreates fragments through this
         * constructor. Page data therefore travels in the arguments bundle, not in fields.
         */
        public PlaceholderFragment() {
        }

        /**
         * Returns a new instance of this fragment for the given section
         * number.
         */
        public static PlaceholderFragment newInstance(int sectionNumber) {
            PlaceholderFragment fragment = new PlaceholderFragment();
            Bundle args = new Bundle();
            // A fragment created without this method has null arguments, and onCreateView would
            // fail on its first read of them.
            args.putInt(ARG_SECTION_NUMBER, sectionNumber);
            fragment.setArguments(args);
            return fragment;
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container,
                                 Bundle savedInstanceState) {
            // attachToRoot is false because the pager adds the returned view to its container
            // itself.
            View rootView = inflater.inflate(R.layout.fragment_intro, container, false);

            TextView tituloTxt = rootView.findViewById(R.id.titulo);
            ImageView back = rootView.findViewById(R.id.background);
            View backBlur = rootView.findViewById(R.id.bgview);
            ImageView fadeBack = rootView.findViewById(R.id.fadeImage);
            TextView subTituloTxt = rootView.findViewById(R.id.texto);
            ImageView imagem= rootView.findViewById(R.id.imagem);
            Button entrar= rootView.findViewById(R.id.entrar);
            LinearLayout social = rootView.findViewById(R.id.social);
            ImageView fb= rootView.findViewById(R.id.facebook);
            ImageView tw= rootView.findViewById(R.id.twitter);


            // Section 1 has no remote file (its fundos entry is empty). Other sections fetch
            // theirs by appending the file name to the fixed base address.
            if(getArguments().getInt(ARG_SECTION_NUMBER)>1){
                Picasso.with(context).load("http://memes-host.example/meme/" + fundos[getArguments().getInt(ARG_SECTION_NUMBER)-1]).into(fadeBack);
            }

            // Logo, title and subtitle all use the same index, section number minus 1. Section 3,
            // for example, shows logos[2], titulos[2] and subtitulos[2].
            Picasso.with(context).load(logos[getArguments().getInt(ARG_SECTION_NUMBER)-1]).into(imagem);
            tituloTxt.setText(titulos[getArguments().getInt(ARG_SECTION_NUMBER)-1]);
            subTituloTxt.setText(subtitulos[getArguments().getInt(ARG_SECTION_NUMBER)-1]);
            // All pages share one indicator, so each page build resets it to visible. Neighbouring
            // pages are built off screen too, so the activity's page change listener sets the
            // final visibility.
            indicator.setVisibility(View.VISIBLE);

            // The first page shows its drawable in the ImageView and hides both the remote image
            // and the tinted view. Later pages do the reverse: they show the remote image and set
            // the drawable as the plain view's background.
            if(getArguments().getInt(ARG_SECTION_NUMBER)==1){
                fadeBack.setVisibility(View.GONE);
                Picasso.with(context).load(backgrounds[getArguments().getInt(ARG_SECTION_NUMBER)-1]).into(back);
                backBlur.setVisibility(View.GONE);
                back.setVisibility(View.VISIBLE);
            }
            else{
               fadeBack.setVisibility(View.VISIBLE);
                backBlur.setBackgroundResource(backgrounds[getArguments().getInt(ARG_SECTION_NUMBER)-1]);
                back.setVisibility(View.GONE);
                backBlur.setVisibility(View.VISIBLE);
            }


            // With nine titles this matches section 8, the social page, whose empty subtitle is
            // hidden.
            if(getArguments().getInt(ARG_SECTION_NUMBER)==titulos.length-1){
                subTituloTxt.setVisibility(View.GONE);
                social.setVisibility(View.VISIBLE);
                fb.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Intent intent;
                        try {
                            // getPackageInfo throws when the package is not installed. Reaching
                            // the next line therefore means the native app is present and its own
                            // URI scheme can be opened. Otherwise the catch opens the web profile
                            // instead.
                            context.getPackageManager()
                                    .getPackageInfo("com.facebook.katana", 0);
                            intent = new Intent(Intent.ACTION_VIEW,
                                    Uri.parse("fb://page/000000000000000"));

                        } catch (Exception e) {
                            intent = new Intent(Intent.ACTION_VIEW,
                                    Uri.parse("https://www.facebook.com/exampleMemeApp"));
                        }
                        // This is the fragment's own startActivity, so it goes through the hosting
                        // activity. It throws if no installed app can handle the URI.
                        startActivity(intent);
                    }
                });
                tw.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Intent intent;
                        try {
                            context.getPackageManager()
                                    .getPackageInfo("com.twitter.android", 0);
                            intent  = new Intent(Intent.ACTION_VIEW,
                                    Uri.parse("twitter://user?user_id=000000000000000000"));
                            // Only this native-app intent gets the new-task flag. The web fallback
                            // and the other button's intents start without it.
                            intent .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                        } catch (Exception e) {
                            intent  = new Intent(Intent.ACTION_VIEW,
                                    Uri.parse("https://twitter.com/exampleMemeApp"));
                        }
                        startActivity(intent);
                    }
                });
                indicator.setVisibility(View.VISIBLE);
            }


            // Section 9, the last page, is the only page that shows the finish button, and
            // building it hides the dots.
            if(getArguments().getInt(ARG_SECTION_NUMBER)==titulos.length){
                imagem.setVisibility(View.VISIBLE);
                entrar.setVisibility(View.VISIBLE);
                indicator.setVisibility(View.GONE);
                entrar.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Pega o shared preferences
                        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(getActivity());
                        // Salva o tipo de usuário na sharedPreference
                        SharedPreferences.Editor editor = preferences.edit();
                        // apply() updates the preferences in memory at once and writes them to
                        // disk in the background, so the close that follows does not wait on
                        // storage.
                        editor.putString("tipo", "1");
                        editor.putInt("restartLayout", 1);
                        editor.putInt("atualizaBD", 1);
                        editor.putString("atualizacao","4");
                        editor.apply();
                        // Closes the intro through the statically stored activity, as the back key
                        // would when there is no fragment back stack.
                        activity.onBackPressed();
                    }
                });
            }
            return rootView;
        }
    }
}
