/*
 * Offers a fixed set of colour themes as cards in a RecyclerView, each card painted with the
 * gradient Temas returns for its number. A tap reports that theme number to the OpenClickListener
 * with an empty name.
 */
package dalrazo.com.br.packdememes.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import dalrazo.com.br.packdememes.R;
import dalrazo.com.br.packdememes.classe.Temas;
import dalrazo.com.br.packdememes.interfaces.OpenClickListener;

public class TemaAdapter extends RecyclerView.Adapter<TemaAdapter.PersonViewHolder> {

    private OpenClickListener btnClickListener;

    public TemaAdapter(OpenClickListener btnClickListener){
        this.btnClickListener = btnClickListener;
    }

    @Override
    public PersonViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.card_tema, parent, false);

        return new PersonViewHolder(view);
    }

    @Override
    public void onBindViewHolder(PersonViewHolder holder, int index) {

        // Themes are numbered from 1, so adapter index 0 binds theme 1 and index 66 binds theme
        // 67. The same number drives both the background and the click.
        final int position = index + 1;

        holder.view.setBackground(Temas.getGradiente(position));

        holder.cardView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if(btnClickListener != null){
                    btnClickListener.onBtnClick(position, "");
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
        // A fixed count with no backing list, so theme numbers 1 to 67 are requested from
        // Temas.getGradiente.
        return 67;
    }

    public class PersonViewHolder extends RecyclerView.ViewHolder {

        CardView cardView;
        View view;

        PersonViewHolder(View itemView) {
            super(itemView);
            cardView = (CardView) itemView.findViewById(R.id.card_view);
            view = itemView.findViewById(R.id.background);
        }
    }
}
