/*
 * Lists the names of either Packs or PackFigurinhas records and lets the user reorder them by
 * dragging. packTipo, set once in the constructor, decides which list and DAO every method uses: 0
 * means Packs, anything else means PackFigurinhas. Touching a row's handle asks the
 * OnStartDragListener to start a drag. The touch helper then reports each move to onItemMove,
 * which swaps the in-memory entries, notifies the RecyclerView and passes the same positions to
 * the DAO's changePosition. It also sets the "restartLayout" preference to 1.
 */
package dalrazo.com.br.packdememes.adapter;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.Collections;
import java.util.List;

import dalrazo.com.br.packdememes.R;
import dalrazo.com.br.packdememes.classe.PackFigurinhas;
import dalrazo.com.br.packdememes.classe.Packs;
import dalrazo.com.br.packdememes.data.PackFigurinhasDAO;
import dalrazo.com.br.packdememes.data.PacksDAO;
import dalrazo.com.br.packdememes.helper.ItemTouchHelperAdapter;
import dalrazo.com.br.packdememes.helper.ItemTouchHelperViewHolder;
import dalrazo.com.br.packdememes.helper.OnStartDragListener;

public class OrganizarAdapter extends RecyclerView.Adapter<OrganizarAdapter.ItemViewHolder> implements ItemTouchHelperAdapter {

    private final OnStartDragListener mDragStartListener;
    /**
     * Filled only when packTipo is 0; otherwise it stays null, and every method branches on
     * packTipo before touching it.
     */
    private List<Packs> packs;
    /**
     * Filled only when packTipo is not 0; otherwise it stays null.
     */
    private List<PackFigurinhas> packFigurinhas;
    private int packTipo;
    private PacksDAO packsDAO;
    private PackFigurinhasDAO packFigurinhasDAO;
    private SharedPreferences preferences;

    /**
     * The DAO matching packTipo must be non-null, because its list() is called immediately; the
     * other DAO argument may be null.
     */
    public OrganizarAdapter(Context context, OnStartDragListener dragListener, int packTipo, PacksDAO packsDAO, PackFigurinhasDAO packFigurinhasDAO, SharedPreferences preferences) {
        mDragStartListener = dragListener;
        this.packTipo = packTipo;
        if(packTipo==0) {
            this.packsDAO = packsDAO;
            // The list is read once here and then kept in step only by the swaps in onItemMove.
            packs = this.packsDAO.list();
        }
        else{
            this.packFigurinhasDAO = packFigurinhasDAO;
            packFigurinhas = this.packFigurinhasDAO.list();
        }
        this.preferences = preferences;
    }

    @Override
    public ItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.lista_ordenar, parent, false);
        return new ItemViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(final ItemViewHolder holder, int position) {
        // Uses the position to index whichever list packTipo selected; the name is the only text
        // shown per row.
        if(packTipo==0)
            holder.textView.setText(packs.get(position).getNome());
        else
            holder.textView.setText(packFigurinhas.get(position).getNome());

        // Start a drag whenever the handle view is touched
        holder.handleView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Only the initial press starts the drag, so the row lifts as soon as the handle
                // is touched. Returning false leaves the event unconsumed for other handlers.
                if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
                    mDragStartListener.onStartDrag(holder);
                }
                return false;
            }
        });
    }

    @Override
    public void onItemDismiss(int position) {
        // Only tells the RecyclerView that the row at this position was removed.
        notifyItemRemoved(position);
    }

    @Override
    public boolean onItemMove(int fromPosition, int toPosition) {
        if(packTipo==0) {
            // Swaps the two entries, for example [A, B, C] with from 1 and to 2 becomes [A, C, B],
            // before the view is notified of the move.
            Collections.swap(packs, fromPosition, toPosition);
            notifyItemMoved(fromPosition, toPosition);

            // The same from and to indices reach the DAO after the in-memory list and the view
            // have been updated.
            packsDAO.changePosition(fromPosition, toPosition);
        }
        else{
            Collections.swap(packFigurinhas, fromPosition, toPosition);
            notifyItemMoved(fromPosition, toPosition);

            packFigurinhasDAO.changePosition(fromPosition, toPosition);
        }

        // Each move sets "restartLayout" to 1. apply() saves the change in the background without
        // blocking the drag.
        SharedPreferences.Editor editor = preferences.edit();
        editor.putInt("restartLayout", 1);
        editor.apply();

        // Returning true tells the touch helper the move was accepted.
        return true;
    }

    @Override
    public int getItemCount() {
        // The row count comes from whichever list packTipo selected.
        if(packTipo==0)
            return packs.size();
        else
            return packFigurinhas.size();
    }

    /**
     * Implements ItemTouchHelperViewHolder so a row can change its look while it is picked up and
     * restore it when released.
     */
    public static class ItemViewHolder extends RecyclerView.ViewHolder implements ItemTouchHelperViewHolder {

        public final TextView textView;
        public final ImageView handleView;

        public ItemViewHolder(View itemView) {
            super(itemView);
            textView = itemView.findViewById(R.id.text);
            handleView = itemView.findViewById(R.id.handle);
        }

        @Override
        public void onItemSelected() {
            // Light gray marks the row that is currently being dragged.
            itemView.setBackgroundColor(Color.LTGRAY);
        }

        @Override
        public void onItemClear() {
            // 0 is a fully transparent color, which removes the drag highlight.
            itemView.setBackgroundColor(0);
        }
    }
}
