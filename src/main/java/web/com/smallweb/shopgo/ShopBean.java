/*
 * Holds one coupon item taken from the map_data list of the Taobao affiliate material response.
 * ShopFragment fills it field by field and passes it to ShopInfoActivity as an Intent extra, which
 * needs Serializable. Prices and coupon times stay as the response's text; only coupon_amount is a
 * number.
 */
package web.com.smallweb.shopgo;

import java.io.Serializable;
import java.util.List;

/**
 * 一件优惠券商品，取自淘宝客物料接口返回的map_data的一项
 */
public class ShopBean implements Serializable {

    private String title;
    private String sub_title;
    /**
     * Price before the coupon, as text. ShopFragment parses it as a double and subtracts
     * coupon_amount for the shown price.
     */
    private String zk_final_price;
    /**
     * Coupon value as a whole number. It is 0 when the response lacks it, since ShopFragment reads
     * it with optInt.
     */
    private int coupon_amount;
    private String pict_url;
    /**
     * After ShopFragment's parsing this is a list, empty when the item had no small_images.
     */
    private List<String> small_images;
    private String coupon_start_time;
    private String coupon_end_time;
    /**
     * Empty text rather than null when the response item lacks it, because ShopFragment reads it
     * with optString.
     */
    private String click_url;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getSub_title() {
        return sub_title;
    }

    public void setSub_title(String sub_title) {
        this.sub_title = sub_title;
    }

    public String getZk_final_price() {
        return zk_final_price;
    }

    public void setZk_final_price(String zk_final_price) {
        this.zk_final_price = zk_final_price;
    }

    public int getCoupon_amount() {
        return coupon_amount;
    }

    public void setCoupon_amount(int coupon_amount) {
        this.coupon_amount = coupon_amount;
    }

    public String getPict_url() {
        return pict_url;
    }

    public void setPict_url(String pict_url) {
        this.pict_url = pict_url;
    }

    public List<String> getSmall_images() {
        return small_images;
    }

    public void setSmall_images(List<String> small_images) {
        this.small_images = small_images;
    }

    public String getCoupon_start_time() {
        return coupon_start_time;
    }

    public void setCoupon_start_time(String coupon_start_time) {
        this.coupon_start_time = coupon_start_time;
    }

    public String getCoupon_end_time() {
        return coupon_end_time;
    }

    public void setCoupon_end_time(String coupon_end_time) {
        this.coupon_end_time = coupon_end_time;
    }

    public String getClick_url() {
        return click_url;
    }

    public void setClick_url(String click_url) {
        this.click_url = click_url;
    }
}
