/*
 * Wraps a single int id that is set in the constructor and read through a getter.
 */
package dalrazo.com.br.packdememes.classe;

public class Eventos {

    private int id;

    public Eventos(int id) {
        this.id = id;
    }

    public int getId() {
        return id;
    }
}
