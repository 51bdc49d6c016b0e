/*
 * Callback that passes one integer position through onDelete.
 */
package web.com.smallweb.listener;

public interface OnDeleteListener {
    void onDelete(int position);

}
