/*
 * Builds the discover screen: it colors buttons, text and the progress bar from the saved theme,
 * shows the user's sticker packs or an empty card, and loads online content. The theme id from
 * preferences (default 10) selects a lighter and a darker color. These feed a gradient on the
 * all-packs button and solid fills and text colors elsewhere. With a connection, two background
 * tasks fill the events list and the main list; without one, the main list gets an offline
 * adapter. Buttons open pack creation, a sticker pack screen or the category screen.
 */
package dalrazo.com.br.packdememes.fragment;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.preference.PreferenceManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import dalrazo.com.br.packdememes.R;
import dalrazo.com.br.packdememes.activity.CategoriaActivity;
import dalrazo.com.br.packdememes.activity.PackFigurinhasActivity;
import dalrazo.com.br.packdememes.adapter.PackFigurinhasAdapter;
import dalrazo.com.br.packdememes.adapter.SemInternetAdapter;
import dalrazo.com.br.packdememes.classe.Conexao;
import dalrazo.com.br.packdememes.classe.PackFigurinhas;
import dalrazo.com.br.packdememes.classe.Temas;
import dalrazo.com.br.packdememes.data.PackFigurinhasDAO;
import dalrazo.com.br.packdememes.interfaces.BtnClickListener;
import dalrazo.com.br.packdememes.layout.CreateStickerPack;
import dalrazo.com.br.packdememes.task.DescobrirTask;
import dalrazo.com.br.packdememes.task.EventosTask;

public class DescobrirFragment extends Fragment {

    RecyclerView rv,rvEventos,rvFigurinhas;
    RelativeLayout progress;
    ProgressBar progressBar;
    FrameLayout online;
    LinearLayout linearEventos,linearFigurinhas,card_sem_figurinhas;
    TextView tituloFigurinha;
    Button criarFigurinha;
    /**
     * Default shared preferences, read here only for the theme id.
     */
    SharedPreferences preferences;

    public DescobrirFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View v = inflater.inflate(R.layout.fragment_descobrir, container, false);

        preferences = PreferenceManager.getDefaultSharedPreferences(getActivity());

        rv = (RecyclerView) v.findViewById(R.id.rv);
        rv.setNestedScrollingEnabled(false);
        rvEventos = (RecyclerView) v.findViewById(R.id.rvEventos);
        rvEventos.setNestedScrollingEnabled(false);

        progress = (RelativeLayout) v.findViewById(R.id.progress);
        progressBar = (ProgressBar) v.findViewById(R.id.progressBar);
        online = (FrameLayout) v.findViewById(R.id.online);
        linearEventos = (LinearLayout) v.findViewById(R.id.linearEventos);
        linearFigurinhas = (LinearLayout) v.findViewById(R.id.linearFigurinhas);
        card_sem_figurinhas = (LinearLayout) v.findViewById(R.id.card_sem_figurinhas);
        tituloFigurinha = (TextView) v.findViewById(R.id.tituloFigurinha);
        criarFigurinha = (Button) v.findViewById(R.id.criarFigurinha);

        rvFigurinhas = (RecyclerView) v.findViewById(R.id.rvFigurinhas);
        rvFigurinhas.setNestedScrollingEnabled(false);

        ImageView capa = (ImageView) v.findViewById(R.id.capa);

        Button tudo = (Button) v.findViewById(R.id.tudo);

        PackFigurinhasDAO packFigurinhasDAO;
        packFigurinhasDAO = PackFigurinhasDAO.getInstance(getActivity());

        // Raised above its siblings so it is drawn on top within its parent.
        tudo.bringToFront();

        // With no saved theme the id is 10. The two color strings from Temas go through
        // Color.parseColor, which throws on a malformed value.
        int tema = preferences.getInt("temaID",10);
        Temas.getGradiente(tema);
        String cor1 = Temas.getLighterColor(tema);
        String cor2 = Temas.getDarkerColor(tema);

