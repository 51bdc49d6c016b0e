/*
 * Callback that passes one integer index through onItemClick.
 */
package web.com.smallweb.listener;

public interface OnPopItemClickListener {
    void onItemClick(int i);

}
