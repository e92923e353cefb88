/*
 * Supplies the pages of a keyboard's meme pager: each page is a grid of memes whose list is filled
 * in batches from the local database, and tapping a meme loads its image through Picasso and
 * commits it to the focused text field. The per-page state lives in memesLists and offsets, and
 * both outlive the page views. loadMore appends the next batch for one page and records the new
 * list size as that page's offset for the following query. instantiateItem builds a page, wires
 * the grid's click and endless-scroll listeners and triggers the first load; with zero tabs it
 * instead shows a single page whose button opens the main activity. The host must set
 * currentInputConnection, currentInputEditorInfo and compatibleMimeTypes before a meme is tapped,
 * because the click handler and commitImage read them.
 */
package dalrazo.com.br.packdememes.adapter;

import android.content.ClipDescription;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.core.content.FileProvider;
import androidx.core.view.inputmethod.InputConnectionCompat;
import androidx.core.view.inputmethod.InputContentInfoCompat;
import androidx.preference.PreferenceManager;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.PagerAdapter;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import dalrazo.com.br.packdememes.R;
import dalrazo.com.br.packdememes.activity.MainActivity;
import dalrazo.com.br.packdememes.classe.Conexao;
import dalrazo.com.br.packdememes.classe.Memes;
import dalrazo.com.br.packdememes.classe.Recentes;
import dalrazo.com.br.packdememes.classe.Share;
import dalrazo.com.br.packdememes.classe.Temas;
import dalrazo.com.br.packdememes.data.MemesDAO;
import dalrazo.com.br.packdememes.data.RecentesDAO;
import dalrazo.com.br.packdememes.interfaces.GridClickListener;
import dalrazo.com.br.packdememes.layout.EndlessRecyclerOnScrollListener;
import dalrazo.com.br.packdememes.layout.GridSpacingItemDecoration;
import dalrazo.com.br.packdememes.task.SalvarMemesTask;

public class ViewPagerTecladoAdapter extends PagerAdapter{
    private Context context;
    /**
     * One list per tab, indexed by page position; loadMore only appends to it, so a page that is
     * destroyed and built again shows what was already loaded plus the next batch.
     */
    private List<Memes>[] memesLists;
    private CharSequence Titles[];
    private int NumbOfTabs;
    private MemesDAO memesDAO;
    private RecentesDAO recentesDAO;
    /**
     * Per tab, the number of memes already loaded; it is passed to the DAO queries as the start of
     * the next batch and set to the list size after each counted load.
     */
    private int[] offsets;
    /**
     * showRecentes and showSavedPacks are recomputed on every loadMore call; showOnce turns true
     * after the recent list is loaded once, so later scrolls on that tab append nothing more.
     */
    private boolean hasRecentes, hasFavoritos, showSavedPacks = false, showRecentes = false, showOnce = false;
    /**
     * Pack ids indexed by page position (loadMore reads ids[idx]), so with a recent tab at 0 the
     * first pack is read from ids[1]; the whole array is also walked to start the one-time refresh
     * tasks.
     */
    private int[] ids;
    private SharedPreferences preferences;
    /**
     * Set from outside and passed to commitContent in commitImage.
     */
    public EditorInfo currentInputEditorInfo;
    public InputConnection currentInputConnection;
    List<Memes>[] group = new ArrayList[4];
    /**
     * Entries are compared with equals against the bare file extension taken from the image URL
     * (for example "gif"), not against full MIME strings.
     */
    public ArrayList<String> compatibleMimeTypes;
    /**
     * Constructor context, used for inflating and the connectivity check; the field context is
     * instead reassigned from each inflated page.
     */
    private Context mContext;
    // o Picasso guarda o Target só por referência fraca: o campo o segura até a imagem chegar
    private Target alvo;

    // Build a Constructor and assign the passed Values to appropriate values in the class
    public ViewPagerTecladoAdapter(Context context, CharSequence mTitles[], int mNumbOfTabsumb, int id[], boolean hasRecentes, boolean hasFavoritos) {
        this.mContext = context;
        this.Titles = mTitles;
        this.NumbOfTabs = mNumbOfTabsumb;
        this.ids = id;
        this.hasRecentes = hasRecentes;
        this.hasFavoritos = hasFavoritos;
        // These preferences supply the theme index for the empty page and the recent-list limit in
        // loadMore.
        this.preferences = PreferenceManager.getDefaultSharedPreferences(context);

        this.offsets = new int[mNumbOfTabsumb];
        Arrays.fill(this.offsets, 0);

        this.memesLists = new ArrayList[mNumbOfTabsumb];
        for(int i = 0; i < mNumbOfTabsumb; i++){
            this.memesLists[i] = new ArrayList<Memes>();
        }
    }

