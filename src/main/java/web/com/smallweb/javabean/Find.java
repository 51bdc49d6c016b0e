package web.com.smallweb.javabean;

/**
 * An entry of a picture list: a drawable id and its title.
 */
public class Find extends BaseBean {

    private int res;
    private String title;

    public int getRes() {
        return res;
    }

    public String getTitle() {
        return title;
    }
}
