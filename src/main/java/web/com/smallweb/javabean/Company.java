/*
 * Holds one company site: its name, about text, address, WeChat and phone, plus three lists of
 * pictures. Each getter returns the stored list itself, so a change a caller makes to it changes
 * this Company.
 */
package web.com.smallweb.javabean;

import java.util.List;

/**
 * A company site: its texts, feature pictures (speicals), pictures (images) and news (shows).
 */
public class Company extends BaseBean {

    private String name;
    private String about;
    private String address;
    private String weichat;
    private String phone;
    /**
     * The three lists are null until set, so a caller reading their size first needs a null check.
     */
    private List<String> speicals;
    private List<String> images;
    private List<String> shows;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getAbout() {
        return about;
    }

    public void setAbout(String about) {
        this.about = about;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getWeichat() {
        return weichat;
    }

    public void setWeichat(String weichat) {
        this.weichat = weichat;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public List<String> getSpeicals() {
        return speicals;
    }

    /**
     * The caller's list is kept as it is, not copied.
     */
    public void setSpeicals(List<String> speicals) {
        this.speicals = speicals;
    }

    public List<String> getImages() {
        return images;
    }

    public void setImages(List<String> images) {
        this.images = images;
    }

    public List<String> getShows() {
        return shows;
    }

    public void setShows(List<String> shows) {
        this.shows = shows;
    }
}
