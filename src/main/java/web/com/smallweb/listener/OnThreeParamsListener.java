/*
 * Callback with three outcomes; getSmsCode uses onOther when a phone is already registered.
 */
package web.com.smallweb.listener;

public interface OnThreeParamsListener {

    void onSucess();

    void onFail();

    void onOther();
}
