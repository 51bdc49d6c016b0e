/*
 * Holds one article: its owner, type, the template it is built on, title, edited HTML, author,
 * time and address. DbMyNews stores each field in a column of the same name and rebuilds the
 * object from those columns, so a new field needs a column there as well.
 */
package web.com.smallweb.javabean;

/**
 * An article. nId identifies it in the local store (DbMyNews); objectId and url exist once it is
 * uploaded.
 */
public class MyNews extends BaseBean {

    private String userId;
    /**
     * nId is the key DbMyNews replaces on: two articles with the same nId overwrite each other
     * locally.
     */
    private String nId;
    private String type;
    private String webDemoId;
    private String webDemoUrl;
    private String title;
    private String editHtml;
    private String author;
    /**
     * time is plain text; nothing here fixes its format, and DbMyNews orders rows by save order,
     * not by this field.
     */
    private String time;
    private String url;

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    /**
     * The accessors are getnId and setnId, with a lower-case n, and DbMyNews calls them by those
     * names.
     */
    public String getnId() {
        return nId;
    }

    public void setnId(String nId) {
        this.nId = nId;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getWebDemoId() {
        return webDemoId;
    }

    public void setWebDemoId(String webDemoId) {
        this.webDemoId = webDemoId;
    }

    public String getWebDemoUrl() {
        return webDemoUrl;
    }

    public void setWebDemoUrl(String webDemoUrl) {
        this.webDemoUrl = webDemoUrl;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getEditHtml() {
        return editHtml;
    }

    public void setEditHtml(String editHtml) {
        this.editHtml = editHtml;
    }

    public String getAuthor() {
        return author;
    }

    public void setAuthor(String author) {
        this.author = author;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
