/*
 * Persists three boolean UI flags in the private "all_share" preferences file. Each setter commits
 * synchronously and each getter falls back to a default when the key is unset. The first-launch
 * and private-notice flags default to true, and the shop flag defaults to false.
 */
package web.com.smallweb.utils;

import android.content.Context;
import android.content.SharedPreferences;

public class SharePreAllUtils {
    private SharedPreferences sp;

    public SharePreAllUtils(Context context) {
        sp = context.getSharedPreferences("all_share", Context.MODE_PRIVATE);
    }


    public void setIsAPPFirst(boolean s) {
        SharedPreferences.Editor edit = sp.edit();
        edit.putBoolean("IsAPPFirst", s);
        // commit writes to disk before returning; its boolean result is not checked.
        edit.commit();
    }

    public boolean IsAPPFirst() {
        if (sp == null) {
            // With no preferences object, the getter reports true.
            return true;
        } else {
            return sp.getBoolean("IsAPPFirst", true);
        }
    }

    public void setIsShowPrivate(boolean s) {
        SharedPreferences.Editor edit = sp.edit();
        edit.putBoolean("ShowPrivate", s);
        edit.commit();
    }

    public boolean IsShowPrivate() {
        if (sp == null) {
            return true;
        } else {
            return sp.getBoolean("ShowPrivate", true);
        }
    }
    public void setIsShowShop(boolean s) {
        SharedPreferences.Editor edit = sp.edit();
        edit.putBoolean("IsShowShop", s);
        edit.commit();
    }

    public boolean IsShowShop() {
        if (sp == null) {
            return true;
        } else {
            // Unlike the other two flags, this one defaults to false when never set, although the
            // null branch above still returns true.
            return sp.getBoolean("IsShowShop", false);
        }
    }

}
