/*
 * Shows memes in a grid and behaves according to tipo, fixed at construction: 0 only displays, 1
 * adds a favorite toggle, 2 a delete button and 3 a hide/show toggle. In modes other than 2 and 3,
 * a tap is forwarded to the ImgClickListener. A long press counts the meme as used, records it in
 * recents and opens the system share sheet with the image. Favorite and hidden state are written
 * through MemesDAO and recents through RecentesDAO, while the theme and a restartLayout flag live
 * in default shared preferences. Every bind ends by loading the image with Picasso behind a
 * progress overlay.
 */
package dalrazo.com.br.packdememes.adapter;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.core.content.FileProvider;
import androidx.preference.PreferenceManager;
import androidx.recyclerview.widget.RecyclerView;

import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import java.util.ArrayList;
import java.util.List;

import dalrazo.com.br.packdememes.R;
import dalrazo.com.br.packdememes.classe.Conexao;
import dalrazo.com.br.packdememes.classe.Memes;
import dalrazo.com.br.packdememes.classe.Recentes;
import dalrazo.com.br.packdememes.classe.Share;
import dalrazo.com.br.packdememes.classe.Temas;
import dalrazo.com.br.packdememes.data.MemesDAO;
import dalrazo.com.br.packdememes.data.RecentesDAO;
import dalrazo.com.br.packdememes.interfaces.ImgClickListener;
import dalrazo.com.br.packdememes.task.PopTask;

public class ImageAdapter extends RecyclerView.Adapter<ImageAdapter.PersonViewHolder> {
    private Context context;
    private List<Memes> mItems = new ArrayList<>();
    private ImgClickListener imgClickListener;
    private int tipo;

    private MemesDAO memesDAO;
    private RecentesDAO recentesDAO;
    SharedPreferences preferences;
    // o Picasso guarda o Target só por referência fraca: o campo o segura até a imagem chegar
    private Target alvo;

    public ImageAdapter(Context context, List<Memes> mItems, ImgClickListener imgClickListener, int tipo) {
        this.context = context;
        this.mItems = mItems;
        this.imgClickListener = imgClickListener;
        this.tipo = tipo;
        this.memesDAO = MemesDAO.getInstance(context);
        this.recentesDAO = RecentesDAO.getInstance(context);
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
        // These values are copied into finals so that the listeners made below keep this row's
        // data.
        final int id = mItems.get(position).getId();
        final String tipo_meme = mItems.get(position).getTags();
        final String item = mItems.get(position).getImagem();
        final int idPack = mItems.get(position).getIdpack();
        final int referencia = mItems.get(position).getReferencia();

        String hex = Temas.getDarkerColor(preferences.getInt("temaID", 1));
        holder.progressBar.getIndeterminateDrawable().setColorFilter(Color.parseColor(hex), PorterDuff.Mode.MULTIPLY);

        // In delete and hide modes the picture gets no click handlers, so taps go only to that
        // mode's buttons.
        if (tipo != 2 && tipo != 3) {
            holder.picture.setOnClickListener(new  View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (imgClickListener != null) imgClickListener.onImgClick(id, referencia, position);
                }
            });

            holder.picture.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    // Tags equal to "1" mark a personal meme, whose popularity is counted locally
                    // in MemesDAO. Any other meme has it counted on the server through PopTask,
                    // and only when Conexao reports a connection.
                    if (!tipo_meme.equals("1")) {
                        if (Conexao.verificaConexao(context))
                            new PopTask("meme_pop.php?id=" + id).execute();
                    } else memesDAO.incrementaPop(id);

                    // The recent entry stores the same personal flag, so tags "1" gives pessoal
                    // true.
                    boolean pessoal = tipo_meme.equals("1");
                    Recentes recente = new Recentes(id, referencia, pessoal, item);
                    recentesDAO.save(recente);

                    // Assigning the Target to alvo keeps it reachable until the bitmap arrives,
                    // and each new long press replaces it.
                    Picasso.with(context).load(mItems.get(position).getImagem()).into(alvo = new Target() {
                        @Override
                        public void onBitmapLoaded(final Bitmap bitmap, Picasso.LoadedFrom from) {
                            final Intent intent = new Intent();
                            intent.setAction(Intent.ACTION_SEND);

                            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                                intent.putExtra(Intent.EXTRA_STREAM, FileProvider.getUriForFile(context, context.getPackageName() + ".provider", Share.getLocalBitmapUri(bitmap, context)));
                            }else  {
                                intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(Share.getLocalBitmapUri(bitmap, context)));
                            }

                            // The read permission lets the receiving app open the content URI.
                            // NEW_TASK is needed because context may not be an Activity.
                            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                            intent.setType("image/*");
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            context.startActivity(Intent.createChooser(intent, "Compartilhar Meme"));
                        }

                        @Override
                        public void onBitmapFailed(Drawable drawable) {}

