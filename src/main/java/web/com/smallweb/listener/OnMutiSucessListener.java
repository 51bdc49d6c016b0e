/*
 * Callback for batch upload that returns the uploaded file URLs or reports failure.
 */
package web.com.smallweb.listener;

import java.util.List;

public interface OnMutiSucessListener {
    void onSucess(List<String> str);

    void onFail();
}
