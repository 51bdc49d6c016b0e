/*
 * Callback that receives a title string through onTitle.
 */
package web.com.smallweb.listener;

public interface OnTitleListener {

    void onTitle(String title);
}
