/*
 * Callback whose single method, onItemClick, receives an integer position.
 */
package web.com.smallweb.listener;

public interface OnRecyItemLongClickListener {

    void onItemClick(int position);

}
