/*
 * Callback with one method, onRefresh, that takes no arguments.
 */
package web.com.smallweb.listener;

public interface OnRefreshListener {
    void onRefresh();

}