                        @Override
                        public void onPrepareLoad(Drawable drawable) {}
                    });

                    // Returning true consumes the long press so that the tap listener does not
                    // also fire.
                    return true;
                }
            });
        }

        // Every mode sets every button's visibility, because recycled holders may carry state from
        // another row.
        if (tipo == 0) {
            holder.favOffButton.setVisibility(View.GONE);
            holder.favOnButton.setVisibility(View.GONE);
            holder.deleteButton.setVisibility(View.GONE);
            holder.ocultarButton.setVisibility(View.GONE);
        }

        if (tipo == 1) {
            // Favorito 0 shows the empty favorite button, and any other value shows the filled
            // one.
            if (mItems.get(position).getFavorito() == 0) {
                holder.favOffButton.setVisibility(View.VISIBLE);
                holder.favOnButton.setVisibility(View.GONE);
                holder.deleteButton.setVisibility(View.GONE);
                holder.ocultarButton.setVisibility(View.GONE);
            } else {
                holder.favOffButton.setVisibility(View.GONE);
                holder.favOnButton.setVisibility(View.VISIBLE);
                holder.deleteButton.setVisibility(View.GONE);
                holder.ocultarButton.setVisibility(View.GONE);
            }

            holder.favOffButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    holder.favOffButton.setVisibility(View.GONE);
                    holder.favOnButton.setVisibility(View.VISIBLE);
                    holder.deleteButton.setVisibility(View.GONE);
                    holder.ocultarButton.setVisibility(View.GONE);
                    // Writes the change to the database and also to the in-memory item, so a later
                    // rebind of this position shows the new state without reloading the list.
                    memesDAO.setFavorito(id, idPack, 1);
                    mItems.get(position).setFavorito(1);
                }
            });

            holder.favOnButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    holder.favOffButton.setVisibility(View.VISIBLE);
                    holder.favOnButton.setVisibility(View.GONE);
                    holder.deleteButton.setVisibility(View.GONE);
                    holder.ocultarButton.setVisibility(View.GONE);
                    memesDAO.setFavorito(id, idPack, 0);
                    mItems.get(position).setFavorito(0);
                }
            });
        }

        if (tipo == 2) {
            holder.favOffButton.setVisibility(View.GONE);
            holder.favOnButton.setVisibility(View.GONE);
            holder.ocultarButton.setVisibility(View.GONE);
            holder.deleteButton.setVisibility(View.VISIBLE);

            holder.deleteButtonIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Passes idPack as the second argument here, while a picture tap passes
                    // referencia.
                    if (imgClickListener != null) imgClickListener.onImgClick(id, idPack, position);
                }
            });
        }

        if (tipo == 3) {
            holder.favOffButton.setVisibility(View.GONE);
            holder.favOnButton.setVisibility(View.GONE);
            holder.deleteButton.setVisibility(View.GONE);
            holder.ocultarButton.setVisibility(View.VISIBLE);

            // The hidden state is read from the database on each bind, and hidden memes are drawn
            // at half opacity.
            boolean ocultar = memesDAO.isOculto(id, idPack);

            if (ocultar) {
                holder.luzAcesaButton.setVisibility(View.GONE);
                holder.luzApagadaButton.setVisibility(View.VISIBLE);
                holder.picture.setAlpha(0.5f);
            }
            else {
                holder.luzApagadaButton.setVisibility(View.GONE);
                holder.luzAcesaButton.setVisibility(View.VISIBLE);
                holder.picture.setAlpha(1.0f);
            }

            holder.luzAcesaButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Hiding also removes the meme from recents by its image and sets
                    // restartLayout to 1 in preferences. Showing it again sets the flag but does
                    // not restore the recent entry.
                    memesDAO.toggleOcultar(id, idPack, 1);
                    holder.luzAcesaButton.setVisibility(View.GONE);
                    holder.luzApagadaButton.setVisibility(View.VISIBLE);
                    holder.picture.setAlpha(0.5f);
                    recentesDAO.deleteByImage(item);
                    preferences.edit().putInt("restartLayout", 1).apply();
                }
            });

            holder.luzApagadaButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    memesDAO.toggleOcultar(id, idPack, 0);
                    holder.luzApagadaButton.setVisibility(View.GONE);
                    holder.luzAcesaButton.setVisibility(View.VISIBLE);
                    holder.picture.setAlpha(1.0f);
                    preferences.edit().putInt("restartLayout", 1).apply();
                }
            });
        }

        // Unlike the sticker grid, only one load attempt is made, and the overlay is hidden on
        // success or failure.
        holder.progress.setVisibility(View.VISIBLE);
        Picasso.with(context).load(item).into(holder.picture, new Callback() {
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

    public long getItemId(int position) {
        return 0;
    }

    public class PersonViewHolder extends RecyclerView.ViewHolder {
        RelativeLayout progress;
        ProgressBar progressBar;
        ImageView picture;
        LinearLayout deleteButton;
        LinearLayout ocultarButton;
        ImageView deleteButtonIcon;
        ImageView favOffButton;
        ImageView favOnButton;
        ImageView luzAcesaButton;
        ImageView luzApagadaButton;

        PersonViewHolder(View itemView) {
            super(itemView);
            progress = itemView.findViewById(R.id.progress);
            progressBar = itemView.findViewById(R.id.progressBar);
            picture =  itemView.findViewById(R.id.picture);
            deleteButton = itemView.findViewById(R.id.delete);
            ocultarButton = itemView.findViewById(R.id.ocultar);
            deleteButtonIcon =  itemView.findViewById(R.id.deleteIcon);
            favOffButton =  itemView.findViewById(R.id.favOff);
            favOnButton =  itemView.findViewById(R.id.favOn);
            luzAcesaButton =  itemView.findViewById(R.id.lampadaAcesa);
            luzApagadaButton =  itemView.findViewById(R.id.lampadaApagada);
        }
    }
}
