/*
 * Binds PackFigurinhas to rows of the lista_apagar layout, each showing the sticker pack name and
 * an icon. Tapping the icon passes the pack's id and its icone string to the BtnClickListener. The
 * list is held by reference, so the caller edits it and notifies the adapter to refresh the rows.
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
import dalrazo.com.br.packdememes.classe.PackFigurinhas;
import dalrazo.com.br.packdememes.interfaces.BtnClickListener;

public class ApagarPacksFigurinhasAdapter extends RecyclerView.Adapter<ApagarPacksFigurinhasAdapter.PersonViewHolder> {

    private List<PackFigurinhas> packFigurinhas;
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
     * funcaoPedido may be null, in which case taps on the icon are ignored.
     */
    public ApagarPacksFigurinhasAdapter(List<PackFigurinhas> packFigurinhas, BtnClickListener funcaoPedido){
        this.packFigurinhas = packFigurinhas;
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
        personViewHolder.titulo.setText(packFigurinhas.get(i).getNome());
        personViewHolder.botao.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                // The second argument is getIcone, not a name or tags, so any listener shared with
                // another adapter must know which one called it. Position i is fixed at bind time,
                // so the list must not be reordered without a rebind.
                if (btnClickListener != null) {
                    btnClickListener.onBtnClick(packFigurinhas.get(i).getId(), packFigurinhas.get(i).getIcone());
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
        // An empty list yields zero rows; a null list would throw a NullPointerException here.
        return packFigurinhas.size();
    }
}
