/*
 * Describes one page a user built from a template, stored through BaseBean. userId, webDemoName
 * and isPay have setters only, and introduce has a getter only. The special flag is stored as text
 * and turned into a boolean when read.
 */
package web.com.smallweb.javabean;

/**
 * A page a user made from a template. isSpecial is kept as text ("normal" for a plain page);
 * isPay marks a paid page.
 */
public class WebPerson extends BaseBean {

    private String userId;
    private String whatId;
    private String title;
    private String type;
    private String webDemoId;
    private String webDemoName;
    private String url;
    private String pic;
    private String introduce;
    private String isSpecial;
    private Boolean isPay;

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getWhatId() {
        return whatId;
    }

    public void setWhatId(String whatId) {
        this.whatId = whatId;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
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

    public void setWebDemoName(String webDemoName) {
        this.webDemoName = webDemoName;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getPic() {
        return pic;
    }

    public void setPic(String pic) {
        this.pic = pic;
    }

    public String getIntroduce() {
        return introduce;
    }

    /**
     * Any non-null text other than "normal" counts as special. Null gives false, "normal" gives
     * false, and any other value, an empty string included, gives true.
     */
    public boolean isSpecial() {
        return isSpecial != null && !"normal".equals(isSpecial);
    }

    public void setIsSpecial(String isSpecial) {
        this.isSpecial = isSpecial;
    }

    /**
     * Takes a primitive but stores into a Boolean field, so isPay stays null rather than false
     * until this is called.
     */
    public void setPay(boolean isPay) {
        this.isPay = isPay;
    }
}
