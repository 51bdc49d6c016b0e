/*
 * Generic callback that delivers a result of type T or reports failure.
 */
package web.com.smallweb.listener;

public interface OnQueryListener<T> {

    void onSucess(T t);

    void onFail();

}
