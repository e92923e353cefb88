/*
 * Shows the memes of one pack, given by the "id" argument, in a grid that loads more as it
 * scrolls, and lets the user add gallery images to that pack when the "tipo" argument is "1".
 * onCreateView reads the pack id and theme colours, styles the views and calls restartLayout.
 * restartLayout attaches the adapter, loads a batch from MemesDAO.getPack and wires the scroll
 * listener and the add button. Adding opens AlbumSelectActivity with request code 2000 and sets
 * restart to 1. onActivityResult saves a copy of each chosen image through
 * createDirectoryAndSaveFile, and the next onResume rebuilds the grid.
 */
package dalrazo.com.br.packdememes.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.fragment.app.Fragment;
import androidx.preference.PreferenceManager;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.darsh.multipleimageselect.activities.AlbumSelectActivity;
import com.darsh.multipleimageselect.models.Image;
import com.google.android.material.appbar.AppBarLayout;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import dalrazo.com.br.packdememes.R;
import dalrazo.com.br.packdememes.activity.MemeActivity;
import dalrazo.com.br.packdememes.adapter.ImageAdapter;
import dalrazo.com.br.packdememes.classe.Memes;
import dalrazo.com.br.packdememes.classe.Permissoes;
import dalrazo.com.br.packdememes.classe.Temas;
import dalrazo.com.br.packdememes.data.MemesDAO;
import dalrazo.com.br.packdememes.interfaces.ImgClickListener;
import dalrazo.com.br.packdememes.layout.EndlessRecyclerOnScrollListener;
import dalrazo.com.br.packdememes.layout.GaleryManager;
import dalrazo.com.br.packdememes.layout.GridSpacingItemDecoration;

public class PackFragment extends Fragment {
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
	 * id is the pack whose memes are listed and to which new images are saved; restart set to 1
	 * asks onResume to rebuild the grid.
	 */
	int id,restart = 0;

    AppBarLayout appBarLayout;
	
	/**
	 * Count of memes already in memesList, passed to getPack as the start of the next batch.
	 */
	int offset = 0;
    
	List<Memes> memesList = new ArrayList<>();
	ArrayList<Integer> ids = new ArrayList<>();
    ArrayList<Integer> isGallery = new ArrayList<>();
    ArrayList<Integer> referencias = new ArrayList<>();
    ArrayList<String> imagens = new ArrayList<>();
	
