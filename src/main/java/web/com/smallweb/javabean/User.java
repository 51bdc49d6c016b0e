/*
 * Extends the Bmob SDK's user type with profile fields, so a nickname, sex, avatar, tip and extra
 * text are stored with the account. sex and other can only be written here.
 */
package web.com.smallweb.javabean;

import cn.bmob.v3.BmobUser;

/**
 * The signed-in user. BmobUser holds username, password and mobilePhoneNumber.
 */
public class User extends BmobUser {

    private String nick;
    private String sex;
    private String avatar;
    /**
     * Readable and writable; null until set on a new account object.
     */
    private String tip;
    private String other;

    public String getNick() {
        return nick;
    }

    public void setNick(String nick) {
        this.nick = nick;
    }

    public void setSex(String sex) {
        this.sex = sex;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public String getTip() {
        return tip;
    }

    public void setTip(String tip) {
        this.tip = tip;
    }

    public void setOther(String other) {
        this.other = other;
    }
}
