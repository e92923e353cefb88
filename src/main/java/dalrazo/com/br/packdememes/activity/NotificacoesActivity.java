/*
 * Shows four switches that turn kinds of notification on or off, under an app bar painted with the
 * saved theme gradient. Each switch's state lives in default SharedPreferences as an int where 0
 * means on and 1 means off, so a missing key counts as on. onCreate first restores the switches
 * from these keys and only then attaches listeners. Each toggle writes its key back and, for
 * events, packs and categories, also subscribes to or unsubscribes from matching Firebase Cloud
 * Messaging topics.
 */
package dalrazo.com.br.packdememes.activity;

import android.app.Activity;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.MenuItem;
import android.widget.CompoundButton;
import android.widget.Switch;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.preference.PreferenceManager;

import com.google.android.material.appbar.AppBarLayout;
import com.google.firebase.messaging.FirebaseMessaging;

import dalrazo.com.br.packdememes.R;
import dalrazo.com.br.packdememes.classe.Temas;

public class NotificacoesActivity extends AppCompatActivity {
    SharedPreferences preferences;
    AppBarLayout appBarLayout;
    Toolbar toolbar;
    Activity activity;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notificacoes);
        preferences = PreferenceManager.getDefaultSharedPreferences(this);
        appBarLayout = findViewById(R.id.appbar);
        toolbar = findViewById(R.id.toolbar);
        // temaID falls back to 1 when no theme was ever saved, and Temas turns it into the app bar
        // gradient.
        int temaID = preferences.getInt("temaID", 1);

        Drawable gradiente = Temas.getGradiente(temaID);
        appBarLayout.setBackground(gradiente);
        setSupportActionBar(toolbar);
        // getSupportActionBar() is non-null only because setSupportActionBar ran on the line
        // above; the up arrow it enables is handled in onOptionsItemSelected.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        preferences = PreferenceManager.getDefaultSharedPreferences(this);
        activity = this;
        Switch switchNewEventos = findViewById(R.id.switchNewEventos);
        Switch switchNewPacks = findViewById(R.id.switchNewPacks);
        Switch switchNewCats = findViewById(R.id.switchNewCats);
        Switch switchNewMemes = findViewById(R.id.switchNewMemes);

        // The key must be spelled exactly as the listeners below write it, notficacao included.
        // Only a stored 1 unchecks the switch; any other value, including the default 0, leaves
        // the switch as the layout declares it.
        int notificacaoNovosEventos = preferences.getInt("notficacaoNovosEventos", 0);
        if(notificacaoNovosEventos == 1){
            switchNewEventos.setChecked(false);
        }

        int notificacaoNovosPacks = preferences.getInt("notficacaoNovosPacks", 0);
        if(notificacaoNovosPacks == 1){
            switchNewPacks.setChecked(false);
        }

        int notificacaoNovosCats = preferences.getInt("notficacaoNovosCats", 0);
        if(notificacaoNovosCats == 1){
            switchNewCats.setChecked(false);
        }

        int notificacaoNovosMemes = preferences.getInt("notficacaoNovosMemes", 0);
        if(notificacaoNovosMemes == 1){
            switchNewMemes.setChecked(false);
        }

        // Listeners are attached only after the restore above, so those setChecked(false) calls
        // fire nothing, rewrite no preference and touch no topic subscription.
        switchNewEventos.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Checked stores 0 and subscribes to eventos; unchecked stores 1 and unsubscribes.
                // apply writes in the background and the topic call is started without waiting for
                // its result, so nothing here checks whether the subscription change succeeded.
                if(isChecked){
                    SharedPreferences.Editor editor = preferences.edit();
                    editor.putInt("notficacaoNovosEventos", 0);
                    editor.apply();
                    FirebaseMessaging.getInstance().subscribeToTopic("eventos");
                }else{
                    SharedPreferences.Editor editor = preferences.edit();
                    editor.putInt("notficacaoNovosEventos", 1);
                    editor.apply();
                    FirebaseMessaging.getInstance().unsubscribeFromTopic("eventos");
                }
            }
        });
        switchNewPacks.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Packs map to two topics, packs and packsAndroid, which are always subscribed or
                // unsubscribed together in the same branch.
                if(isChecked){
                    SharedPreferences.Editor editor = preferences.edit();
                    editor.putInt("notficacaoNovosPacks", 0);
                    editor.apply();
                    FirebaseMessaging.getInstance().subscribeToTopic("packs");
                    FirebaseMessaging.getInstance().subscribeToTopic("packsAndroid");
                }else{
                    SharedPreferences.Editor editor = preferences.edit();
                    editor.putInt("notficacaoNovosPacks", 1);
                    editor.apply();
                    FirebaseMessaging.getInstance().unsubscribeFromTopic("packs");
                    FirebaseMessaging.getInstance().unsubscribeFromTopic("packsAndroid");
                }
            }
        });
        switchNewCats.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Same 0/1 scheme as events, with the categorias topic.
                if(isChecked){
                    SharedPreferences.Editor editor = preferences.edit();
                    editor.putInt("notficacaoNovosCats", 0);
                    editor.apply();
                    FirebaseMessaging.getInstance().subscribeToTopic("categorias");
                }else{
                    SharedPreferences.Editor editor = preferences.edit();
                    editor.putInt("notficacaoNovosCats", 1);
                    editor.apply();
                    FirebaseMessaging.getInstance().unsubscribeFromTopic("categorias");
                }
            }
        });
        switchNewMemes.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Only the stored flag changes for memes; no topic is subscribed or unsubscribed
                // in either branch.
                if(isChecked){
                    SharedPreferences.Editor editor = preferences.edit();
                    editor.putInt("notficacaoNovosMemes", 0);
                    editor.apply();
                }else{
                    SharedPreferences.Editor editor = preferences.edit();
                    editor.putInt("notficacaoNovosMemes", 1);
                    editor.apply();
                }
            }
        });

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar up arrow arrives as android.R.id.home and acts as back; the super call still
        // runs afterwards for every item, home included.
        if (item.getItemId() == android.R.id.home) {
            super.onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }
}
