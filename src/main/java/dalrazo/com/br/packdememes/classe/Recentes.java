/*
 * Immutable entry made of an id, a reference number, a gallery flag and an image string; the
 * constructor stores each one and the getters return it unchanged.
 */
package dalrazo.com.br.packdememes.classe;

public class Recentes {

    private int id, referencia;
    private boolean galeria;
    private String imagem;

    public Recentes(int id, int referencia, boolean galeria, String imagem) {
        this.id = id;
        this.referencia = referencia;
        this.galeria = galeria;
        this.imagem = imagem;
    }

    public int getId() {
        return id;
    }

    public int getReferencia() {
        return referencia;
    }

    public boolean isGaleria() {
        return galeria;
    }

    public String getImagem() {
        return imagem;
    }
}