	MemesDAO memesDAO;

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // 2000 is the code sent with the picker in selecionaMemeGaleria; results with other codes,
        // cancelled results and null data are ignored.
        if(requestCode == 2000 && resultCode == Activity.RESULT_OK && data != null) {
            ArrayList<Image> images = data.getParcelableArrayListExtra("images");

            for (int i =0;i<images.size(); i++){
                Uri uri = Uri.parse(images.get(i).path);

                // GaleryManager turns the picked URI into a file path; BitmapFactory.decodeFile
                // returns null when the file cannot be decoded, which makes
                // createDirectoryAndSaveFile fail and show its error toast.
                Bitmap bitmap = BitmapFactory.decodeFile(GaleryManager.getPath(uri, activity));

                createDirectoryAndSaveFile(bitmap);
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // restart is set when the picker opens; Android delivers the activity result before
        // onResume, so the chosen images are already saved when this rebuild runs.
        if(restart == 1) {
            restartLayout();

            restart = 0;
        }

    }

    private void restartLayout(){
        // The fragment's arguments must hold a "tipo" string, or the equals call below throws.
        String tipoFragment = getArguments().getString("tipo");

        memesDAO = MemesDAO.getInstance(getActivity());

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

        // Runs after setAdapter because it notifies the grid's adapter; memesList and offset are
        // kept from earlier calls, so a rebuild continues from the current offset instead of
        // starting at zero.
        loadInternMore(false);
        // Drops the listener added by an earlier rebuild so reaching the end of the grid triggers
        // one load, not one per rebuild.
        gridView.clearOnScrollListeners();
        gridView.addOnScrollListener(new EndlessRecyclerOnScrollListener() {
            @Override public void onLoadMore() {
                loadInternMore(false);
            }
        });

        online.setVisibility(View.VISIBLE);
        progress.setVisibility(View.GONE);
        offline.setVisibility(View.GONE);
        add_pack_online.setVisibility(View.GONE);
        add_pack_meme.setVisibility(View.GONE);
        add_pack.setVisibility(View.GONE);

        // Only pack type "1" shows the gradient add bar and its button; any other type keeps them
        // hidden as set just above.
        if(tipoFragment.equals("1")){
            add_pack.setVisibility(View.VISIBLE);
            // Sets the top padding to the existing bottom padding and the side padding to zero.
            gridView.setPadding(0,gridView.getPaddingBottom(),0,gridView.getPaddingBottom());

            add_pack_meme.setVisibility(View.VISIBLE);
            add_pack_meme.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    selecionaMemeGaleria();
                }
            });
        }
    }

    private void selecionaMemeGaleria(){
        // When the check returns false nothing opens here; if a request with Permissoes' storage
        // code is later granted, onRequestPermissionsResult calls this method again.
        if (Permissoes.verificarPermissaoArmazenamento(this)){
            Intent intent = new Intent(activity, AlbumSelectActivity.class);
            //set limit on number of images that can be selected
            intent.putExtra("limit", 1000);
            startActivityForResult(intent, 2000);

            // Set as the picker opens so the grid is rebuilt when the fragment resumes after it.
            restart = 1;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // grantResults can be empty when the request is interrupted, so its length is checked
        // before the first result is read.
        if (requestCode == Permissoes.getRequestExternalStorage() && grantResults.length > 0&& grantResults[0] == PackageManager.PERMISSION_GRANTED) {

            selecionaMemeGaleria();

        }
    }

    private void loadInternMore(boolean qtd_aleatoria){
        // qtd_aleatoria is passed straight to getPack; both calls in this class pass false.
        List<Memes> memesAux = memesDAO.getPack(id,qtd_aleatoria,offset);
        for (Memes m:memesAux){
            memesList.add(m);
            ids.add(m.getId());
            isGallery.add(Integer.valueOf(m.getTags()));
            imagens.add(m.getImagem());
            referencias.add(m.getReferencia());
        }
        gridView.getAdapter().notifyDataSetChanged();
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
    	
    	ProgressBar progressBar = (ProgressBar) view.findViewById(R.id.progressBar);
    	fabFrame = (FrameLayout) view.findViewById(R.id.fabFrame);
    	gridView = (RecyclerView) view.findViewById(R.id.gridview);
		offline = (RelativeLayout) view.findViewById(R.id.offline);
        progress = (RelativeLayout) view.findViewById(R.id.progress);
        online = (CoordinatorLayout) view.findViewById(R.id.online);
        add_pack = (LinearLayout) view.findViewById(R.id.add_pack);
        add_pack_online = (Button) view.findViewById(R.id.add_pack_online);
        add_pack_meme = (Button) view.findViewById(R.id.add_pack_meme);

		appBarLayout = (AppBarLayout)view.findViewById(R.id.appbar);
		appBarLayout.setVisibility(View.GONE);

        // Read before restartLayout, since loadInternMore passes it to getPack.
        id  = getArguments().getInt("id");
    	// The theme id defaults to 1 when unset; Temas returns colour strings that
    	// Color.parseColor must accept, or it throws IllegalArgumentException.
    	int temaID = PreferenceManager.getDefaultSharedPreferences(context).getInt("temaID", 1);
        String tema_barra = Temas.getDarkerColor(temaID);
        String tema_clara = Temas.getLighterColor(temaID);

		// Tints the loading spinner with the darker theme colour.
		progressBar.getIndeterminateDrawable().setColorFilter(Color.parseColor(tema_barra), PorterDuff.Mode.MULTIPLY);

        fabFrame.setVisibility(View.GONE);
    	
    	int orientation = getResources().getConfiguration().orientation;
    	int spanCount = ((orientation == Configuration.ORIENTATION_PORTRAIT) ? 2 : 4);
        int spacing = getResources().getDimensionPixelSize(R.dimen.spacing);
    	gridView.setLayoutManager(new GridLayoutManager(getActivity(), spanCount));
    	gridView.addItemDecoration(new GridSpacingItemDecoration(spanCount, spacing, false));

        GradientDrawable gd = new GradientDrawable();
        // A left-to-right gradient from the lighter to the darker theme colour, with a 100 px
        // corner radius that gives the add bar rounded ends.
        gd.setColors(new int[] {Color.parseColor(tema_clara),Color.parseColor(tema_barra)});
        gd.setGradientType(GradientDrawable.LINEAR_GRADIENT);
        gd.setOrientation(GradientDrawable.Orientation.LEFT_RIGHT);
        gd.setCornerRadius(100);
        add_pack.setBackground(gd);

        restartLayout();
    	
    	return view;
    }
	
	private void createDirectoryAndSaveFile(Bitmap imageToSave) {
        Random gerador = new Random();
        // A random number from 0 to 999,999,999 names the file and is also stored in the Memes
        // record; a file with the same name is deleted and replaced.
        int numero = gerador.nextInt(1000000000);

        // Images are written to the app's internal files directory.
        File direct = new File(activity.getFilesDir(), "meme_"+numero+".jpg");

        if (direct.exists()) {
            direct.delete();
        }

        try (FileOutputStream out = new FileOutputStream(direct)) {
            // Quality 100 is the highest JPEG setting; the stream is flushed and closed before the
            // database row is written, and the second close by try-with-resources does nothing.
            imageToSave.compress(Bitmap.CompressFormat.JPEG, 100, out);

            out.flush();
            out.close();

            MemesDAO memesDAO = MemesDAO.getInstance(getContext());
            String url = Uri.fromFile(direct).toString();
            memesDAO.save(new Memes(url,"1",numero,0,0,id,0,0));

            Toast.makeText(activity,"Meme adicionado!",Toast.LENGTH_SHORT).show();

        } catch (Exception e) {
            // Any failure, a null bitmap included, is logged and reported with a toast; if
            // compress or flush throws, no row is written.
            e.printStackTrace();
            Toast.makeText(activity,"Erro ao adicionar o meme!",Toast.LENGTH_SHORT).show();
        }
    }

}
