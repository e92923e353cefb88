/*
 * Lists packs as cards, each row showing a pack name and a remote image whose file name comes from
 * the Packs item. The tipo flag decides whether a one-based rank label is shown. A tap passes the
 * pack id and name to the OpenClickListener, and a long press starts a ShareTask for that pack.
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

public class PesquisaPackAdapter extends RecyclerView.Adapter<PesquisaPackAdapter.PersonViewHolder> {

    private List<Packs> packs;
    private OpenClickListener btnClickListener;
    private Context context;
    /**
     * 0 hides the rank label; any other value shows it.
     */
    private int tipo;

    public PesquisaPackAdapter(List<Packs> packs, Context context, OpenClickListener btnClickListener, int tipo) {
        this.packs = packs;
        this.context = context;
        this.btnClickListener = btnClickListener;
        this.tipo = tipo;
    }

    @Override
    public PersonViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.search_pack, parent, false);

        return new PersonViewHolder(view);
    }

    @Override
    public void onBindViewHolder(PersonViewHolder holder, final int position) {
        final int id = packs.get(position).getId();
        final String nome = packs.get(position).getNome();


        holder.titulo.setText(nome);

        // For tipo 0 the label is both cleared and hidden, so a recycled row never shows a stale
        // rank.
        if(tipo == 0){
            holder.posicao.setText("");
            holder.posicao.setVisibility(View.GONE);
        }else{
            // The rank is one-based: position 0 reads 1º and position 9 reads 10º.
            holder.posicao.setText((position+1) + "º");
            holder.posicao.setVisibility(View.VISIBLE);
        }

        holder.cardView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if(btnClickListener != null){
                    btnClickListener.onBtnClick(id, nome);
                }
            }
        });

        // Returning true consumes the long press, so the plain click listener does not also fire.
        holder.cardView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                new ShareTask(id, 0, context).execute();
                return true;
            }
        });

        // The image name is appended to a fixed base address, and Picasso loads the result
        // asynchronously into the row.
        Picasso.with(context).load("http://media-host.example/meme/" + packs.get(position).getImagem()).into(holder.imagem);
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
            cardView = (CardView) itemView.findViewById(R.id.card_view);
            titulo = (TextView) itemView.findViewById(R.id.titulo);
            posicao = (TextView) itemView.findViewById(R.id.position);
            imagem = (ImageView) itemView.findViewById(R.id.icon);
        }
    }
}
