/*
 * Shows a single static card inflated from card_sem_internet in a RecyclerView, with no data to
 * bind and no click handling.
 */
package dalrazo.com.br.packdememes.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import dalrazo.com.br.packdememes.R;

public class SemInternetAdapter extends RecyclerView.Adapter<SemInternetAdapter.PersonViewHolder> {

    private Context context;

    public SemInternetAdapter(Context context){
        this.context = context;
    }

    @Override
    public PersonViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.card_sem_internet, parent, false);

        return new PersonViewHolder(view);
    }

    @Override
    public void onBindViewHolder(PersonViewHolder holder, final int position) {
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
    }

    @Override
    public int getItemCount() {
        // Always exactly one row, so this card is the only thing the RecyclerView displays.
        return 1;
    }

    public class PersonViewHolder extends RecyclerView.ViewHolder {

        PersonViewHolder(View itemView) {
            super(itemView);

        }
    }
}
