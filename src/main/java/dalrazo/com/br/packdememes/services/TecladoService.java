/*
 * Serves as a meme keyboard. The input view is a swipeable pager with one tab per stored pack,
 * optionally preceded by Recentes and Favoritos tabs, plus a button that opens the system keyboard
 * picker. onStartInput and onStartInputView load the shared preferences that onCreateInputView
 * reads for the gradient theme and the tab toggles, so preferences must be set before the view is
 * built. Each time input starts, onStartInputView works out which image formats the target editor
 * accepts. It passes those formats, with the live input connection and editor info, to the pager
 * adapter. commitImage then sends a chosen image URI to the editor through the content-commit API.
 */
package dalrazo.com.br.packdememes.services;

import android.content.ClipDescription;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Color;
import android.inputmethodservice.InputMethodService;
import android.net.Uri;
import android.os.Build;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.core.view.inputmethod.EditorInfoCompat;
import androidx.core.view.inputmethod.InputConnectionCompat;
import androidx.core.view.inputmethod.InputContentInfoCompat;
import androidx.preference.PreferenceManager;
import androidx.viewpager.widget.ViewPager;

import java.util.ArrayList;
import java.util.List;

import dalrazo.com.br.packdememes.R;
import dalrazo.com.br.packdememes.adapter.ViewPagerTecladoAdapter;
import dalrazo.com.br.packdememes.classe.Temas;
import dalrazo.com.br.packdememes.data.MemesDAO;
import dalrazo.com.br.packdememes.data.PacksDAO;
import dalrazo.com.br.packdememes.data.RecentesDAO;
import dalrazo.com.br.packdememes.layout.SlidingTabLayout;

public class TecladoService extends InputMethodService {
    String aplicativoAberto;
    LinearLayout keyboardView;
    /**
     * Loaded from the default shared preferences in onStartInput and onStartInputView.
     * onCreateInputView reads it without a null check, so it depends on one of those having run
     * first.
     */
    SharedPreferences preferences;

    /**
     * Built by onCreateInputView. onStartInputView writes the current connection, editor info and
     * accepted formats into it, so it must exist before that method runs.
     */
    private ViewPagerTecladoAdapter adapter;

