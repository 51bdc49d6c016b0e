package web.com.smallweb.javabean;

/**
 * One item of My pages: a page (webPerson) or an article (myNews), with its type label and the
 * template picture (bg). Not stored.
 */
public class WeiWeb {

    private String type;
    private String bg;
    private WebPerson webPerson;
    private MyNews myNews;

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getBg() {
        return bg;
    }

    public void setBg(String bg) {
        this.bg = bg;
    }

    public WebPerson getWebPerson() {
        return webPerson;
    }

    public void setWebPerson(WebPerson webPerson) {
        this.webPerson = webPerson;
    }

    public MyNews getMyNews() {
        return myNews;
    }

    public void setMyNews(MyNews myNews) {
        this.myNews = myNews;
    }
}
