/*
 * Plain mutable holder of a pack id, a figurinha id and a string value, with no validation in the
 * constructor or setters.
 */
package dalrazo.com.br.packdememes.classe;

public class Figurinha {

    int idPack;
    int idFigurinha;

    String figurinha;

    public Figurinha(int idPack, int idFigurinha, String figurinha) {
        this.idPack = idPack;
        this.idFigurinha = idFigurinha;
        this.figurinha = figurinha;
    }

    public int getIdPack() {
        return idPack;
    }

    public void setIdPack(int idPack) {
        this.idPack = idPack;
    }

    public int getIdFigurinha() {
        return idFigurinha;
    }

    public void setIdFigurinha(int idFigurinha) {
        this.idFigurinha = idFigurinha;
    }

    public String getFigurinha() {
        return figurinha;
    }

    public void setFigurinha(String figurinha) {
        this.figurinha = figurinha;
    }
}