    @Override
    public View onCreateInputView() {
        keyboardView = (LinearLayout) getLayoutInflater().inflate(R.layout.teclado, null);
        RelativeLayout slideBar = keyboardView.findViewById(R.id.slideBar);
        SlidingTabLayout slidingTabLayout = keyboardView.findViewById(R.id.tabs);
        ImageView change = keyboardView.findViewById(R.id.change);
        
        PacksDAO packDAO = PacksDAO.getInstance(this);
        MemesDAO memeDAO = MemesDAO.getInstance(TecladoService.this);
        RecentesDAO recentesDAO = RecentesDAO.getInstance(TecladoService.this);
        
        // Theme 10 is used on the very first keyboard view. After that, a random theme is picked
        // each time the view is built, unless staticTema pins it to the saved temaID. For example,
        // staticTema false and firstUseThemeKB still true gives 10, and the flag is cleared just
        // below.
        int temaId = 10;
        if (preferences.getBoolean("staticTema", false)) {
            temaId = preferences.getInt("temaID", 10);
        } else {
            if (!preferences.getBoolean("firstUseThemeKB", true))
                temaId = Temas.getRando();
        }
        
        // Saves the chosen theme under temaIDKB and clears the first-use flag, so the next view
        // gets a random theme.
        SharedPreferences.Editor editor = preferences.edit();
        editor.putInt("temaIDKB", temaId);
        editor.putBoolean("firstUseThemeKB", false);
        editor.apply();
        
        slideBar.setBackground(Temas.getGradiente(temaId));
        
        // A tab toggle counts as off when its preference holds any non-zero value. A special tab
        // also needs stored favourites or recents before it appears.
        boolean temRecentes = false, temFavoritos = false;
        int quantidade = 0;

        quantidade = packDAO.quantidade();
        if (preferences.getInt("desativarFavoritos", 0) == 0 && memeDAO.hasFavoritos()) {
            temFavoritos = true;
        }
        if (preferences.getInt("desativarRecentes", 0) == 0 && recentesDAO.hasRecentes()) {
            temRecentes = true;
        }

        String[] pacotes = null;
        int offset = 0;
        // quantidade grows by one per special tab, and offset is the slot where pack tabs start.
        // With three packs plus favourites and recents, pacotes has length 5, slots 0 and 1 hold
        // Recentes and Favoritos, and the packs fill slots 2 to 4.
        if (temFavoritos && temRecentes) {
            quantidade += 2;
            pacotes = new String[quantidade];
            pacotes[0] = "Recentes";
            pacotes[1] = "Favoritos";
            offset = 2;
        } else if (temRecentes) {
            quantidade++;
            pacotes = new String[quantidade];
            pacotes[0] = "Recentes";
            offset = 1;
        } else if (temFavoritos) {
            quantidade++;
            pacotes = new String[quantidade];
            pacotes[0] = "Favoritos";
            offset = 1;
        } else {
            pacotes = new String[quantidade];
            offset = 0;
        }

        // Special tabs use id 0, which the branches below set explicitly. Pack tabs get their
        // database id in the loop further down.
        int[] pacotesIds = new int[pacotes.length];

        if (temFavoritos && temRecentes) {
            pacotesIds[0] = 0;
            pacotesIds[1] = 0;
        } else if (temRecentes) {
            pacotesIds[0] = 0;
        } else if (temFavoritos) {
            pacotesIds[0] = 0;
        }
        
        change.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                InputMethodManager imeManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                imeManager.showInputMethodPicker();
            }
        });

        // Each pack's name and id are copied into the slot after the special tabs.
        // packDAO.quantidade() and packDAO.list() are called again on every iteration.
        if (packDAO.quantidade() != 0) {

            for (int i = 0; i < packDAO.quantidade(); i++) {
                pacotes[i + offset] = packDAO.list().get(i).getNome();
                pacotesIds[i + offset] = packDAO.list().get(i).getId();
            }
        } else if (!temFavoritos) {
            if (temRecentes) {
                pacotes = new String[pacotes.length + 1];
                pacotesIds = new int[pacotesIds.length + 1];
                pacotes[0] = "Recentes";
                pacotesIds[0] = 0;
            } else {
                pacotes = new String[pacotes.length + 1];
                pacotesIds = new int[pacotesIds.length + 1];
                pacotes[0] = "Adicione packs de memes!";
                pacotesIds[0] = 0;
            }


        }
        // The adapter receives the tab labels, the ids in the same order, quantidade and both
        // special-tab flags.
        adapter = new ViewPagerTecladoAdapter(getApplicationContext(), pacotes, quantidade, pacotesIds, temRecentes, temFavoritos);

        adapter.notifyDataSetChanged();
        final ViewPager pager = keyboardView.findViewById(R.id.pager);
        pager.setAdapter(adapter);

        final SlidingTabLayout tabs = keyboardView.findViewById(R.id.tabs);
        // Tabs are spread evenly across the width only when quantidade is 0, which is the case
        // where the sole tab is the add-packs prompt.
        if (quantidade == 0)
            tabs.setDistributeEvenly(true);

        // The selection indicator is white for every tab.
        tabs.setCustomTabColorizer(new SlidingTabLayout.TabColorizer() {

            @Override
            public int getIndicatorColor(int position) {
                return Color.WHITE;
            }

        });
        tabs.setViewPager(pager);

        return keyboardView;
    }

    @Override
    public void onStartInput(EditorInfo attribute, boolean restarting) {
        preferences = PreferenceManager.getDefaultSharedPreferences(this);
    }

    @Override
    public void onStartInputView(EditorInfo editorInfo, boolean restarting) {
        super.onStartInputView(editorInfo, restarting);
        preferences = PreferenceManager.getDefaultSharedPreferences(this);


        // Editors whose package matches any of these three names are excluded from image
        // insertion.
        List<String> packagesProibidos = new ArrayList<String>();
        packagesProibidos.add("com.facebook.katana");
        packagesProibidos.add("com.facebook.games");
        packagesProibidos.add("com.facebook.orca");

        boolean isUnsafe = false;
        // The loop stops at the first match, so the flag is true only when the editor's package
        // equals one of the listed names.
        for (String packages : packagesProibidos) {
            isUnsafe = editorInfo.packageName.equals(packages);
            if (isUnsafe)
                break;
            
        }
        // After this flip, the flag is true when the package matched none of the list, and only
        // then are accepted formats collected. For a listed package the format list stays empty.
        isUnsafe = !isUnsafe;


        // Aqui gera a array de mimetypes compativeis
        String[] mimeTypes = EditorInfoCompat.getContentMimeTypes(editorInfo);
        final ArrayList<String> compatibleMimeTypes = new ArrayList<>();
        if (isUnsafe) {
            for (String mimeType : mimeTypes) {
                if (ClipDescription.compareMimeTypes("image/gif", mimeType)) {
                    compatibleMimeTypes.add("gif");
                }
                if (ClipDescription.compareMimeTypes("image/png", mimeType)) {
                    compatibleMimeTypes.add("png");
                }
                if (ClipDescription.compareMimeTypes("image/jpg", mimeType)) {
                    compatibleMimeTypes.add("jpg");
                }
                if (ClipDescription.compareMimeTypes("image/jpeg", mimeType)) {
                    compatibleMimeTypes.add("jpeg");
                }
            }
        }

        // These are refreshed on every input start, so the adapter holds the connection and
        // formats of the current editor rather than an earlier one.
        adapter.currentInputConnection = getCurrentInputConnection();
        adapter.currentInputEditorInfo = getCurrentInputEditorInfo();
        adapter.compatibleMimeTypes = compatibleMimeTypes;
    }
    
    /**
     * Wraps the URI in a content descriptor whose label is imageTag and whose single MIME type is
     * s, then commits it to the current input connection.
     */
    public void commitImage(Uri contentUri, String imageTag, String s) {
        final InputContentInfoCompat inputContentInfo = new InputContentInfoCompat(
                contentUri,
                new ClipDescription(imageTag, new String[]{s}),
                null
        );
        
        // Below API 25 no flag is passed. From API 25 on, the editor is granted temporary read
        // access to the URI.
        int flag = Build.VERSION.SDK_INT < 25 ? 0 : InputConnectionCompat.INPUT_CONTENT_GRANT_READ_URI_PERMISSION;
        
        InputConnectionCompat.commitContent(
                getCurrentInputConnection(),
                getCurrentInputEditorInfo(),
                inputContentInfo,
                flag,
                null
        );
    }

    protected boolean isIntentUnsafe(String query) {
        Intent sharingIntent = new Intent();
        sharingIntent.setAction(android.content.Intent.ACTION_SEND);
        sharingIntent.setType("image/*");
        sharingIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        
        sharingIntent.setPackage(query);
        final PackageManager packageManager = getPackageManager();
        
        List<ResolveInfo> availableIntents = packageManager.queryIntentActivities(sharingIntent, 0);
        return availableIntents.size() != 0;
    }
}
