/*
 * Callbacks an adapter implements to move an item between positions or dismiss one.
 */
package dalrazo.com.br.packdememes.helper;

public interface ItemTouchHelperAdapter {
    boolean onItemMove(int fromPosition, int toPosition);

    void onItemDismiss(int position);
}
