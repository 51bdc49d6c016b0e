package web.com.smallweb.javabean;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * A template. price is the text shown to the user; getPriceInt() is the number in it, 0 for a
 * free template.
 */
public class WebDemo extends BaseBean {

    private String url;
    private String title;
    private String type;
    private String pic;
    private String price;
    private boolean special;

    public String getUrl() {
        return url;
    }

    public String getTitle() {
        return title;
    }

    public String getType() {
        return type;
    }

    public String getPic() {
        return pic;
    }

    public String getPrice() {
        return price;
    }

    public int getPriceInt() {
        if (price == null) {
            return 0;
        }
        Matcher matcher = Pattern.compile("\\d+").matcher(price);
        if (matcher.find()) {
            return Integer.parseInt(matcher.group());
        }
        return 0;
    }

    public boolean isSpecial() {
        return special;
    }
}
