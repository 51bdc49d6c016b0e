/*
 * Callback that reports success, or failure with an error code string.
 */
package web.com.smallweb.listener;

public interface OnPayListener {
    void onSucess();

    void onFail(String errCode);

}