        GradientDrawable gd = new GradientDrawable();
        gd.setColors(new int[] {Color.parseColor(cor1), Color.parseColor(cor2)});
        gd.setGradientType(GradientDrawable.LINEAR_GRADIENT);
        gd.setOrientation(GradientDrawable.Orientation.LEFT_RIGHT);
        // A radius of 100 pixels rounds the ends of the button.
        gd.setCornerRadius(100);

        tudo.setBackground(gd);

        tituloFigurinha.setTextColor(Color.parseColor(cor2));

        criarFigurinha.setTextColor(Color.WHITE);

        GradientDrawable gd2 = new GradientDrawable();
        // Uses the lighter theme color as a solid fill with the same rounding as the gradient
        // button.
        gd2.setColor(Color.parseColor(cor1)); // Changes this drawbale to use a single color instead of a gradient
        gd2.setCornerRadius(100);

        criarFigurinha.setBackground(gd2);

        criarFigurinha.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View view){
                // Starts pack creation with the arguments true, "" and false.
                CreateStickerPack.create(getActivity(), true, "", false);
            }
        });

        // The list is shown only when the DAO reports at least one pack; otherwise the empty card
        // takes its place.
        if(packFigurinhasDAO.getQuantidade() > 0){
            card_sem_figurinhas.setVisibility(View.GONE);
            rvFigurinhas.setVisibility(View.VISIBLE);

            List<PackFigurinhas> figurinhas;
            figurinhas = packFigurinhasDAO.getPacks();

            PackFigurinhasAdapter adapter;
            // Tapping a pack opens PackFigurinhasActivity with the pack's id and name in the
            // extras under "id" and "nome".
            adapter = new PackFigurinhasAdapter(figurinhas, getActivity(), new BtnClickListener() {
                @Override
                public void onBtnClick(int id, String nome) {
                    Intent intent = new Intent(getActivity(), PackFigurinhasActivity.class);
                    Bundle b = new Bundle();
                    b.putInt("id", id);
                    b.putString("nome", nome);
                    intent.putExtras(b);
                    getActivity().startActivity(intent);
                }
            });

            // The header shows the count against 10; for example, three packs give "Figurinhas
            // (3/10)".
            tituloFigurinha.setText("Figurinhas ("+packFigurinhasDAO.getQuantidade()+"/10)");

            rvFigurinhas.setAdapter(adapter);

        }else{
            rvFigurinhas.setVisibility(View.GONE);
            card_sem_figurinhas.setVisibility(View.VISIBLE);
        }

        // MULTIPLY blends the darker theme color into the spinner's drawable.
        progressBar.getIndeterminateDrawable().setColorFilter(Color.parseColor(cor2), PorterDuff.Mode.MULTIPLY);

        tudo.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), CategoriaActivity.class);
                Bundle b = new Bundle();
                b.putInt("id", 2);
                b.putString("titulo", "Todos os Packs");
                intent.putExtras(b);
                getActivity().startActivity(intent);
            }
        });

        // The main list gets a vertical linear layout whether or not a connection is found.
        LinearLayoutManager llm = new LinearLayoutManager(getActivity());
        rv.setLayoutManager(llm);

        // Both tasks start only when a connection is found. DescobrirTask also receives the
        // progress and online views so it can update them.
        if (Conexao.verificaConexao(getContext())) {
            EventosTask eventosTask = new EventosTask(getActivity(), rvEventos, linearEventos, capa);
            eventosTask.execute();

            DescobrirTask descobrirTask = new DescobrirTask(getActivity(), rv, progress, online);
            descobrirTask.execute();
        }else {
            // Offline branch: hides the spinner, fills the main list with the offline adapter and
            // shows the online frame.
            progress.setVisibility(View.GONE);
            SemInternetAdapter adapter = new SemInternetAdapter(getActivity());
            rv.setAdapter(adapter);
            online.setVisibility(View.VISIBLE);
        }

        return v;
    }
}
