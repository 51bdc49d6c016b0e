package web.com.smallweb.constant;

import android.os.Environment;

public class FileConstant {

    /**
     * The app's folder on external storage.
     */
    public static String ROOT_FILE_PATH = Environment.getExternalStorageDirectory() + "/SmallWeb/";
    /**
     * Cropped head pictures and logos.
     */
    public static String AVATAR_FILE_PATH = ROOT_FILE_PATH + "avatar/";
    /**
     * Pictures put into articles.
     */
    public static String WEB_FILE_PATH = ROOT_FILE_PATH + "web/";
    /**
     * Downloaded template pages.
     */
    public static String WEB_HTML_PATH = ROOT_FILE_PATH + "html/";
    /**
     * Saved pictures (QR codes, company news pictures).
     */
    public static String IMAGE_FILE_PATH = ROOT_FILE_PATH + "image/";
    /**
     * Downloaded updates of the app.
     */
    public static String UPDATE_FILE_PATH = ROOT_FILE_PATH + "update/";
}
