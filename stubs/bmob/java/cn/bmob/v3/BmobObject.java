// Stand-in for Bmob's Android SDK (cn.bmob.v3): BmobObject, the base of every stored bean; save,
// update and delete work on the bean's table, <filesDir>/bmob/<SimpleClassName>.json.
// The real SDK is only a client of Bmob's cloud, which can't be reached from here and whose
// protocol is not public, so this stand-in replaces SDK and cloud together (see Bmob.java).
package cn.bmob.v3;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.Serializable;
import java.util.Iterator;

import cn.bmob.v3.exception.BmobException;
import cn.bmob.v3.listener.SaveListener;
import cn.bmob.v3.listener.UpdateListener;

public class BmobObject implements Serializable {

    private String objectId;
    private String createdAt;
    private String updatedAt;

    public String getObjectId() {
        return objectId;
    }

    public void setObjectId(String objectId) {
        this.objectId = objectId;
    }

    public String getCreatedAt() {
        return createdAt;
    }

    public String getUpdatedAt() {
        return updatedAt;
    }

    /** Stores the bean as a new row; the new objectId is set on the bean and passed back. */
    public void save(SaveListener<String> listener) {
        String table = Bmob.tableOf(getClass());
        try {
            String id = Bmob.insert(table, Bmob.readTable(table), Bmob.toJson(this));
            setObjectId(id);
            Bmob.done(listener, id, null);
        } catch (IOException | JSONException e) {
            Bmob.done(listener, null, Bmob.storeError(e));
        }
    }

    public void update(UpdateListener listener) {
        update(getObjectId(), listener);
    }

    /** Writes the bean's non-null fields over the stored row objectId. */
    public void update(String objectId, UpdateListener listener) {
        String table = Bmob.tableOf(getClass());
        try {
            JSONObject rows = Bmob.readTable(table);
            JSONObject row = rows.optJSONObject(objectId);
            if (row == null) {
                Bmob.done(listener, new BmobException(Bmob.ERROR_NOT_FOUND, "object not found: " + objectId));
                return;
            }
            JSONObject values = Bmob.toJson(this);
            values.remove("objectId");
            values.remove("createdAt");
            values.remove("updatedAt");
            Iterator<String> keys = values.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                row.put(key, values.get(key));
            }
            row.put("updatedAt", Bmob.now());
            Bmob.writeTable(table, rows);
            if (this instanceof BmobUser) {
                BmobUser.keepIfCurrent(row);
            }
            Bmob.done(listener, null);
        } catch (IOException | JSONException e) {
            Bmob.done(listener, Bmob.storeError(e));
        }
    }

    public void delete(String objectId, UpdateListener listener) {
        String table = Bmob.tableOf(getClass());
        try {
            JSONObject rows = Bmob.readTable(table);
            if (rows.remove(objectId) == null) {
                Bmob.done(listener, new BmobException(Bmob.ERROR_NOT_FOUND, "object not found: " + objectId));
                return;
            }
            Bmob.writeTable(table, rows);
            Bmob.done(listener, null);
        } catch (IOException | JSONException e) {
            Bmob.done(listener, Bmob.storeError(e));
        }
    }
}
