/*
 * Immutable record of a pack with an id, a name, a tags string and an image string, set in the
 * constructor and read through getters.
 */
package dalrazo.com.br.packdememes.classe;

public class Packs {

    private int id;
    private String nome, tags, imagem;

    public Packs(int id, String nome, String tags, String imagem) {
        this.id = id;
        this.nome = nome;
        this.tags = tags;
        this.imagem = imagem;
    }

    public int getId() {
        return id;
    }

    public String getNome() {
        return nome;
    }

    public String getTags() {
        return tags;
    }

    public String getImagem() {
        return imagem;
    }
}
