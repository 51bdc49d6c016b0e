/*
 * Callback with no payload that reports only success or failure.
 */
package web.com.smallweb.listener;

public interface OnParamListener {
    void onSucess();

    void onFail();
}
