package web.com.smallweb.javabean;

import java.util.ArrayList;
import java.util.List;

/**
 * A thing in a shop. pics is kept as an ArrayList, since the list screen passes it on as one.
 */
public class ShopThing extends BaseBean {

    private String shopId;
    private String name;
    private String introduce;
    private String price;
    private ArrayList<String> pics;

    public void setShopId(String shopId) {
        this.shopId = shopId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getIntroduce() {
        return introduce;
    }

    public void setIntroduce(String introduce) {
        this.introduce = introduce;
    }

    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public List<String> getPics() {
        return pics;
    }

    public void setPics(List<String> pics) {
        this.pics = new ArrayList<>(pics);
    }
}
