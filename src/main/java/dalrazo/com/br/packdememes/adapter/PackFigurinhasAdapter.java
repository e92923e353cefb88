/*
 * Feeds a RecyclerView of sticker pack cards. Each row shows the pack name and an icon image, and
 * tints its card background with a two-colour gradient taken from that image. The icon path comes
 * from FigurinhasDAO: either the sticker chosen as the pack's icon, or the path from
 * getFigurinhaAleatoria when no icon is set. Packs with no stickers get a white card with a
 * placeholder image instead. Tapping a card passes the pack id and name to the BtnClickListener.
 */
package dalrazo.com.br.packdememes.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.palette.graphics.Palette;
import androidx.recyclerview.widget.RecyclerView;

import com.squareup.picasso.Picasso;

import java.io.File;
import java.util.List;

import dalrazo.com.br.packdememes.R;
import dalrazo.com.br.packdememes.classe.PackFigurinhas;
import dalrazo.com.br.packdememes.data.FigurinhasDAO;
import dalrazo.com.br.packdememes.interfaces.BtnClickListener;

public class PackFigurinhasAdapter extends RecyclerView.Adapter<PackFigurinhasAdapter.PersonViewHolder> {

    private Context context;
    private List<PackFigurinhas> packs;
    private BtnClickListener btnClickListener;
    /**
     * Obtained once in the constructor and queried on every bind for sticker counts and file
     * paths.
     */
    private FigurinhasDAO figurinhasDAO;

    public PackFigurinhasAdapter(List<PackFigurinhas> packs, Context context, BtnClickListener btnClickListener){
        this.packs = packs;
        this.context = context;
        this.btnClickListener = btnClickListener;
        figurinhasDAO = FigurinhasDAO.getInstance(context);
    }

    @Override
    public PersonViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.card_sticker, parent, false);

        return new PersonViewHolder(view);
    }

    @Override
    public void onBindViewHolder(PersonViewHolder holder, final int position) {

        final int id = packs.get(position).getId();
        final String nome = packs.get(position).getNome();
        final int idIcone = packs.get(position).getIdIcone();
        final String icone = packs.get(position).getIcone();

        holder.nome.setText(nome);
        // Reset to white on every bind because a recycled holder may still have the black text set
        // for an empty pack further down.
        holder.nome.setTextColor(Color.WHITE);

        holder.cardView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The listener is optional; when it is null, taps do nothing.
                if(btnClickListener != null){
                    btnClickListener.onBtnClick(id, nome);
                }
            }
        });

        String path = "";
        // Cleared only for an empty pack, which skips file loading and colour extraction.
        boolean temFigurinha = true;

        // An empty icone means no icon was chosen. If getQuantidade returns 3, the path comes from
        // getFigurinhaAleatoria. If it returns 0 or less, the placeholder branch runs.
        if (icone.isEmpty()) {
            if(figurinhasDAO.getQuantidade(id) <= 0) {
                final Drawable drawable = context.getResources().getDrawable(R.drawable.gradient_white);
                holder.background.setBackground(drawable);
                holder.nome.setTextColor(Color.BLACK);
                Picasso.with(context).load(R.drawable.pasta_img).into(holder.icone);
                temFigurinha = false;
            }else{
                path = figurinhasDAO.getFigurinhaAleatoria(id);
            }
        }else{
            // With a chosen icon, the path is looked up by idIcone rather than by the pack id.
            path = figurinhasDAO.getFigurinha(idIcone);
        }

        if(temFigurinha) {

            File img = new File(path);
            Picasso.with(context).load(img).into(holder.icone);

            // The file is decoded a second time here, synchronously, because Palette needs a
            // Bitmap while Picasso fills the ImageView asynchronously.
            Bitmap bitmap = BitmapFactory.decodeFile(path);
            // arquivo sumido ou ilegível: sem cores para extrair, fica o fundo padrão
            if (bitmap == null) {
                holder.background.setBackground(context.getResources().getDrawable(R.drawable.gradient_blue));
                return;
            }
            // Each end of the gradient has its own fallback chain. The left colour tries light
            // vibrant, then light muted, then dark vibrant. The right colour tries vibrant, then
            // muted, then dark muted. If either chain ends in null, the blue default is used.
            Palette p = Palette.from(bitmap).generate();
            Palette.Swatch s1 = p.getLightVibrantSwatch();
            Palette.Swatch s2 = p.getVibrantSwatch();
            if (s1 == null)
                s1 = p.getLightMutedSwatch();
            if (s1 == null)
                s1 = p.getDarkVibrantSwatch();
            if (s2 == null)
                s2 = p.getMutedSwatch();
            if (s2 == null)
                s2 = p.getDarkMutedSwatch();

            // Every branch of the bind sets a background, so a recycled card never keeps the
            // gradient of an earlier pack.
            if (s1 != null && s2 != null) {
                GradientDrawable gd = new GradientDrawable();
                gd.setColors(new int[]{s1.getRgb(), s2.getRgb()});
                gd.setGradientType(GradientDrawable.LINEAR_GRADIENT);
                gd.setOrientation(GradientDrawable.Orientation.LEFT_RIGHT);
                holder.background.setBackground(gd);
            } else {
                holder.background.setBackground(context.getResources().getDrawable(R.drawable.gradient_blue));
            }
        }
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
    }

    @Override
    public int getItemCount() {
        return packs.size();
    }

    /**
     * Looks up the card's views once per inflated row, so binding repeats no findViewById calls.
     */
    public class PersonViewHolder extends RecyclerView.ViewHolder {

        RelativeLayout relative;
        CardView cardView;
        View background;
        TextView nome;
        ImageView icone;

        PersonViewHolder(View itemView) {
            super(itemView);
            relative = (RelativeLayout) itemView.findViewById(R.id.relative);
            cardView = (CardView) itemView.findViewById(R.id.card_view);
            background = itemView.findViewById(R.id.background);
            nome = (TextView) itemView.findViewById(R.id.title);
            icone = (ImageView) itemView.findViewById(R.id.sticker);
        }
    }
}
