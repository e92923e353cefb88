/*
 * Binds a grid of meme images for a RecyclerView. Each cell loads its image URL with Picasso
 * behind a progress overlay tinted with the keyboard theme colour. Taps and long presses go to two
 * separate GridClickListener instances, each given the adapter position, the meme id and its tags
 * string. The theme colour is read from default SharedPreferences on every bind, so a theme change
 * shows up as cells are rebound.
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
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import androidx.preference.PreferenceManager;
import androidx.recyclerview.widget.RecyclerView;

import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

import dalrazo.com.br.packdememes.R;
import dalrazo.com.br.packdememes.classe.Memes;
import dalrazo.com.br.packdememes.classe.Temas;
import dalrazo.com.br.packdememes.interfaces.GridClickListener;

import org.json.JSONObject;

public class ShareAdapter extends RecyclerView.Adapter<ShareAdapter.PersonViewHolder> {

    private Context context;
    private GridClickListener gridLongClickListener;
    private GridClickListener gridClickListener;

    /**
     * The constructor replaces this with the caller's list and uses that same reference, so the
     * caller's later edits need a notify call before they show.
     */
    private List<Memes> mItems = new ArrayList<>();

    SharedPreferences preferences;
    private JSONObject galeria;
    private final LayoutInflater mInflater;


    public ShareAdapter(Context context, List<Memes> memes, GridClickListener gridLongClickListener, GridClickListener gridClickListener) {
        mInflater = LayoutInflater.from(context);
        this.context = context;
        this.mItems = memes;
        this.gridLongClickListener = gridLongClickListener;
        this.gridClickListener = gridClickListener;
        preferences = PreferenceManager.getDefaultSharedPreferences(context);
    }

    @Override
    public PersonViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.grid_item_keyboard, parent, false);
        return new PersonViewHolder(view);
    }

    @Override
    public void onBindViewHolder(PersonViewHolder holder, final int position) {

        final int id = mItems.get(position).getId();
        final String tipo = mItems.get(position).getTags();

        // The theme id defaults to 10 when temaIDKB is unset. Color.parseColor throws
        // IllegalArgumentException if the returned string is not a valid colour.
        String cor = Temas.getDarkerColor(preferences.getInt("temaIDKB", 10));
        // MULTIPLY multiplies the spinner's own pixels by the theme colour rather than painting
        // over them.
        holder.progressBar.getIndeterminateDrawable().setColorFilter(Color.parseColor(cor), PorterDuff.Mode.MULTIPLY);

        holder.picture.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if(gridLongClickListener != null){
                    gridLongClickListener.onGridClick(position, id, tipo);
                }
                // Returning true consumes the press, so the tap listener below does not fire as
                // well.
                return true;
            }
        });

        holder.picture.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(gridClickListener != null){
                    gridClickListener.onGridClick(position, id, tipo);
                }
            }
        });

        String url = mItems.get(position).getImagem();

        // Shown before each load because a recycled cell may have hidden it for an earlier image.
        // Both callbacks hide it, so a failed load does not leave the spinner running.
        holder.progress.setVisibility(View.VISIBLE);
        Picasso.with(context).load(url).into(holder.picture, new Callback() {

            @Override
            public void onSuccess() {
                holder.progress.setVisibility(View.GONE);
            }

            @Override
            public void onError() {
                holder.progress.setVisibility(View.GONE);
            }
        });
    }

    @Override
    public int getItemCount() {
        return mItems.size();
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    /**
     * Holds one cell's overlay container, the spinner inside it, and the image view.
     */
    public class PersonViewHolder extends RecyclerView.ViewHolder {

        RelativeLayout progress;
        ProgressBar progressBar;
        ImageView picture;

        PersonViewHolder(View itemView) {
            super(itemView);
            progress = (RelativeLayout) itemView.findViewById(R.id.progress);
            progressBar = (ProgressBar) itemView.findViewById(R.id.progressBar);
            picture = (ImageView) itemView.findViewById(R.id.picture);
        }
    }

}
