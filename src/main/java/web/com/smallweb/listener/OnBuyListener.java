/*
 * Callback that reports success with a Buy object, or failure.
 */
package web.com.smallweb.listener;

import web.com.smallweb.javabean.Buy;

public interface OnBuyListener {
    void onSuccess(Buy buy);

    void onFail();

}
