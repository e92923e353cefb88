/*
 * Shows the user's favourite memes in a grid that grows as it scrolls, reading each batch from
 * MemesDAO.getFavoritos at the current offset. onCreateView finds the views, sets up a grid of 2
 * or 4 columns and calls restartLayout. restartLayout attaches the adapter, loads the first batch
 * and registers the scroll listener that loads later ones. memesList and the lists ids, isGallery,
 * referencias and imagens stay index-aligned, so a tapped cell's position picks the matching entry
 * in every list handed to MemeActivity.
 */
package dalrazo.com.br.packdememes.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.appbar.AppBarLayout;

import java.util.ArrayList;
import java.util.List;

import dalrazo.com.br.packdememes.R;
import dalrazo.com.br.packdememes.activity.MemeActivity;
import dalrazo.com.br.packdememes.adapter.ImageAdapter;
import dalrazo.com.br.packdememes.classe.Memes;
import dalrazo.com.br.packdememes.data.MemesDAO;
import dalrazo.com.br.packdememes.interfaces.ImgClickListener;
import dalrazo.com.br.packdememes.layout.EndlessRecyclerOnScrollListener;
import dalrazo.com.br.packdememes.layout.GridSpacingItemDecoration;

public class FavoritosFragment extends Fragment {
    Activity activity;
    Context context;

    ViewGroup viewGroup;
    LayoutInflater inflater;
    Bundle bundle;

    RecyclerView gridView;

    CoordinatorLayout online;
    RelativeLayout offline,progress;
    LinearLayout add_pack;
    Button add_pack_online,add_pack_meme;

    FrameLayout fabFrame;

    /**
     * Parallel to memesList: entry i of each of these lists describes the meme at grid position i.
     */
    ArrayList<Integer> ids;
    ArrayList<Integer> isGallery;
    ArrayList<Integer> referencias;
    ArrayList<String> imagens;

    MemesDAO memesDAO;

    int restart = 0;
    /**
     * Number of favourites already added to memesList, used as the start of the next query; after
     * 40 items have been added it is 40.
     */
    int offset = 0;

    List<Memes> memesList = new ArrayList<>();

    @Override
    public void onResume() {
        super.onResume();

        // The grid is rebuilt on resume only when restart is 1, and the flag is cleared afterwards
        // so a later resume does not rebuild again.
        if(restart == 1) {
            restartLayout();

            restart = 0;
        }

    }

    private void restartLayout(){
        memesDAO = MemesDAO.getInstance(getActivity());

        ids = new ArrayList<>();
        isGallery = new ArrayList<>();
        referencias = new ArrayList<>();
        imagens = new ArrayList<>();

        // Rebuilds the parallel lists from whatever memesList already holds, so they line up
        // before loadMore appends to all five lists together.
        for (Memes m:memesList) {
            ids.add(m.getId());
            // Integer.valueOf parses the tags string, so a tag that is not a whole number throws
            // NumberFormatException here and in loadMore.
            isGallery.add(Integer.valueOf(m.getTags()));
            imagens.add(m.getImagem());
            referencias.add(m.getReferencia());
        }

        // The listener reads the fields ids, isGallery, referencias and imagens at tap time, so it
        // sends the lists as they are then, including batches loaded after this call.
        gridView.setAdapter(new ImageAdapter(activity, memesList, new ImgClickListener() {
            @Override
            public void onImgClick(int id, int referencia,int position) {
                Intent intent = new Intent(activity, MemeActivity.class);
                Bundle b = new Bundle();
                b.putInt("position", position);
                b.putIntegerArrayList("ids",ids);
                b.putIntegerArrayList("isGallery",isGallery);
                b.putIntegerArrayList("referencias",referencias);
                b.putStringArrayList("imagens",imagens);
                intent.putExtras(b);
                activity.startActivity(intent);
            }
        },1));

        // Must run after setAdapter, because loadMore calls getAdapter().notifyDataSetChanged()
        // and would fail on a grid with no adapter.
        loadMore();
        gridView.addOnScrollListener(new EndlessRecyclerOnScrollListener() {
            @Override public void onLoadMore() {
                loadMore();
            }
        });

        online.setVisibility(View.VISIBLE);
        progress.setVisibility(View.GONE);
        offline.setVisibility(View.GONE);
        add_pack_online.setVisibility(View.GONE);
        add_pack_meme.setVisibility(View.GONE);
    }

    private void loadMore(){
        // Fetches the next batch starting at offset; an empty result adds nothing and leaves
        // offset unchanged.
        List<Memes> memesAux = memesDAO.getFavoritos(offset);
        for (Memes m:memesAux){
            memesList.add(m);
            ids.add(m.getId());
            isGallery.add(Integer.valueOf(m.getTags()));
            imagens.add(m.getImagem());
            referencias.add(m.getReferencia());
        }
        gridView.getAdapter().notifyDataSetChanged();
        // Taking the offset from the list size, rather than adding the batch length, keeps it
        // right even when memesList already held items before this call.
        offset = memesList.size();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup viewGroup, Bundle savedInstanceState) {
        this.inflater = inflater;
        this.viewGroup = viewGroup;
        this.bundle = savedInstanceState;

        View view = inflater.inflate(R.layout.activity_pack, viewGroup, false);

        activity = getActivity();
        context = getContext();

        fabFrame = (FrameLayout) view.findViewById(R.id.fabFrame);
        gridView = (RecyclerView) view.findViewById(R.id.gridview);
        offline = (RelativeLayout) view.findViewById(R.id.offline);
        progress = (RelativeLayout) view.findViewById(R.id.progress);
        online = (CoordinatorLayout) view.findViewById(R.id.online);
        add_pack = (LinearLayout) view.findViewById(R.id.add_pack);
        add_pack_online = (Button) view.findViewById(R.id.add_pack_online);
        add_pack_meme = (Button) view.findViewById(R.id.add_pack_meme);

        AppBarLayout appBarLayout = (AppBarLayout)view.findViewById(R.id.appbar);
        appBarLayout.setVisibility(View.GONE);

        fabFrame.setVisibility(View.GONE);

        int orientation = getResources().getConfiguration().orientation;
        // Two columns in portrait and four in any other orientation; the same count goes to the
        // spacing decoration so the gaps match the columns.
        int spanCount = ((orientation == Configuration.ORIENTATION_PORTRAIT) ? 2 : 4);
        int spacing = getResources().getDimensionPixelSize(R.dimen.spacing);
        gridView.setLayoutManager(new GridLayoutManager(getActivity(), spanCount));
        gridView.addItemDecoration(new GridSpacingItemDecoration(spanCount, spacing, false));

        restartLayout();

        return view;
    }
}
