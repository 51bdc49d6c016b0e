/*
 * Callback with one method, onFinish, that takes no arguments.
 */
package web.com.smallweb.listener;

public interface OnLoadFinishListener {

    void onFinish();

}
