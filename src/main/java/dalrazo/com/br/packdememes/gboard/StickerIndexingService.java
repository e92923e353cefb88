/*
 * Publishes or withdraws one sticker pack in the Firebase App Index as background work.
 * onHandleWork reads a pack id and an activate flag from the intent and loads the pack and its
 * stickers through the two DAOs. To add, it builds one Indexable per sticker plus one for the pack
 * and calls update. To remove, it rebuilds the same URL strings and calls remove. Both branches
 * report the task outcome with a short Toast, and callers start the work by passing an intent to
 * enqueueWork.
 */
package dalrazo.com.br.packdememes.gboard;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.core.app.JobIntentService;

import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.appindexing.FirebaseAppIndex;
import com.google.firebase.appindexing.Indexable;
import com.google.firebase.appindexing.builders.Indexables;
import com.google.firebase.appindexing.builders.StickerBuilder;
import com.google.firebase.appindexing.builders.StickerPackBuilder;

import java.util.ArrayList;
import java.util.List;

import dalrazo.com.br.packdememes.classe.Figurinha;
import dalrazo.com.br.packdememes.classe.PackFigurinhas;
import dalrazo.com.br.packdememes.data.FigurinhasDAO;
import dalrazo.com.br.packdememes.data.PackFigurinhasDAO;

public class StickerIndexingService extends JobIntentService {

    /**
     * Job id passed to JobIntentService.enqueueWork; all work enqueued through this class shares
     * this single id.
     */
    private static final int UNIQUE_JOB_ID = 562;

    @Override
    protected void onHandleWork(@NonNull Intent intent) {
        final PackFigurinhasDAO packFigurinhasDAO = PackFigurinhasDAO.getInstance(getApplicationContext());
        final FigurinhasDAO figurinhasDAO = FigurinhasDAO.getInstance(getApplicationContext());
        // A missing id extra gives -1. A missing isActivate extra defaults to adding the pack
        // rather than removing it.
        int packFigurinhasId = intent.getIntExtra("idPackFigurinhas", -1);
        boolean isActivate = intent.getBooleanExtra("isActivate", true);

        final PackFigurinhas packFigurinhas = packFigurinhasDAO.getPackByID(packFigurinhasId);
        List<Figurinha> listaFigurinhas = figurinhasDAO.getFigurinhas(packFigurinhas.getId());

        if (isActivate) {
            // One timestamp is taken per run and prefixed to every image path, so the icon and all
            // sticker URIs of a run share it; with time T and icon id 7, the icon path is T-7.
            final long timestamp = System.currentTimeMillis();
            List<Indexable> stickerPack = new ArrayList<>();
            int idIcone = packFigurinhas.getIdIcone();
            Uri packIconUri = new Uri.Builder()
                    .scheme(ContentResolver.SCHEME_CONTENT)
                    .authority("dalrazo.com.br.packdememes.gboard")
                    .appendPath(timestamp + "-" + idIcone)
                    .build();
            // The pack URL must match the first string the removal branch builds, because remove
            // works by URL alone; pack id 4 gives a URL ending in packDeMemes4.
            StickerPackBuilder pack = Indexables.stickerPackBuilder()
                    .setName(packFigurinhas.getNome())
                    .setImage(packIconUri.toString())
                    .setUrl("pdmstickers://sticker/pack/packDeMemes" + packFigurinhas.getId());
            List<StickerBuilder> stickersList = new ArrayList<>();

            for (Figurinha sticker : listaFigurinhas) {
                String stickerName = packFigurinhas.getNome() + sticker.getIdFigurinha();
                // The sticker URL is the pack id, then fig, then the sticker id; pack 4 and
                // sticker 12 give a URL ending in pack4fig12, and the else branch rebuilds this
                // exact string.
                String appStickerUri = "pdmstickers://sticker/pack" + packFigurinhas.getId() + "fig" + sticker.getIdFigurinha();
                Uri imageUri = new Uri.Builder()
                        .scheme(ContentResolver.SCHEME_CONTENT)
                        .authority("dalrazo.com.br.packdememes.gboard")
                        .appendPath(timestamp + "-" + sticker.getIdFigurinha())
                        .build();

                // isPartOf gets a fresh pack builder that carries only the name, separate from the
                // full pack builder above.
                StickerBuilder stickerBuilder = Indexables.stickerBuilder()
                        .setName(stickerName)
                        .setUrl(appStickerUri)
                        .setImage(imageUri.toString())
                        .setDescription("Figurinha criada pelo aplicativo Pack de Memes")
                        .setKeywords("Pack", "Memes", packFigurinhas.getNome())
                        .setIsPartOf(Indexables.stickerPackBuilder()
                                .setName(packFigurinhas.getNome())
                        );
                // The builder goes into stickersList for the pack's hasSticker link, and its built
                // Indexable goes into stickerPack for the update call.
                stickersList.add(stickerBuilder);
                stickerPack.add(stickerBuilder.build());
            }

            // This must run after the loop so the pack lists every sticker builder; a pack without
            // stickers gets an empty array.
            pack.setHasSticker(stickersList.toArray(new StickerBuilder[stickersList.size()]));

            // The pack Indexable is appended last, after every sticker.
            stickerPack.add(pack.build());

            // update returns a Task at once, and the listeners below run when it completes, which
            // can be after onHandleWork has returned.
            com.google.android.gms.tasks.Task<Void> task = FirebaseAppIndex.getInstance()
                    .update(stickerPack.toArray(new Indexable[stickerPack.size()]));
            task.addOnSuccessListener(new OnSuccessListener<Void>() {
                @Override
                public void onSuccess(Void aVoid) {
                    Toast.makeText(StickerIndexingService.this.getApplicationContext(), "Pack de Figurinhas adicionado ao GBoard", Toast.LENGTH_SHORT).show();
                }
            });

            task.addOnFailureListener(new OnFailureListener() {
                @Override
                public void onFailure(@NonNull Exception e) {
                    Toast.makeText(StickerIndexingService.this.getApplicationContext(), "Erro ao adicionar este pack de figurinhas no GBoard", Toast.LENGTH_SHORT).show();
                }
            });
        } else {
            // Removal needs only URLs: the pack URL first, then one per sticker, in the same
            // formats the update branch uses.
            List<String> packstickerList = new ArrayList<>();
            packstickerList.add("pdmstickers://sticker/pack/packDeMemes" + packFigurinhas.getId());

            for (Figurinha sticker : listaFigurinhas) {
                packstickerList.add("pdmstickers://sticker/pack" + packFigurinhas.getId() + "fig" + sticker.getIdFigurinha());
            }

            com.google.android.gms.tasks.Task<Void> task = FirebaseAppIndex.getInstance()
                    .remove(packstickerList.toArray(new String[packstickerList.size()]));

            task.addOnSuccessListener(new OnSuccessListener<Void>() {
                @Override
                public void onSuccess(Void aVoid) {
                    Toast.makeText(StickerIndexingService.this.getApplicationContext(), "Pack de Figurinhas removido do GBoard", Toast.LENGTH_SHORT).show();
                }
            });

            task.addOnFailureListener(new OnFailureListener() {
                @Override
                public void onFailure(@NonNull Exception e) {
                    Toast.makeText(StickerIndexingService.this.getApplicationContext(), "Erro ao remover este pack de figurinhas no GBoard", Toast.LENGTH_SHORT).show();
                }
            });
        }
    }

    public static void enqueueWork(Context context, Intent work) {
        // Delegates to JobIntentService's static enqueueWork with this class and the fixed job id.
        enqueueWork(context, StickerIndexingService.class, UNIQUE_JOB_ID, work);
    }
}
