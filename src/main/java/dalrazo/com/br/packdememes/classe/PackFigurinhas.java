/*
 * Immutable record of a sticker pack: id, name, an icon id and an icon string, read through
 * getters.
 */
package dalrazo.com.br.packdememes.classe;

public class PackFigurinhas {

    private int id, idIcone;
    private String nome, icone;

    public PackFigurinhas(int id, String nome, int idIcone, String icone) {
        this.id = id;
        this.nome = nome;
        this.idIcone = idIcone;
        // A null icon is stored as an empty string, so getIcone never returns null.
        this.icone = icone == null ? "" : icone;
    }

    public int getId() {
        return id;
    }

    public String getNome() {
        return nome;
    }

    public int getIdIcone() {
        return idIcone;
    }

    public String getIcone() {
        return icone;
    }
}
