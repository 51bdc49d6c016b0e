/*
 * Holds one dish of a menu class: an id, the id of its class, a name, a price and a picture. It is
 * Serializable, so a dish can be put into an Intent or a Bundle.
 */
package web.com.smallweb.javabean;

import java.io.Serializable;

/**
 * A dish of a menu class, kept inside Menu's json.
 */
public class MenuThing implements Serializable {

    private long id;
    private String classId;
    private String name;
    /**
     * The price is kept as text, not a number, so any sum needs parsing first.
     */
    private String price;
    private String img;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getClassId() {
        return classId;
    }

    public void setClassId(String classId) {
        this.classId = classId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public String getImg() {
        return img;
    }

    public void setImg(String img) {
        this.img = img;
    }
}
