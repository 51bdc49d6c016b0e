/*
 * Callback that hands a received Android Intent to its implementer.
 */
package web.com.smallweb.listener;

import android.content.Intent;

public interface OnReceiverListener {

    void onReceive(Intent intent);

}
