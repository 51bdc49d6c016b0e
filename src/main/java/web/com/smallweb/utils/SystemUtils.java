/*
 * Holds two static helpers. One reads the app's own versionCode from the package manager. The
 * other hides the soft keyboard when a touch lands outside an EditText's on-screen bounds.
 */
package web.com.smallweb.utils;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

public class SystemUtils {

    /**
     * @return the installed versionCode of the app, 0 when it can't be read
     */
    public static int getVersionNum(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return 0;
        }
    }

    /**
     * Hides the soft keyboard when a touch falls outside the focused EditText.
     */
    public static void hideKeyboard(MotionEvent event, View view, Activity activity) {
        // A view that is not an EditText, null included, leaves the keyboard as it is.
        if (view instanceof EditText) {
            int[] location = {0, 0};
            // The bounds are in window coordinates, so the event's x and y must be in the same
            // frame, for example from an event given to the whole window.
            view.getLocationInWindow(location);
            int left = location[0];
            int top = location[1];
            int right = left + view.getWidth();
            int bottom = top + view.getHeight();
            // A touch exactly on an edge counts as inside; only a touch strictly outside the
            // rectangle hides the keyboard.
            if (event.getX() < left || event.getX() > right || event.getY() < top || event.getY() > bottom) {
                InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
            }
        }
    }
}
