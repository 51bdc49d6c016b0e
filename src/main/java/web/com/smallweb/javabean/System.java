package web.com.smallweb.javabean;

/**
 * The app's version row: the latest versionCode as text, what it brings, its download and the
 * app's share address.
 */
public class System extends BaseBean {

    private String version;
    private String explain;
    private String fileUrl;
    private String share_url;

    public String getVersion() {
        return version;
    }

    public String getExplain() {
        return explain;
    }

    public String getFileUrl() {
        return fileUrl;
    }

    public String getShare_url() {
        return share_url;
    }
}
