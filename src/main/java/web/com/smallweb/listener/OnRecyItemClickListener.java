/*
 * Callback that passes an item's integer position through onItemClick.
 */
package web.com.smallweb.listener;

public interface OnRecyItemClickListener {

    void onItemClick(int position);

}
