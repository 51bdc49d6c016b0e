/*
 * Checks that a phone string is exactly eleven digits, a 1 then 3 to 9; empty or null fails.
 */
package web.com.smallweb.utils;

import android.text.TextUtils;

public class FormatUtils {

    public static boolean isMobileNum(String phone) {
        if (TextUtils.isEmpty(phone)) {
            return false;
        }

        if (!phone.matches("[1][3-9]\\d{9}")) {
            return false;
        }
        return true;
    }
}
