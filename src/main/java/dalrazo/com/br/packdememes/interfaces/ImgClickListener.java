/*
 * Callback for an image tap that carries an item id, a pack id and a position.
 */
package dalrazo.com.br.packdememes.interfaces;

public interface ImgClickListener {
    void onImgClick(int id, int idPack, int position);

}
