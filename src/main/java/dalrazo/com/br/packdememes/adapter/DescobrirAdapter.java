/*
 * Builds the discovery screen as one row per Categoria: a title in the theme's dark colour, a mais
 * button on the light colour, and a nested list of that category's packs. Each bind turns the
 * category's JSON packs into Packs and hands them to a new PesquisaPackAdapter. mais reports the
 * category to the BtnClickListener, while a tap on a pack opens PackActivity directly.
 */
package dalrazo.com.br.packdememes.adapter;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.preference.PreferenceManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import dalrazo.com.br.packdememes.R;
import dalrazo.com.br.packdememes.activity.PackActivity;
import dalrazo.com.br.packdememes.classe.Categoria;
import dalrazo.com.br.packdememes.classe.Packs;
import dalrazo.com.br.packdememes.classe.Temas;
import dalrazo.com.br.packdememes.interfaces.BtnClickListener;
import dalrazo.com.br.packdememes.interfaces.OpenClickListener;

import org.json.JSONArray;
import org.json.JSONObject;

public class DescobrirAdapter extends RecyclerView.Adapter<DescobrirAdapter.PersonViewHolder> {

    private List<Categoria> categorias;
    private Context context;
    private BtnClickListener btnClickListener;
    int temaID;
    SharedPreferences preferences;

    public class PersonViewHolder extends RecyclerView.ViewHolder {

        TextView titulo;
        RecyclerView rv;
        Button mais;

        PersonViewHolder(View itemView) {
            super(itemView);
            titulo = itemView.findViewById(R.id.titulo);
            mais = itemView.findViewById(R.id.mais);
            rv = itemView.findViewById(R.id.rv);
        }
    }

    /**
     * temaID is read only once, here, with a default of 1, so a theme change shows only after a
     * new adapter is built.
     */
    public DescobrirAdapter(List<Categoria> categorias, Context context, BtnClickListener funcaoPedido){
        this.categorias = categorias;
        this.context = context;
        this.btnClickListener = funcaoPedido;
        preferences = PreferenceManager.getDefaultSharedPreferences(context);
        temaID = preferences.getInt("temaID", 1);
    }

    @Override
    public PersonViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.lista_categoria, viewGroup, false);
        PersonViewHolder pvh = new PersonViewHolder(v);
        return pvh;
    }

    @Override
    public void onBindViewHolder(final PersonViewHolder personViewHolder, final int i) {
        Temas.getGradiente(temaID);
        String lighterColor = Temas.getLighterColor(temaID);
        // Both colour strings go through Color.parseColor, which throws on text it cannot parse,
        // so Temas must return valid colours for the stored id.
        String colorDark = Temas.getDarkerColor(temaID);

        personViewHolder.titulo.setText(categorias.get(i).getNome());
        personViewHolder.titulo.setTextColor(Color.parseColor(colorDark));
        personViewHolder.mais.setTextColor(Color.WHITE);

        // A solid fill with a 100 px radius gives the mais button rounded ends, with white text
        // drawn on the light colour.
        GradientDrawable gd = new GradientDrawable();
        gd.setColor(Color.parseColor(lighterColor));
        gd.setCornerRadius(100f);
        personViewHolder.mais.setBackground(gd);

        personViewHolder.mais.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                // Sends the category's id and name, read through the position i captured at bind
                // time.
                if (btnClickListener != null) {
                    btnClickListener.onBtnClick(categorias.get(i).getId(), categorias.get(i).getNome());
                }
            }
        });

        List<Packs> packs = new ArrayList<>();

        // Each entry needs id (a value holding an integer), nome and img; the third Packs argument
        // is always empty. An entry with a missing key or a non-numeric id throws inside the try
        // and is printed and skipped. For example, three entries with one bad id give a row of two
        // packs.
        JSONArray jsonArrayPack = categorias.get(i).getPacks();
        for (int j=0;j<jsonArrayPack.length();j++)
        {
            try {
                JSONObject objetoJson = jsonArrayPack.getJSONObject(j);
                packs.add(
                        new Packs(
                                Integer.parseInt(objetoJson.getString("id")),
                                objetoJson.getString("nome"),
                                "",
                                objetoJson.getString("img")
                        ));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        int tipo = 0;

        // Category id 2 is the only one given tipo 1; every other category gets 0. The value is
        // passed on to PesquisaPackAdapter.
        if(categorias.get(i).getId() == 2){
            tipo = 1;
        }else{
            tipo = 0;
        }
        PesquisaPackAdapter adapter = new PesquisaPackAdapter(packs, this.context, new OpenClickListener() {
            @Override
            public void onBtnClick(int id, String nome) {
                // Opens PackActivity with extras id, titulo and tipo. tipo is always the string
                // "0", not an int, so the receiving side must read it as a String.
                Intent intent = new Intent(context, PackActivity.class);
                Bundle parametros = new Bundle();
                parametros.putInt("id", id);
                parametros.putString("titulo", nome);
                parametros.putString("tipo", "0");
                intent.putExtras(parametros);
                context.startActivity(intent);
            }
        }, tipo);
        // A new nested adapter is built on every bind, so each row that scrolls into view parses
        // its pack JSON again.
        personViewHolder.rv.setAdapter(adapter);
    }
    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
    }

    @Override
    public int getItemCount() {
        return categorias.size();
    }
}
