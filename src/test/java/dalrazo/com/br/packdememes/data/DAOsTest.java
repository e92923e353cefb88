/*
 * Exercises the app's DAO singletons under Robolectric: pack ordering and cascading deletes, meme
 * paging, favourite and hidden flags, pruning of memes by a list of kept ids, trimming of recents,
 * and sticker icons. Each test gets its DAO instances from the application context after setUp has
 * called Apoio.reset(). Data goes in through the DAOs' own save methods, so every assertion reads
 * back what those same DAOs stored.
 */
package dalrazo.com.br.packdememes.data;

import android.content.Context;

import org.robolectric.RuntimeEnvironment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import dalrazo.com.br.packdememes.Apoio;
import dalrazo.com.br.packdememes.classe.Figurinha;
import dalrazo.com.br.packdememes.classe.Memes;
import dalrazo.com.br.packdememes.classe.PackFigurinhas;
import dalrazo.com.br.packdememes.classe.Packs;
import dalrazo.com.br.packdememes.classe.Recentes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class DAOsTest {
    private Context context;
    private MemesDAO memesDAO;

    @Before
    public void setUp() throws Exception {
        Apoio.reset();
        context = RuntimeEnvironment.getApplication();
        memesDAO = MemesDAO.getInstance(context);
    }

    /**
     * Saves memes 1..quantos of one pack, each with id idPack*100 + i and file
     * meme<idPack>_<i>.jpg; for idPack 5 and i 3 that gives id 503 and meme5_3.jpg, the id the
     * favourite and hidden checks use. A quantos of 0 or less saves nothing.
     */
    private void salvaMemes(int idPack, String tipo, int quantos, int legenda) {
        for (int i = 1; i <= quantos; i++) {
            memesDAO.save(new Memes("meme" + idPack + "_" + i + ".jpg", tipo, idPack * 100 + i, i, idPack, idPack, legenda, 0));
        }
    }

    @Test
    public void packs_ordem_trocaPosicao_eApagarPackProprioLevaMemesERecentes() {
        PacksDAO packsDAO = PacksDAO.getInstance(context);
        packsDAO.save(new Packs(1, "Um", "0", ""));
        packsDAO.save(new Packs(2, "Dois", "1", ""));
        packsDAO.save(new Packs(3, "Tres", "0", ""));
        assertEquals(Arrays.asList("Um", "Dois", "Tres"), Arrays.asList((Object[]) packsDAO.getAllPacksNames()));

        // Moving position 0 to 2 turns Um, Dois, Tres into Tres, Dois, Um, so pack 1 ends at
        // position 2 while pack 3 keeps its type "0".
        packsDAO.changePosition(0, 2);
        assertEquals(Arrays.asList("Tres", "Dois", "Um"), Arrays.asList((Object[]) packsDAO.getAllPacksNames()));
        assertEquals(2, packsDAO.getPositionID(1));
        assertEquals("0", packsDAO.getTipo(3));

        salvaMemes(2, "1", 3, 0);
        salvaMemes(1, "0", 2, 0);
        RecentesDAO recentesDAO = RecentesDAO.getInstance(context);
        recentesDAO.save(new Recentes(201, 2, true, "meme2_1.jpg"));
        // Pack 2 is the only one saved with type "1". Deleting it must also drop its three memes
        // and the recent entry 201. Pack 1's two memes stay, and the two type-"0" packs, 1 and 3,
        // remain.
        packsDAO.delete(2, "1", context);

        assertFalse(packsDAO.hasId(2));
        assertEquals(0, memesDAO.countPack(2));
        assertEquals(2, memesDAO.countPack(1));
        assertFalse(recentesDAO.hasRecentes());
        assertEquals(2, packsDAO.quantidadePersonal("0"));
    }

    @Test
    public void memes_paginasDe20_favoritos_ocultos_eLegenda() {
        salvaMemes(5, "0", 25, 2);
        // getPack pages by 20 from the given offset: offset 0 gives 20 of the 25, offset 20 gives
        // the last 5, and -1 gives the whole pack.
        assertEquals(20, memesDAO.getPack(5, false, 0).size());
        assertEquals(5, memesDAO.getPack(5, false, 20).size());
        assertEquals(25, memesDAO.getPack(5, false, -1).size());
        assertEquals(2, memesDAO.getLegenda(5));
        // The value 2 saved with every meme of pack 5 is read back per pack; pack 6 has no memes
        // and yields 0.
        assertEquals(0, memesDAO.getLegenda(6));

        assertFalse(memesDAO.hasFavoritos());
        memesDAO.setFavorito(503, 5, 1);
        assertTrue(memesDAO.hasFavoritos());
        // Once it is a favourite, meme 503 comes first in its pack's page, ahead of 501 and 502.
        assertEquals(503, memesDAO.getPack(5, false, 0).get(0).getId());
        assertEquals(503, memesDAO.getFavoritos(0).get(0).getId());

        // Hiding the favourite 503 also takes it out of favourites. Passing true as getPack's
        // second argument brings hidden memes back, giving 25 instead of 24.
        memesDAO.toggleOcultar(503, 5, 1);
        assertTrue(memesDAO.isOculto(503, 5));
        assertFalse(memesDAO.hasFavoritos());
        assertEquals(24, memesDAO.getPack(5, false, -1).size());
        assertEquals(25, memesDAO.getPack(5, true, -1).size());
    }

    @Test
    public void memes_atualizacaoDoServidor_mantemSoOsIdsListados() {
        salvaMemes(7, "0", 4, 0);
        salvaMemes(8, "0", 2, 0);
        assertTrue(memesDAO.hasId(702));
        assertFalse(memesDAO.hasId(799));

        memesDAO.atualize(new Memes("nova.jpg", "0", 702, 50, 7, 7, 0, 0));
        // Only 702 and 704 are listed for pack 7, so 701 and 703 are removed while pack 8 keeps
        // both its memes. The updated 702 comes first and keeps its new image.
        memesDAO.delete(new ArrayList<>(Arrays.asList(702, 704)), 7, 0);

        List<Memes> pack = memesDAO.getPack(7, false, -1);
        assertEquals(2, pack.size());
        assertEquals(702, pack.get(0).getId());
        assertEquals("nova.jpg", pack.get(0).getImagem());
        assertEquals(2, memesDAO.countPack(8));
    }

    @Test
    public void recentes_guardaOsNMaisNovos_eTrocaImagemRepetida() throws Exception {
        RecentesDAO recentesDAO = RecentesDAO.getInstance(context);
        recentesDAO.save(new Recentes(1, 1, false, "a.jpg"));
        // The saves are spaced more than a second apart so that a, b and c get distinct save times
        // and a defined newest-first order.
        Thread.sleep(1100);
        recentesDAO.save(new Recentes(2, 1, false, "b.jpg"));
        Thread.sleep(1100);
        recentesDAO.save(new Recentes(3, 1, false, "c.jpg"));
        // Saving c a second time must not add another row: the two newest read back are c then b,
        // not c twice.
        recentesDAO.save(new Recentes(3, 1, false, "c.jpg"));

        List<Recentes> dois = recentesDAO.getRecentes(2);
        assertEquals(2, dois.size());
        assertEquals("c.jpg", dois.get(0).getImagem());
        assertEquals("b.jpg", dois.get(1).getImagem());
        // Asking for 10 still returns 2, so the earlier read with limit 2 left only the two newest
        // stored.
        assertEquals(2, recentesDAO.getRecentes(10).size());
    }

    @Test
    public void figurinhas_iconeDoPack_eIds() {
        PackFigurinhasDAO packFigurinhasDAO = PackFigurinhasDAO.getInstance(context);
        packFigurinhasDAO.save(new PackFigurinhas(10, "Fig", -1, ""));
        packFigurinhasDAO.setIcone(10, 4, "/icone.png", true);
        // An empty path changes the icon number to 5 but keeps /icone.png; only the call with
        // false clears the path.
        packFigurinhasDAO.setIcone(10, 5, "", true);
        assertEquals(5, packFigurinhasDAO.getIcone(10));
        assertEquals("/icone.png", packFigurinhasDAO.getIconePath(10));
        packFigurinhasDAO.setIcone(10, -1, "", false);
        assertEquals("", packFigurinhasDAO.getIconePath(10));

        FigurinhasDAO figurinhasDAO = FigurinhasDAO.getInstance(context);
        figurinhasDAO.save(new Figurinha(10, 1, "/a.webp"));
        figurinhasDAO.save(new Figurinha(10, 7, "/b.webp"));
        figurinhasDAO.save(new Figurinha(11, 3, "/c.webp"));
        // getMaxID looks across all packs, so 7 from pack 10 beats pack 11's 3. getFigurinha looks
        // up by the second constructor value, so 3 gives /c.webp.
        assertEquals(7, figurinhasDAO.getMaxID());
        assertEquals(2, figurinhasDAO.getQuantidade(10));
        assertEquals(1, figurinhasDAO.searchFigurinha("/b.webp"));
        assertEquals("/c.webp", figurinhasDAO.getFigurinha(3));
    }
}
