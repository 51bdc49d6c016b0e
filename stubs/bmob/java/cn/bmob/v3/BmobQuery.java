// Stand-in for Bmob's Android SDK (cn.bmob.v3): BmobQuery, reads of a table. The table of getObject
// and findObjects comes from the listener's type argument (callers pass anonymous subclasses such
// as new FindListener<WebPerson>() {...}), that of count from its class. Conditions compare the
// stored JSON values with the given ones: numbers as numbers, booleans as booleans, strings as
// strings.
// The real SDK is only a client of Bmob's cloud, which can't be reached from here and whose
// protocol is not public, so this stand-in replaces SDK and cloud together (see Bmob.java).
package cn.bmob.v3;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.lang.reflect.ParameterizedType;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import cn.bmob.v3.exception.BmobException;
import cn.bmob.v3.listener.CountListener;
import cn.bmob.v3.listener.FindListener;
import cn.bmob.v3.listener.QueryListener;

public class BmobQuery<T> {

    // each: {key, value, Boolean equal}
    private final List<Object[]> conditions = new ArrayList<>();

    public BmobQuery<T> addWhereEqualTo(String key, Object value) {
        conditions.add(new Object[]{key, value, true});
        return this;
    }

    public BmobQuery<T> addWhereNotEqualTo(String key, Object value) {
        conditions.add(new Object[]{key, value, false});
        return this;
    }

    /** All the conditions of all the queries must hold. */
    public BmobQuery<T> and(List<BmobQuery<T>> queries) {
        for (BmobQuery<T> query : queries) {
            conditions.addAll(query.conditions);
        }
        return this;
    }

    public void getObject(String objectId, QueryListener<T> listener) {
        if (listener == null) return;
        Class<T> clazz = typeArgument(listener);
        try {
            JSONObject row = Bmob.readTable(Bmob.tableOf(clazz)).optJSONObject(objectId);
            if (row == null) {
                Bmob.done(listener, null, new BmobException(Bmob.ERROR_NOT_FOUND, "object not found: " + objectId));
            } else {
                Bmob.done(listener, Bmob.fromJson(row, clazz), null);
            }
        } catch (IOException | JSONException e) {
            Bmob.done(listener, null, Bmob.storeError(e));
        }
    }

    public void findObjects(FindListener<T> listener) {
        if (listener == null) return;
        Class<T> clazz = typeArgument(listener);
        try {
            List<T> list = new ArrayList<>();
            for (JSONObject row : matching(clazz)) {
                list.add(Bmob.fromJson(row, clazz));
            }
            Bmob.done(listener, list, null);
        } catch (IOException | JSONException e) {
            Bmob.done(listener, null, Bmob.storeError(e));
        }
    }

    public void count(Class<T> clazz, CountListener listener) {
        try {
            Bmob.done(listener, matching(clazz).size(), null);
        } catch (IOException | JSONException e) {
            Bmob.done(listener, null, Bmob.storeError(e));
        }
    }

    private List<JSONObject> matching(Class<T> clazz) throws IOException, JSONException {
        JSONObject rows = Bmob.readTable(Bmob.tableOf(clazz));
        List<JSONObject> result = new ArrayList<>();
        Iterator<String> ids = rows.keys();
        while (ids.hasNext()) {
            JSONObject row = rows.getJSONObject(ids.next());
            boolean match = true;
            for (Object[] condition : conditions) {
                if (same(row.opt((String) condition[0]), condition[1]) != (Boolean) condition[2]) {
                    match = false;
                }
            }
            if (match) {
                result.add(row);
            }
        }
        return result;
    }

    private static boolean same(Object stored, Object value) {
        if (stored == null || stored == JSONObject.NULL) {
            return value == null;
        }
        if (stored instanceof Number && value instanceof Number) {
            return ((Number) stored).doubleValue() == ((Number) value).doubleValue();
        }
        return stored.equals(value);
    }

    @SuppressWarnings("unchecked")
    private static <T> Class<T> typeArgument(Object listener) {
        ParameterizedType type = (ParameterizedType) listener.getClass().getGenericSuperclass();
        return (Class<T>) type.getActualTypeArguments()[0];
    }
}
