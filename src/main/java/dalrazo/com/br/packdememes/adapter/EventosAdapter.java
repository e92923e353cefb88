/*
 * Shows a list of packs as cards, each with its name and a remote image, and reports card taps to
 * a BtnClickListener. onCreateViewHolder inflates the search_pack row, PersonViewHolder looks up
 * its views once, and onBindViewHolder fills them from the Packs at the given position. The list
 * passed to the constructor is kept by reference, so getItemCount and binding see any later
 * changes the caller makes to it.
 */
package dalrazo.com.br.packdememes.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.squareup.picasso.Picasso;

import java.util.List;

import dalrazo.com.br.packdememes.R;
import dalrazo.com.br.packdememes.classe.Packs;
import dalrazo.com.br.packdememes.interfaces.BtnClickListener;

public class EventosAdapter extends RecyclerView.Adapter<EventosAdapter.PersonViewHolder> {
    private List<Packs> packs;
    private Context context;
    private String capa;
    private BtnClickListener btnClickListener;

    public EventosAdapter(List<Packs> pks, Context ctx, BtnClickListener btnClickListener) {
        this.packs = pks;
        capa = capa;
        this.context = ctx;
        this.btnClickListener = btnClickListener;
    }

    @Override
    public PersonViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView =  LayoutInflater
                .from(parent.getContext())
                .inflate(R.layout.search_pack, parent, false);

        return new PersonViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(PersonViewHolder holder, final int position) {

        // id and nome are copied into finals so that the click listener created below keeps the
        // values of this row.
        final int id = packs.get(position).getId();
        final String nome = packs.get(position).getNome();

        holder.titulo.setText(nome);
        // The position label is cleared and hidden on every bind, so no row shows it, even when a
        // holder is reused.
        holder.posicao.setText("");
        holder.posicao.setVisibility(View.GONE);

        holder.cardView.setOnClickListener(new  View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // The listener may be null, and taps then do nothing.
                if (btnClickListener != null) {
                    btnClickListener.onBtnClick(id, nome);
                }
            }
        });

        // The image address is a fixed server folder plus the pack's image file name, and Picasso
        // loads it asynchronously into the icon view.
        String url = "http://app-host.example/admin/database/img/evento/" + packs.get(position).getImagem();
        Picasso.with(context).load(url).into(holder.imagem);
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
    }

    @Override
    public int getItemCount() {
        return packs.size();
    }

    public class PersonViewHolder extends RecyclerView.ViewHolder {
        CardView cardView;
        TextView titulo;
        TextView posicao;
        ImageView imagem;

        PersonViewHolder(View itemView) {
            super(itemView);
            cardView = itemView.findViewById(R.id.card_view);
            titulo =  itemView.findViewById(R.id.titulo);
            posicao =  itemView.findViewById(R.id.position);
            imagem =  itemView.findViewById(R.id.icon);
        }
    }
}
