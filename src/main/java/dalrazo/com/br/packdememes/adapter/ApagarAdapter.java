/*
 * Binds a list of Packs to rows of the lista_apagar layout, each row showing the pack name and an
 * icon. Tapping the icon passes that pack's id and tags to the BtnClickListener given at
 * construction. The adapter never changes the list itself, so the caller must edit the list and
 * then notify the adapter.
 */
package dalrazo.com.br.packdememes.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import dalrazo.com.br.packdememes.R;
import dalrazo.com.br.packdememes.classe.Packs;
import dalrazo.com.br.packdememes.interfaces.BtnClickListener;

public class ApagarAdapter extends RecyclerView.Adapter<ApagarAdapter.PersonViewHolder> {

    private List<Packs> packs;
    private BtnClickListener btnClickListener;

    public class PersonViewHolder extends RecyclerView.ViewHolder {
        TextView titulo;
        ImageView botao;

        PersonViewHolder(View itemView) {
            super(itemView);
            titulo = itemView.findViewById(R.id.titulo);
            botao = itemView.findViewById(R.id.icone);
        }
    }

    /**
     * The list is kept by reference, so later edits to it show up here once the adapter is
     * notified.
     */
    public ApagarAdapter(List<Packs> packs, BtnClickListener funcaoPedido){
        this.packs = packs;
        this.btnClickListener = funcaoPedido;
    }

    @Override
    public PersonViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.lista_apagar, viewGroup, false);
        PersonViewHolder pvh = new PersonViewHolder(v);
        return pvh;
    }

    @Override
    public void onBindViewHolder(PersonViewHolder personViewHolder, final int i) {
        personViewHolder.titulo.setText(packs.get(i).getNome());
        personViewHolder.botao.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                // A null listener leaves the icon inert. i is the position captured at bind time,
                // so the list must not be reordered without a rebind, or the click reports a
                // different pack.
                if (btnClickListener != null) {
                    btnClickListener.onBtnClick(packs.get(i).getId(), packs.get(i).getTags());
                }
            }
        });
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
