/*
 * Single no-argument callback that signals a task has finished.
 */
package dalrazo.com.br.packdememes.interfaces;

public interface OnTaskCompleted {
    void onTaskCompleted();
}
