package web.com.smallweb.javabean;

import java.util.List;

import web.com.smallweb.utils.JsonUtils;

/**
 * One class of a restaurant menu; its things are kept as JSON text in json.
 */
public class Menu extends BaseBean {

    private String userId;
    private String whatId;
    private String name;
    private String json;

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public void setWhatId(String whatId) {
        this.whatId = whatId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setJson(String json) {
        this.json = json;
    }

    public List<MenuThing> getMenuThing() {
        return JsonUtils.getMenuThing(json);
    }
}
