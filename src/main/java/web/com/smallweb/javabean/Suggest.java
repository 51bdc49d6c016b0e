/*
 * Carries a user's suggestion with their user id and phone, all write-only fields on a BaseBean.
 */
package web.com.smallweb.javabean;

/**
 * A user's suggestion.
 */
public class Suggest extends BaseBean {

    private String userId;
    private String phone;
    private String suggest;

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public void setSuggest(String suggest) {
        this.suggest = suggest;
    }
}
