/*
 * Shows the entries from RecentesDAO.getRecentes in a single grid with no further loading, limited
 * to the count in the "qtdRecentes" preference. onCreateView finds the views, sets up a grid of 2
 * or 4 columns, loads the preferences and then calls restartLayout. restartLayout turns each
 * Recentes entry into a Memes item plus matching entries in four parallel lists and hands the
 * items to the adapter. Tapping a cell opens MemeActivity with the tapped position and those
 * lists. onResume rebuilds the grid only when restart is 1.
 */
package dalrazo.com.br.packdememes.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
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
import androidx.preference.PreferenceManager;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.appbar.AppBarLayout;

import java.util.ArrayList;
import java.util.List;

import dalrazo.com.br.packdememes.R;
import dalrazo.com.br.packdememes.activity.MemeActivity;
import dalrazo.com.br.packdememes.adapter.ImageAdapter;
import dalrazo.com.br.packdememes.classe.Memes;
import dalrazo.com.br.packdememes.classe.Recentes;
import dalrazo.com.br.packdememes.data.RecentesDAO;
import dalrazo.com.br.packdememes.interfaces.ImgClickListener;
import dalrazo.com.br.packdememes.layout.GridSpacingItemDecoration;

public class RecentesFragment extends Fragment {
	Activity activity;
	Context context;
	SharedPreferences preferences;

    ViewGroup viewGroup;
    LayoutInflater inflater;
    Bundle bundle;

    RecyclerView gridView;
    CoordinatorLayout online;
    RelativeLayout offline,progress;
    LinearLayout add_pack;
    Button add_pack_online,add_pack_meme;

    FrameLayout fabFrame;

    int restart = 0;

    @Override
    public void onResume() {
        super.onResume();

        if(restart == 1) {
            restartLayout();

            restart = 0;
        }

    }

    private void restartLayout(){
        RecentesDAO recentesDAO = RecentesDAO.getInstance(getActivity());
        // Takes up to qtdRecentes entries, 30 when the preference is unset; preferences must
        // already be loaded, which onCreateView does just before calling this method.
        List<Recentes> recentesAux = recentesDAO.getRecentes(preferences.getInt("qtdRecentes",30));

        // Built fresh on each rebuild and captured by that rebuild's click listener, so a tap
        // always sends the lists that match the grid it came from.
        final ArrayList<Integer> ids = new ArrayList<>();
        final ArrayList<Integer> isGallery = new ArrayList<>();
        final ArrayList<Integer> referencias = new ArrayList<>();
        final ArrayList<String> imagens = new ArrayList<>();

        // Also built fresh on each rebuild, so the grid carries over no items from an earlier one.
        List<Memes> memesList = new ArrayList<>();

        for (Recentes r:recentesAux) {
            // isGaleria becomes the string "1" or "0"; the same value goes into the Memes item
            // and, parsed, into isGallery, so the two agree.
            String galeria = "0";
            if (r.isGaleria()){
                galeria = "1";
            }
            // The reference value is passed twice to the Memes constructor, and the remaining
            // numeric arguments are 0.
            memesList.add(new Memes(r.getImagem(),galeria,r.getId(),0,r.getReferencia(),r.getReferencia(),0,0));

            ids.add(r.getId());
            isGallery.add(Integer.valueOf(galeria));
            imagens.add(r.getImagem());
            referencias.add(r.getReferencia());
        }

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
        },0));

        online.setVisibility(View.VISIBLE);
        progress.setVisibility(View.GONE);
        offline.setVisibility(View.GONE);
        add_pack_online.setVisibility(View.GONE);
        add_pack_meme.setVisibility(View.GONE);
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
    	int spanCount = ((orientation == Configuration.ORIENTATION_PORTRAIT) ? 2 : 4);
        int spacing = getResources().getDimensionPixelSize(R.dimen.spacing);
    	gridView.setLayoutManager(new GridLayoutManager(getActivity(), spanCount));
    	gridView.addItemDecoration(new GridSpacingItemDecoration(spanCount, spacing, false));

        // Must be set before restartLayout, which reads qtdRecentes from it.
        preferences = PreferenceManager.getDefaultSharedPreferences(activity);

        restartLayout();
    	
    	return view;
    }	
}
