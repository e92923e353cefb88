/*
 * Shows Packs as cards of the card layout, each with a title, an optional rank and an image loaded
 * by Picasso. A tap reports the pack's id and name to the OpenClickListener. A long press starts a
 * ShareTask for that pack. The tipo flag chosen by the caller decides whether each card shows its
 * ordinal position.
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
import dalrazo.com.br.packdememes.interfaces.OpenClickListener;
import dalrazo.com.br.packdememes.task.ShareTask;

public class CategoriaAdapter extends RecyclerView.Adapter<CategoriaAdapter.PersonViewHolder> {

    private List<Packs> packs;
    private OpenClickListener btnClickListener;
    private Context context;
    /**
     * 0 hides the rank label; any other value shows it.
     */
    private int tipo;

    public class PersonViewHolder extends RecyclerView.ViewHolder {

        CardView cardView;
        TextView titulo, posicao;
        ImageView imagem;

        PersonViewHolder(View itemView) {
            super(itemView);
            cardView = itemView.findViewById(R.id.card_view);
            titulo = itemView.findViewById(R.id.titulo);
            posicao = itemView.findViewById(R.id.position);
            imagem = itemView.findViewById(R.id.icon);
        }
    }

    public CategoriaAdapter(List<Packs> packs, Context context, OpenClickListener funcaoPedido, int tipo){
        this.packs = packs;
        this.context = context;
        this.btnClickListener = funcaoPedido;
        this.tipo = tipo;
    }

    @Override
    public PersonViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.card, viewGroup, false);
        PersonViewHolder pvh = new PersonViewHolder(v);
        return pvh;
    }

    @Override
    public void onBindViewHolder(PersonViewHolder personViewHolder, final int i) {
        final int id = packs.get(i).getId();
        final String nome = packs.get(i).getNome();
        personViewHolder.titulo.setText(nome);

        // When tipo is not 0, the rank is the 1-based list position plus a º sign: index 0 shows
        // 1º and index 4 shows 5º. It follows list order, not any field of the pack.
        if(tipo == 0){
            personViewHolder.posicao.setText("");
            personViewHolder.posicao.setVisibility(View.GONE);
        }else{
            personViewHolder.posicao.setText((i+1)+"º");
            personViewHolder.posicao.setVisibility(View.VISIBLE);
        }

        // id and nome are captured per bind, so the click reports the pack that was shown when the
        // card was bound.
        personViewHolder.cardView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(btnClickListener != null){
                    btnClickListener.onBtnClick(id, nome);
                }
            }
        });
        personViewHolder.cardView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
            // ShareTask receives the pack id with 0 as its second argument. Returning true
            // consumes the long press, so no ordinary click follows it.
            new ShareTask(id, 0, context).execute();
            return true;
            }
        });
        // The image address is a fixed base plus getImagem(). Picasso loads in the background, and
        // a new into() on a recycled card replaces the request still pending for that ImageView.
        Picasso.with(context).load("http://imagens.example/meme/"+packs.get(i).getImagem()).into(personViewHolder.imagem);
    }
    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
    }

    @Override
    public int getItemCount() {
        return packs.size();
    }
}
