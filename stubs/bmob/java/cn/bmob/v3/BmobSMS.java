// Stand-in for Bmob's Android SDK (cn.bmob.v3): BmobSMS, SMS codes. There is no SMS gateway: the
// 6-digit code is logged (Log.i, tag "BmobSMS") for the user to read, and only the last code sent
// to a phone verifies (kept in memory while the process lives).
// The real SDK is only a client of Bmob's cloud, which can't be reached from here and whose
// protocol is not public, so this stand-in replaces SDK and cloud together (see Bmob.java).
package cn.bmob.v3;

import android.util.Log;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Random;

import cn.bmob.v3.exception.BmobException;
import cn.bmob.v3.listener.QueryListener;
import cn.bmob.v3.listener.UpdateListener;

public class BmobSMS {

    private static final Map<String, String> codes = new HashMap<>();
    private static final Random random = new Random();
    private static int smsId;

    /** Passes back the id of the sent message. */
    public static void requestSMSCode(String phone, String template, QueryListener<Integer> listener) {
        String code = String.format(Locale.US, "%06d", random.nextInt(1000000));
        codes.put(phone, code);
        Log.i("BmobSMS", "SMS code for " + phone + " (template " + template + "): " + code);
        Bmob.done(listener, ++smsId, null);
    }

    public static void verifySmsCode(String phone, String code, UpdateListener listener) {
        Bmob.done(listener, code.equals(codes.get(phone)) ? null : new BmobException(Bmob.ERROR_SMS_CODE, "sms code wrong"));
    }
}
