/*
 * Holds one business card: the owner's id plus the person's texts, contact details and a head
 * picture, each a String that is null until set. Every field can be read and written except
 * userId, which has only a setter.
 */
package web.com.smallweb.javabean;

/**
 * A business card.
 */
public class Card extends BaseBean {

    private String userId;
    private String name;
    private String introduce;
    private String company;
    private String work;
    private String phone;
    private String weChat;
    private String QQ;
    private String address;
    private String head;

    public void setUserId(String userId) {
        this.userId = userId;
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

    public String getCompany() {
        return company;
    }

    public void setCompany(String company) {
        this.company = company;
    }

    public String getWork() {
        return work;
    }

    public void setWork(String work) {
        this.work = work;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getWeChat() {
        return weChat;
    }

    public void setWeChat(String weChat) {
        this.weChat = weChat;
    }

    public String getQQ() {
        return QQ;
    }

    /**
     * The field keeps its upper-case name, so the accessors are getQQ and setQQ.
     */
    public void setQQ(String QQ) {
        this.QQ = QQ;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getHead() {
        return head;
    }

    public void setHead(String head) {
        this.head = head;
    }
}
