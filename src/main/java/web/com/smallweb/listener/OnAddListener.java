/*
 * Callback interface that receives one string value through onAdd.
 */
package web.com.smallweb.listener;

public interface OnAddListener {
    void onAdd(String add);
}
