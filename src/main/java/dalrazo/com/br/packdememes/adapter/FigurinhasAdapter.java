/*
 * Shows the stickers of a pack in a grid, loading each one from a local file path and tinting the
 * loading spinner with the theme's darker color. It runs in one of two modes, fixed at
 * construction. In delete mode each cell shows a delete button whose icon reports the tap;
 * otherwise tapping the picture reports it, and the sticker used as the pack's icon gets a marker.
 * Both modes forward idFigurinha, idPack and the position to the same ImgClickListener, and image
 * loading goes through loadImageForFiveTimes, which retries failed Picasso loads.
 */
package dalrazo.com.br.packdememes.adapter;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.preference.PreferenceManager;
import androidx.recyclerview.widget.RecyclerView;

import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.util.List;

import dalrazo.com.br.packdememes.R;
import dalrazo.com.br.packdememes.classe.Figurinha;
import dalrazo.com.br.packdememes.classe.Temas;
import dalrazo.com.br.packdememes.data.PackFigurinhasDAO;
import dalrazo.com.br.packdememes.interfaces.ImgClickListener;

public class FigurinhasAdapter extends RecyclerView.Adapter<FigurinhasAdapter.PersonViewHolder> {
    private Context context;
    private List<Figurinha> mItems;
    private boolean isDelete;
    private ImgClickListener imgClickListener;
    private SharedPreferences preferences;

    public FigurinhasAdapter(Context context, List<Figurinha> mItems, boolean isDelete, ImgClickListener imgClickListener) {
        this.context = context;
        this.mItems = mItems;
        this.isDelete = isDelete;
        this.imgClickListener = imgClickListener;
        this.preferences = PreferenceManager.getDefaultSharedPreferences(context);
    }

    @NonNull
    @Override
    public PersonViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View itemView =  LayoutInflater.from(parent.getContext()).inflate(R.layout.grid_item, parent, false);
        return new PersonViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(@NonNull final PersonViewHolder holder, final int position) {
        // The theme id is read from default shared preferences on each bind, defaulting to 1, so a
        // theme change shows on the next rebind.
        int tema = preferences.getInt("temaID", 1);

        final File file = new File(mItems.get(position).getFigurinha());
        final int idFigurinha = mItems.get(position).getIdFigurinha();
        final int idPack = mItems.get(position).getIdPack();
        // Asks the DAO for the pack's icon sticker id on every bind, and this row compares it with
        // its own id below.
        PackFigurinhasDAO packFigurinhasDAO = PackFigurinhasDAO.getInstance(context);
        int icone = packFigurinhasDAO.getIcone(idPack);

        String hex = Temas.getDarkerColor(tema);
        // MULTIPLY blends the spinner drawable with the theme color. Color.parseColor throws
        // IllegalArgumentException if the returned string is not a valid color.
        holder.progressBar.getIndeterminateDrawable().setColorFilter(Color.parseColor(hex), PorterDuff.Mode.MULTIPLY);

        if (isDelete) {
            holder.deleteButton.setVisibility(View.VISIBLE);
            holder.deleteButtonIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (imgClickListener != null) imgClickListener.onImgClick(idFigurinha, idPack, position);
                }
            });
        } else {
            holder.picture.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (imgClickListener != null) imgClickListener.onImgClick(idFigurinha, idPack, position);
                }
            });
            // The marker is hidden first because holders are recycled, and a marker from a
            // previous row could otherwise stay visible. For example, if the pack icon is sticker
            // 7, only the cell whose idFigurinha is 7 shows it.
            holder.setIcon.setVisibility(View.GONE);
            if (icone == mItems.get(position).getIdFigurinha()) holder.setIcon.setVisibility(View.VISIBLE);
        }

        // The overlay stays up until a load succeeds.
        holder.progress.setVisibility(View.VISIBLE);
        loadImageForFiveTimes(file, holder, 1);
    }

    /**
     * Loads the file into the picture, counting attempts from 1, and each onError starts attempt
     * time + 1. Called from onBindViewHolder with 1, this gives at most five loads. After the
     * fifth failure no further load starts and the overlay is left visible; onSuccess hides it.
     */
    private void loadImageForFiveTimes(final File file, final PersonViewHolder holder, final int time) {
        if (time <= 5) {
            Picasso.with(context).load(file).into(holder.picture, new Callback() {
                @Override
                public void onSuccess() {
                    holder.progress.setVisibility(View.GONE);
                }

                @Override
                public void onError() {
                    loadImageForFiveTimes(file, holder, time + 1);
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        return mItems.size();
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
    }

    public long getItemId(int position) {
        return 0;
    }

    public class PersonViewHolder extends RecyclerView.ViewHolder {
        RelativeLayout progress;
        ProgressBar progressBar;
        ImageView picture;
        LinearLayout deleteButton;
        ImageView deleteButtonIcon;
        ImageView setIcon;

        PersonViewHolder(View itemView) {
            super(itemView);
            progress = itemView.findViewById(R.id.progress);
            progressBar = itemView.findViewById(R.id.progressBar);
            deleteButton = itemView.findViewById(R.id.delete);
            deleteButtonIcon =  itemView.findViewById(R.id.deleteIcon);
            picture =  itemView.findViewById(R.id.picture);
            setIcon = itemView.findViewById(R.id.setIcon);
        }
    }
}
