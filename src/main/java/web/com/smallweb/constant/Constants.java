package web.com.smallweb.constant;

public class Constants {

    /**
     * The address the app shares itself with; the version row (System WBUuKKKQ) sets it.
     */
    public static String Share_Url = "";

    /**
     * The remote app config that SplashActivity reads (a setting: the Java system property
     * smallweb.config.url).
     */
    public static String Config_Url = System.getProperty("smallweb.config.url", "https://203.0.113.10/api/appConfig/get?app_id=YOUR_APP_ID");

    /**
     * The Taobao open-platform endpoint of the coupon tab (a setting: the Java system property
     * smallweb.taobao.url).
     */
    public static String Taobao_Url = System.getProperty("smallweb.taobao.url", "https://eco.taobao.com/router/rest?sign=");
}
