/*
 * Settings screen whose buttons each open another screen, send an email or show a pack picker. The
 * app bar background is a gradient chosen by the "temaID" preference, applied in onCreate and
 * again in onResume. The picker methods load parallel id and title arrays from a DAO, show them in
 * an AlertDialog, and use the tapped index to look up both arrays. They then start PackActivity
 * with an "id", a "titulo" and a string "tipo" of "1", "2" or "3", or start
 * ApagarStickersActivity, or OrganizarActivity with an int "tipo" of 0 or 1.
 */
package dalrazo.com.br.packdememes.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.preference.PreferenceManager;

import com.google.android.material.appbar.AppBarLayout;

import java.util.List;

import dalrazo.com.br.packdememes.R;
import dalrazo.com.br.packdememes.classe.PackFigurinhas;
import dalrazo.com.br.packdememes.classe.Packs;
import dalrazo.com.br.packdememes.classe.Temas;
import dalrazo.com.br.packdememes.data.GboardFigurinhasDAO;
import dalrazo.com.br.packdememes.data.PackFigurinhasDAO;
import dalrazo.com.br.packdememes.data.PacksDAO;
import dalrazo.com.br.packdememes.wpp.WhitelistCheck;

/**
 * Hub for configuration actions; each public method taking a View ignores that argument and only
 * starts an intent or shows a dialog.
 */
public class ConfiguracoesActivity extends AppCompatActivity {

