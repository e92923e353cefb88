/*
 * Callback for a grid tap that carries a position, an id and a type string.
 */
package dalrazo.com.br.packdememes.interfaces;

public interface GridClickListener {
    void onGridClick(int position, int id, String tipo);
}
