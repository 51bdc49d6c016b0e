/*
 * Holds one shop's stored fields for the shop screens, on top of BaseBean. Values go in and out
 * through plain setters and getters with no checks. userId and webId have setters only, so this
 * class never hands them back to callers.
 */
package web.com.smallweb.javabean;

import java.util.List;

/**
 * A shop page. things counts the shop's things (0 for a new shop); newPics are the top pictures.
 */
public class Shop extends BaseBean {

    private String userId;
    private String webId;
    private String name;
    private String introduce;
    private String phone;
    private String address;
    private String logo;
    /**
     * Starts at 0 and stays there until setThings is called, which is the count a new shop shows.
     */
    private int things;
    /**
     * Null until setNewPics is called. The setter keeps the caller's list object itself, so later
     * changes to that list show up here too.
     */
    private List<String> newPics;

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public void setWebId(String webId) {
        this.webId = webId;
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

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getLogo() {
        return logo;
    }

    public void setLogo(String logo) {
        this.logo = logo;
    }

    public int getThings() {
        return things;
    }

    public void setThings(int things) {
        this.things = things;
    }

    public List<String> getNewPics() {
        return newPics;
    }

    public void setNewPics(List<String> newPics) {
        this.newPics = newPics;
    }
}
