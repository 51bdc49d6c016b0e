/*
 * Shows a short toast from either the message text or a string resource id.
 */
package web.com.smallweb.view;

import android.content.Context;
import android.widget.Toast;

public class StandardToast {

    public static void showToast(Context context, String message) {
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }

    public static void showToast(Context context, int message) {
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }
}
