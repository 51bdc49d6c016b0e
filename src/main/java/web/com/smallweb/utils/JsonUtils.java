/*
 * Converts menu items to and from a JSON array of objects with the keys id, name, classId, img and
 * price. Both methods use the same keys, so output of getMenuThingsJson parses back with
 * getMenuThing.
 */
package web.com.smallweb.utils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import web.com.smallweb.javabean.MenuThing;

public class JsonUtils {
    public static List<MenuThing> getMenuThing(String json){
        List<MenuThing> menuThings =new ArrayList<>();

        try {
            // The try wraps the whole loop. Bad JSON or a missing key stops parsing there, and the
            // items already built are returned; null or empty input gives an empty list.
            JSONArray array = new JSONArray(json);
            for (int i = 0; i < array.length(); i++) {
                JSONObject object = array.getJSONObject(i);
                MenuThing menuThing =new MenuThing();
                menuThing.setId(object.getLong("id"));
                menuThing.setName(object.getString("name"));
                menuThing.setClassId(object.getString("classId"));
                menuThing.setImg(object.getString("img"));
                menuThing.setPrice(object.getString("price"));

                menuThings.add(menuThing);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return menuThings;
    }

    public static String getMenuThingsJson(List<MenuThing> menuThings){
        JSONArray array =new JSONArray();
        for (MenuThing thing : menuThings) {
            JSONObject object =new JSONObject();
            // Here the try is per item, so a failing item is skipped and the rest are still
            // written.
            try {
                object.put("id",thing.getId());
                object.put("img",thing.getImg());
                object.put("name",thing.getName());
                object.put("price",thing.getPrice());
                object.put("classId",thing.getClassId());
                array.put(object);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return array.toString();
    }
}
