/*
 * Callbacks a view holder implements when its item is selected and later cleared.
 */
package dalrazo.com.br.packdememes.helper;

public interface ItemTouchHelperViewHolder {

    void onItemSelected();

    void onItemClear();
}