    /**
     * Builds one page and adds it to the container; the returned object is the page view itself,
     * which isViewFromObject relies on.
     */
    @Override
    public Object instantiateItem(final ViewGroup container, final int position) {
        ViewGroup layout = null;
        LayoutInflater inflater = LayoutInflater.from(mContext);
        // With no tabs getCount still reports one page, and that page is this empty-collection
        // layout.
        if(NumbOfTabs == 0){

            layout = (ViewGroup) inflater.inflate(R.layout.sem_colecao, container, false);

            Button openApp = layout.findViewById(R.id.open_app);
            GradientDrawable drawable = new GradientDrawable();
            // The theme index defaults to 10 when "temaIDKB" is unset; Color.parseColor throws
            // IllegalArgumentException if Temas returns a string it cannot parse.
            int temaIndex = preferences.getInt("temaIDKB", 10);

            String lighter = Temas.getLighterColor(temaIndex);
            String darker = Temas.getDarkerColor(temaIndex);

            drawable.setColors(new int[]{Color.parseColor(lighter), Color.parseColor(darker)});
            drawable.setGradientType(GradientDrawable.LINEAR_GRADIENT);
            drawable.setOrientation(GradientDrawable.Orientation.LEFT_RIGHT);
            drawable.setCornerRadius(100);

            openApp.setBackground(drawable);

            openApp.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(view.getContext(), MainActivity.class);
                    // NEW_TASK is required to start an activity from a context that is not an
                    // Activity.
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    view.getContext().startActivity(intent);
                }
            });
            container.addView(layout);

            return layout;
        }
        layout = (ViewGroup) inflater.inflate(R.layout.activity_keyboard, container, false);

        // The DAOs are fetched through getInstance with the context of the inflated page.
        context = layout.getContext();
        memesDAO = MemesDAO.getInstance(context);
        recentesDAO = RecentesDAO.getInstance(context);
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putInt("restartLayout", 1);
        editor.apply();

        int atualizaIndex = preferences.getInt("atualizaBD", 0);

        // One-time refresh: it runs only while "atualizaBD" is 0, when there is more than one tab
        // or a single tab without recentes, and when Conexao reports a network; one
        // SalvarMemesTask is started per pack id. The flag is written as soon as the tasks are
        // started, not when they finish.
        if(atualizaIndex == 0 && (NumbOfTabs > 1 || (NumbOfTabs == 1 && !hasRecentes) ) && Conexao.verificaConexao(mContext)){
            for(int j = 0; j < ids.length; j++){
                new SalvarMemesTask(memesDAO, ids[j],0).execute();
            }

            editor = preferences.edit();
            editor.putInt("atualizaBD", 1);
            editor.apply();
        }

        container.addView(layout);

        final RecyclerView gridView = layout.findViewById(R.id.gridview);
        final RelativeLayout offline = layout.findViewById(R.id.offline);
        final RelativeLayout loading = layout.findViewById(R.id.progress);
        final RelativeLayout online = layout.findViewById(R.id.online);
        final Button offlineButton = layout.findViewById(R.id.add_pack_online);
        final Button onlineButton = layout.findViewById(R.id.add_pack_meme);
        int orientation = context.getResources().getConfiguration().orientation;
        int spacing = context.getResources().getDimensionPixelSize(R.dimen.spacing);
        // Final copy of position for the anonymous click and scroll listeners.
        final int idx = position;

        // Two columns in portrait and four otherwise; the spacing decoration gets the same column
        // count so gaps line up with the grid.
        if(orientation == Configuration.ORIENTATION_PORTRAIT){
            gridView.setLayoutManager(new GridLayoutManager(context, 2));
            gridView.addItemDecoration(new GridSpacingItemDecoration(2, spacing, false));
        }
        else{
            gridView.setLayoutManager(new GridLayoutManager(context, 4));
            gridView.addItemDecoration(new GridSpacingItemDecoration(4, spacing, false));
        }

        gridView.setAdapter(new ShareAdapter(context, memesLists[position], null, new GridClickListener() {
            @Override
            public void onGridClick(int posicao, int id, String tipo) {
                // The extension is the text after the last dot: "a/b/meme.gif" gives "gif", while
                // "a/b/meme.png?x=1" gives "png?x=1" and so matches no entry.
                String url = memesLists[idx].get(posicao).getImagem();
                String type[] = url.split("\\.");
                final String ext = type[type.length - 1];

                boolean imageFind = false;

                // compatibleMimeTypes must be non-null here or the loop throws.
                for(String mimeType : compatibleMimeTypes){
                    if(ext.equals(mimeType)){
                        imageFind = true;
                        break;
                    }
                }

                if(imageFind){

                    // The loaded bitmap is written to a file by Share.getLocalBitmapUri; on API 24
                    // and up that file is exposed through FileProvider with the authority package
                    // name + ".provider", and below that as a plain file URI.
                    Picasso.with(context)
                            .load(memesLists[idx].get(posicao).getImagem())
                            .into(alvo = new Target() {
                                @Override
                                public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
                                    Uri imageUri;
                                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                                        imageUri =  FileProvider.getUriForFile(context, context.getPackageName() + ".provider", Share.getLocalBitmapUri(bitmap, context));
                                    } else {
                                        imageUri = Uri.fromFile(Share.getLocalBitmapUri(bitmap, context));
                                    }

                                    // The description label is "imagem" and commitImage turns ext
                                    // into the MIME type.
                                    commitImage(imageUri, "imagem", ext);
                                }

                                @Override
                                public void onBitmapFailed(Drawable errorDrawable) {
                                    // A failed load only shows a toast; nothing is committed.
                                    Toast.makeText(context, "Erro! Tente novamente mais tarde!", Toast.LENGTH_SHORT).show();
                                }

                                @Override
                                public void onPrepareLoad(Drawable placeHolderDrawable) {

                                }
                            });
                }else{
                    Toast.makeText(context, "Este aplicativo não é compatível com o teclado de memes ou com o meme escolhido.", Toast.LENGTH_SHORT).show();
                }
            }
        }));

        // First batch for this page; later batches come from the scroll listener below.
        loadMore(position, gridView);

        gridView.addOnScrollListener(new EndlessRecyclerOnScrollListener() {

            @Override
            public void onLoadMore() {
                // Every time the grid reaches its end, the next batch for this same page is
                // loaded.
                loadMore(idx, gridView);
            }
        });

        // The online grid is always shown here, and the loading, offline and add-pack views are
        // always hidden.
        online.setVisibility(View.VISIBLE);
        loading.setVisibility(View.GONE);
        offline.setVisibility(View.GONE);
        offlineButton.setVisibility(View.GONE);
        onlineButton.setVisibility(View.GONE);

        return layout;
    }

    /**
     * Sends the image to the editor through the input connection, with MIME type "image/" + ext
     * (ext "gif" gives "image/gif"). On API 25 and up it grants the receiving app read permission
     * on the URI; below that the flags are 0. The boolean returned by commitContent is ignored.
     */
    public void commitImage(Uri uri, String desc, String ext) {
        InputContentInfoCompat inputContentInfo = new InputContentInfoCompat(
                uri, new ClipDescription(desc, new String[]{"image/"+ext}), null);
        int flags = Build.VERSION.SDK_INT < Build.VERSION_CODES.N_MR1 ? 0
                : InputConnectionCompat.INPUT_CONTENT_GRANT_READ_URI_PERMISSION;

        InputConnectionCompat.commitContent(currentInputConnection, currentInputEditorInfo, inputContentInfo,
                flags, null);
    }

    /**
     * Chooses the source by tab: with both recentes and favoritos, tab 0 is recent, tab 1 is
     * favorites and the rest are packs; with only recentes, tab 0 is recent; with only favoritos,
     * tab 0 is favorites; with neither, every tab is a pack. For example, with both flags, idx 2
     * loads pack ids[2] from offsets[2].
     */
    private void loadMore(int idx, RecyclerView gridView){

        showSavedPacks = false;
        if(this.hasRecentes && this.hasFavoritos){
            if (idx == 0) {
                if(!showOnce) {
                    showRecentes = true;
                }else{
                    showRecentes = false;
                }
            } else if (idx == 1) {
                for(Memes meme : memesDAO.getFavoritos(offsets[idx])){
                    memesLists[idx].add(meme);
                }
            }else{
                showSavedPacks = true;
            }
        }else if(this.hasRecentes) {
            if(idx == 0){
                if(!showOnce){
                    showRecentes = true;
                }else{
                    showRecentes = false;
                }
            }else{
                showSavedPacks = true;
            }
        }else if(this.hasFavoritos) {
            if (idx == 0) {
                for(Memes meme : memesDAO.getFavoritos(offsets[idx])){
                    memesLists[idx].add(meme);
                }
            } else {
                showSavedPacks = true;
            }
        }else{
            showSavedPacks = true;
        }

        // Recent entries are capped by "qtdRecentes" (default 30). Each becomes a Memes with the
        // gallery flag as "1" or "0" in the tags slot, the reference in both referencia and
        // idpack, and the remaining numbers set to 0.
        if(showRecentes && idx == 0){
            int limite = preferences.getInt("qtdRecentes", 30);

            for(Recentes recentes : recentesDAO.getRecentes(limite)){

                String status = recentes.isGaleria() ? "1" : "0";
                Memes meme = new Memes(recentes.getImagem(), status, recentes.getId(),
                        0, recentes.getReferencia(), recentes.getReferencia(), 0, 0);

                memesLists[idx].add(meme);
            }

            // Once this is set, further calls on tab 0 with recentes add nothing.
            showOnce = true;
        }

        if(showSavedPacks){
            int idPack = ids[idx];

            for (Memes meme : memesDAO.getPack(idPack,false, offsets[idx])){
                memesLists[idx].add(meme);
            }
        }

        // On the recent tab, once showOnce is true (including the call that just loaded it) there
        // is no notify and the offset is not updated. Tracing the first call: up to 30 recent
        // memes are appended, showOnce becomes true, and this block is then skipped.
        if(idx != 0 || !this.hasRecentes || !showOnce) {
            gridView.getAdapter().notifyDataSetChanged();

            offsets[idx] = memesLists[idx].size();
        }
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public int getCount() {
        // Zero tabs still yields one page, the empty-collection page.
        return NumbOfTabs == 0 ? (NumbOfTabs + 1) : NumbOfTabs;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return Titles[position];
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }
}