    AppBarLayout appBarLayout;
    /**
     * Default shared preferences, read in both onCreate and onResume for the theme id.
     */
    SharedPreferences preferences;
    Toolbar toolbar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_configuracoes);

        preferences = PreferenceManager.getDefaultSharedPreferences(this);

        appBarLayout = findViewById(R.id.appbar);
        toolbar = findViewById(R.id.toolbar);

        // A missing "temaID" falls back to 1, so a first launch still gets a gradient from
        // Temas.getGradiente.
        int temaId = preferences.getInt("temaID", 1);
        Drawable fundo = Temas.getGradiente(temaId);
        appBarLayout.setBackground(fundo);

        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle("Configurações");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Applying the gradient again here picks up a theme changed in TemaActivity when the user
        // comes back, since onCreate does not run again in that case.
        int temaId = preferences.getInt("temaID", 1);
        Drawable fundo = Temas.getGradiente(temaId);
        appBarLayout.setBackground(fundo);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem){
        // The toolbar's up arrow acts like the back button; the call still goes on to super so the
        // default handling also runs.
        if (menuItem.getItemId() == android.R.id.home){
            super.onBackPressed();
        }
        return super.onOptionsItemSelected(menuItem);
    }

    public void apagar(View view) {
        Intent intent = new Intent(this, ApagarActivity.class);
        startActivity(intent);
    }

    public void apagarPackFigurinhas(View v) {
        Intent intent = new Intent(this, ApagarPackStickerActivity.class);
        startActivity(intent);
    }

    /**
     * OrganizarActivity gets int "tipo" 0 here and 1 from organizarPackFig, which appears to pick
     * meme packs versus sticker packs.
     */
    public void organizar(View v) {
        Intent intent = new Intent(this, OrganizarActivity.class);
        Bundle extras = new Bundle();
        extras.putInt("tipo", 0);
        intent.putExtras(extras);
        startActivity(intent);
    }

    public void email(View v) {
        // ACTION_SENDTO with a mailto URI limits the chooser to email apps.
        Intent intent = new Intent(Intent.ACTION_SENDTO);
        intent.setData(Uri.parse("mailto: contato@site.example"));
        startActivity(intent);
    }

    public void apagarmemes(View v) {
        PacksDAO dao = PacksDAO.getInstance(this);
        // The ids and titles come from two separate DAO calls, so both must return the same packs
        // in the same order; the dialog index "which" is used to look up both arrays.
        final int[] idpack = dao.getPersonPacksIds("1");
        final CharSequence[] packTitle = dao.getPersonPacks();
        AlertDialog.Builder builder = new AlertDialog.Builder(ConfiguracoesActivity.this);
        final Activity activity = this;
        builder.setTitle("Selecione um Pack:")
                .setItems(packTitle, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        Intent intent = new Intent(activity, PackActivity.class);
                        Bundle extras = new Bundle();
                        extras.putInt("id", idpack[which]);
                        // "tipo" is sent as a String, unlike OrganizarActivity's int extra; "1"
                        // here, "2" in criarAtalho and "3" in ocultarmemes select the mode
                        // PackActivity runs in.
                        extras.putString("tipo", "1");
                        // The cast relies on the DAO returning String elements in the CharSequence
                        // array.
                        extras.putString("titulo", (String) packTitle[which]);
                        intent.putExtras(extras);
                        activity.startActivity(intent);
                    }
                })
                .setNegativeButton("Cancelar", null);
        builder.create().show();
    }

    public void apagarfigurinhas(View v) {
        PackFigurinhasDAO dao = PackFigurinhasDAO.getInstance(this);
        List<PackFigurinhas> packsfig = dao.getPacks();
        final Activity activity = this;
        // Both arrays are sized by getQuantidade rather than by the list, so the loop below
        // assumes the list holds exactly that many packs; with 3 packs, indexes 0 to 2 are filled.
        final int[] idpack = new int[dao.getQuantidade()];
        final CharSequence[] packTitle = new CharSequence[dao.getQuantidade()];
        int i = 0;

        for (PackFigurinhas f : packsfig) {
            idpack[i] = f.getId();
            packTitle[i] = f.getNome();
            i++;
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(ConfiguracoesActivity.this);
        builder.setTitle("Selecione um Pack:")
                .setItems(packTitle, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // Deletion is only allowed when the pack is active in neither messenger:
                        // WhatsApp is checked first, then GBoard, and either one being active
                        // shows an instruction dialog instead.
                        boolean whatsapp = WhitelistCheck.isWhitelisted(activity, String.valueOf(idpack[which]));
                        if (whatsapp == false) {
                            GboardFigurinhasDAO gboarddao = GboardFigurinhasDAO.getInstance(activity);
                            boolean gboard = gboarddao.hasPack(idpack[which]);
                            if (gboard == false) {
                                // Reached only when both checks are false; the pack id is the
                                // single extra passed to the deletion screen.
                                Intent intent = new Intent(activity, ApagarStickersActivity.class);
                                Bundle extras = new Bundle();
                                extras.putInt("id", idpack[which]);
                                intent.putExtras(extras);
                                activity.startActivity(intent);
                            } else {
                                AlertDialog.Builder builder1 = new AlertDialog.Builder(activity);
                                builder1.setTitle("Desative no GBoard!")
                                        .setMessage("Primeiro você deve desativar o pack no GBoard para poder apagar as figurinhas deste pack!\n" +
                                                "Abra o Pack de Figurinhas na aba Descobrir, depois selecione 'Desativar' no menu.")
                                        .setNeutralButton("OK", null);
                                builder1.create().show();
                            }
                        } else {
                            AlertDialog.Builder builder1 = new AlertDialog.Builder(activity);
                            builder1.setTitle("Desative no WhatsApp!")
                                    .setMessage("Primeiro você deve desativar o pack no WhatsApp para poder apagar as figurinhas deste pack!\n" +
                                            "Abra o teclado de figurinhas do WhatsApp, selecione '+', depois vá em minhas figurinhas e apague o pack desejado!")
                                    .setNeutralButton("OK", null);
                            builder1.create().show();
                        }
                    }
                })
                .setNegativeButton("Cancelar", null);
        builder.create().show();
    }

    public void notificacoes(View v) {
        Intent intent = new Intent(this, NotificacoesActivity.class);
        startActivity(intent);
    }

    public void favRecentes(View v) {
        Intent intent = new Intent(this, FavRecentesActivity.class);
        startActivity(intent);
    }

    public void criarAtalho(View v) {
        PacksDAO dao = PacksDAO.getInstance(this);
        // Ids are taken from the Packs list while titles come from getAllPacksNames, so index
        // "which" must point at the same pack in both.
        final List<Packs> pack = dao.list();
        final CharSequence[] packTitle = dao.getAllPacksNames();
        final Activity activity = this;

         AlertDialog.Builder builder = new AlertDialog.Builder(ConfiguracoesActivity.this);
         builder.setTitle("Selecione um Pack:")
                 .setItems(packTitle, new DialogInterface.OnClickListener() {
                     public void onClick(DialogInterface dialog, int which) {
                         Intent intent = new Intent(activity, PackActivity.class);
                         Bundle extras = new Bundle();
                         // The id is read from the Packs object at the tapped position instead of
                         // from a separate id array.
                         extras.putInt("id", pack.get(which).getId());
                         extras.putString("tipo", "2");
                         extras.putString("titulo", (String) packTitle[which]);
                         intent.putExtras(extras);
                         activity.startActivity(intent);
                     }
                 })
                 .setNegativeButton("Cancelar", null);
         builder.create().show();
    }

    public void ocultarmemes(View v) {
        PacksDAO dao = PacksDAO.getInstance(this);
        // Uses every pack, unlike apagarmemes, which asks only for the ids from
        // getPersonPacksIds("1").
        final int[] idpack = dao.getAllPacksIds();
        final CharSequence[] packTitle = dao.getAllPacksNames();
        AlertDialog.Builder builder = new AlertDialog.Builder(ConfiguracoesActivity.this);
        final Activity activity = this;
        builder.setTitle("Selecione um Pack:")
                .setItems(packTitle, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        Intent intent = new Intent(activity, PackActivity.class);
                        Bundle extras = new Bundle();
                        extras.putInt("id", idpack[which]);
                        extras.putString("tipo", "3");
                        extras.putString("titulo", (String) packTitle[which]);
                        intent.putExtras(extras);
                        activity.startActivity(intent);
                    }
                })
                .setNegativeButton("Cancelar", null);
        builder.create().show();
    }

    public void mudarTema(View v){
        Intent intent = new Intent(this, TemaActivity.class);
        startActivity(intent);
    }

    public void privacidade(View v){
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse("https://site.example/politica-de-privacidade"));
        startActivity(intent);
    }

    public void organizarPackFig(View v) {
        final Activity activity = this;
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        // An information dialog comes first; only the OK button goes on to the reorder screen, and
        // Cancelar just closes it.
        builder.setTitle("Selecione um Pack:")
                .setMessage("A alteração da ordem de exibição dos packs de figurinhas só é válida na guia Descobrir!\n" +
                            "Para alterar no WhatsApp ou no GBoard, entre nas configurações de figurinhas do mensageiro/teclado!")
                .setNegativeButton("Cancelar", null)
                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        Intent intent = new Intent(activity, OrganizarActivity.class);
                        Bundle extras = new Bundle();
                        extras.putInt("tipo", 1);
                        intent.putExtras(extras);
                        // This is the outer activity's startActivity, called from inside the
                        // anonymous listener.
                        startActivity(intent);
                    }
                });
        builder.create().show();
    }

}
