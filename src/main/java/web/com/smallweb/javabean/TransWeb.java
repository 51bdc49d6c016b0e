/*
 * Bundles what one screen passes to the page-showing screens about the page to open: the template
 * (webDemo or webDemoId), the user's page (webPerson), a url, title, ids and a special flag.
 * Implementing Serializable lets the whole object travel as an Intent extra. Java serialization
 * then also needs WebDemo and WebPerson, which it holds as fields, to be serializable.
 */
package web.com.smallweb.javabean;

import java.io.Serializable;

/**
 * What a screen hands to WebContainerActivity (and on to PayActivity) about the page to show.
 * Not stored.
 */
public class TransWeb implements Serializable {

    /**
     * Has a setter but no getter, so screens that receive this object cannot read it back through
     * this class.
     */
    private int from;
    private String right;
    private String objectId;
    private String url;
    private String title;
    private String whatId;
    private String type;
    private WebDemo webDemo;
    private String webDemoId;
    private WebPerson webPerson;
    /**
     * shareUrl and shareIntro have getters only, so they stay null on any object filled through
     * this class's methods.
     */
    private String shareUrl;
    private String shareIntro;
    /**
     * False unless setSpecial(true) is called; a sender that never sets it passes a plain page.
     */
    private boolean special;

    public void setFrom(int from) {
        this.from = from;
    }

    public String getRight() {
        return right;
    }

    public void setRight(String right) {
        this.right = right;
    }

    public String getObjectId() {
        return objectId;
    }

    public void setObjectId(String objectId) {
        this.objectId = objectId;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getWhatId() {
        return whatId;
    }

    public void setWhatId(String whatId) {
        this.whatId = whatId;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public WebDemo getWebDemo() {
        return webDemo;
    }

    public void setWebDemo(WebDemo webDemo) {
        this.webDemo = webDemo;
    }

    public String getWebDemoId() {
        return webDemoId;
    }

    public void setWebDemoId(String webDemoId) {
        this.webDemoId = webDemoId;
    }

    public WebPerson getWebPerson() {
        return webPerson;
    }

    public void setWebPerson(WebPerson webPerson) {
        this.webPerson = webPerson;
    }

    public String getShareUrl() {
        return shareUrl;
    }

    public String getShareIntro() {
        return shareIntro;
    }

    public boolean isSpecial() {
        return special;
    }

    public void setSpecial(boolean special) {
        this.special = special;
    }
}
