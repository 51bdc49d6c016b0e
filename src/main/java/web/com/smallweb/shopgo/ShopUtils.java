/*
 * Signs request parameters for a web API by sorting the keys, joining each key with its value,
 * then hashing with HMAC-MD5 or salted MD5 and rendering the result as uppercase hex; also formats
 * the request timestamp.
 */
package web.com.smallweb.shopgo;

import android.text.TextUtils;

import java.io.IOException;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.Map;

import javax.crypto.Mac;
import javax.crypto.SecretKey;
import javax.crypto.spec.SecretKeySpec;

public class ShopUtils {
    public static final String SIGN_METHOD_MD5 = "md5";
    /**
     * signTopRequest compares against this exact value, so callers pass the constant rather than a
     * literal.
     */
    public static final String SIGN_METHOD_HMAC = "hamc";
    public static final String CHARSET_UTF8 = "UTF-8";

    /**
     * Empty or null values are dropped from the joined string. E.g. {b=2, a=1} with secret S gives
     * "a1b2"; MD5 hashes "Sa1b2S", while HMAC keys the hash with S over "a1b2". A method that
     * matches neither constant gets only the trailing secret.
     */
    public static String signTopRequest(Map<String, String> params, String secret,
                                        String signMethod) throws IOException {
        // 第一步：把参数名排序
        String[] keys = params.keySet().toArray(new String[0]);
        Arrays.sort(keys);
        // 第二步：把所有参数名和参数值串在一起
        StringBuilder query = new StringBuilder();
        if (SIGN_METHOD_MD5.equals(signMethod)) {
            query.append(secret);
        }
        for (String key : keys) {
            String value = params.get(key);
            if (!TextUtils.isEmpty(value)) {
                query.append(key).append(value);
            }
        }
        // 第三步：HMAC签名，否则MD5
        byte[] bytes;
        if (SIGN_METHOD_HMAC.equals(signMethod)) {
            bytes = encryptHMAC(query.toString(), secret);
        } else {
            query.append(secret);
            bytes = encryptMD5(query.toString());
        }
        // 第四步：把二进制转化为大写的十六进制
        return byte2hex(bytes);
    }


    public static byte[] encryptHMAC(String data, String secret) throws IOException {
        byte[] bytes = null;
        try {
            // HMAC-MD5 keyed by the UTF-8 secret; the Mac is looked up by the key's own algorithm
            // name, so the two always match.
            SecretKey secretKey = new SecretKeySpec(secret.getBytes(CHARSET_UTF8), "HmacMD5");
            Mac mac = Mac.getInstance(secretKey.getAlgorithm());
            mac.init(secretKey);
            bytes = mac.doFinal(data.getBytes(CHARSET_UTF8));
        } catch (GeneralSecurityException gse) {
            throw new IOException(gse.toString());
        }
        return bytes;

    }

    public static byte[] encryptMD5(String data) throws IOException {
        try {
            return MessageDigest.getInstance("MD5").digest(data.getBytes(CHARSET_UTF8));
        } catch (GeneralSecurityException gse) {
            throw new IOException(gse.toString());
        }
    }

    /**
     * Masking with 0xFF turns a negative byte into 0–255, and single digits get a leading zero, so
     * -1 becomes FF and 10 becomes 0A; the output has two characters per byte.
     */
    public static String byte2hex(byte[] bytes) {
        StringBuilder sign = new StringBuilder();
        for (int i = 0; i < bytes.length; i++) {
            String hex = Integer.toHexString(bytes[i] & 0xFF);
            if (hex.length() == 1) {
                sign.append("0");
            }
            sign.append(hex.toUpperCase());
        }
        return sign.toString();
    }


    /**
     * Local device time as yyyy-MM-dd HH:mm:ss; the space and colons are why ShopInfoActivity
     * URL-encodes this value.
     */
    public static String getTimeStamp() {
        Date dt = new Date(System.currentTimeMillis());
        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        return df.format(dt);
    }


}
