/*
 * Mutable record of one meme: its image URL, a tags string and six integer attributes. The
 * keyboard adapter also builds instances from recent entries, putting a "1" or "0" gallery flag
 * into tags and the reference id into both referencia and idpack.
 */
package dalrazo.com.br.packdememes.classe;

public class Memes {

    private String imagem, tags;
    /**
     * favorito is stored as an int, not a boolean.
     */
    private int id, popularidade, referencia, idpack, legenda, favorito;

    /**
     * Six int parameters follow one another by position, so swapping two of them still compiles;
     * the order is id, popularidade, referencia, idpack, legenda, favorito.
     */
    public Memes(String imagem, String tags, int id, int popularidade, int referencia,
                 int idpack, int legenda, int favorito) {
        this.imagem = imagem;
        this.tags = tags;
        this.id = id;
        this.popularidade = popularidade;
        this.referencia = referencia;
        this.idpack = idpack;
        this.legenda = legenda;
        this.favorito = favorito;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getImagem() {
        return imagem;
    }

    public void setImagem(String imagem) {
        this.imagem = imagem;
    }

    public String getTags() {
        return tags;
    }

    public void setTags(String tags) {
        this.tags = tags;
    }

    public int getPopularidade() {
        return popularidade;
    }

    public void setPopularidade(int popularidade) {
        this.popularidade = popularidade;
    }

    public int getReferencia() {
        return referencia;
    }

    public void setReferencia(int referencia) {
        this.referencia = referencia;
    }

    public int getIdpack() {
        return idpack;
    }

    public void setIdpack(int idpack) {
        this.idpack = idpack;
    }

    public int getLegenda() {
        return legenda;
    }

    public void setLegenda(int legenda) {
        this.legenda = legenda;
    }

    public int getFavorito() {
        return favorito;
    }

    public void setFavorito(int favorito) {
        this.favorito = favorito;
    }
}
