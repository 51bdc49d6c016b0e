// Stand-in for Bmob's Android SDK (cn.bmob.v3): Bmob, the SDK's entry point, and the store behind
// the stand-in. The real SDK is only a client of Bmob's cloud, which can't be reached from here and
// whose protocol is not public, so this stand-in replaces SDK and cloud together. initialize opens
// the folder <filesDir>/bmob/:
//   <Table>.json       one per table: a JSON object keyed by objectId whose values are the rows,
//                      each holding the bean's fields under their Java names plus objectId,
//                      createdAt and updatedAt ("yyyy-MM-dd HH:mm:ss"). The table is the bean's
//                      simple class name; users are "_User" (their row keeps the password).
//                      A run may seed rows by writing these files.
//   current_user.json  the signed-in user's row without the password (BmobUser).
//   files/             the uploaded files, served over http on 127.0.0.1 (BmobFile).
// Every result reaches its listener on the main thread after the call has returned.
package cn.bmob.v3;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Random;

import cn.bmob.v3.exception.BmobException;
import cn.bmob.v3.listener.CountListener;
import cn.bmob.v3.listener.FindListener;
import cn.bmob.v3.listener.QueryListener;
import cn.bmob.v3.listener.SaveListener;
import cn.bmob.v3.listener.UpdateListener;

public class Bmob {

    // error codes of the stand-in
    static final int ERROR_NOT_FOUND = 101;
    static final int ERROR_LOGIN = 102;
    static final int ERROR_USERNAME_TAKEN = 202;
    static final int ERROR_SMS_CODE = 207;
    static final int ERROR_STORE = 500;

    private static File dir;
    private static final Random random = new Random();

    public static void initialize(Context context, String appKey) {
        dir = new File(context.getFilesDir(), "bmob");
        dir.mkdirs();
    }

    /** The store's folder, <filesDir>/bmob; for the stand-in's own BmobFile. */
    public static File folder() {
        return dir;
    }

    // ---- tables

    static String tableOf(Class<?> clazz) {
        return BmobUser.class.isAssignableFrom(clazz) ? "_User" : clazz.getSimpleName();
    }

    static JSONObject readTable(String table) throws IOException, JSONException {
        File file = new File(dir, table + ".json");
        return file.exists() ? new JSONObject(readText(file)) : new JSONObject();
    }

    static void writeTable(String table, JSONObject rows) throws IOException, JSONException {
        writeText(new File(dir, table + ".json"), rows.toString(2));
    }

    /** Adds the row to rows under a new objectId, writes the table and returns the id. */
    static String insert(String table, JSONObject rows, JSONObject row) throws IOException, JSONException {
        String id;
        do {
            StringBuilder sb = new StringBuilder();
            for (int i = 0; i < 10; i++) {
                sb.append("0123456789abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ".charAt(random.nextInt(62)));
            }
            id = sb.toString();
        } while (rows.has(id));
        String now = now();
        row.put("objectId", id);
        row.put("createdAt", now);
        row.put("updatedAt", now);
        rows.put(id, row);
        writeTable(table, rows);
        return id;
    }

    static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date());
    }

    static File file(String name) {
        return new File(dir, name);
    }

    static String readText(File file) throws IOException {
        try (InputStream in = new FileInputStream(file)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
            return out.toString("UTF-8");
        }
    }

    static void writeText(File file, String text) throws IOException {
        try (OutputStream out = new FileOutputStream(file)) {
            out.write(text.getBytes("UTF-8"));
        }
    }

    // ---- beans <-> rows, by reflection over the declared fields up to BmobObject

    private static List<Field> fields(Class<?> clazz) {
        List<Field> fields = new ArrayList<>();
        for (Class<?> c = clazz; c != null && c != Object.class; c = c.getSuperclass()) {
            for (Field field : c.getDeclaredFields()) {
                int modifiers = field.getModifiers();
                if (Modifier.isStatic(modifiers) || Modifier.isTransient(modifiers) || field.isSynthetic()) {
                    continue;
                }
                field.setAccessible(true);
                fields.add(field);
            }
            if (c == BmobObject.class) {
                break;
            }
        }
        return fields;
    }

    /** The bean's non-null fields. */
    static JSONObject toJson(Object bean) throws JSONException {
        JSONObject row = new JSONObject();
        try {
            for (Field field : fields(bean.getClass())) {
                Object value = field.get(bean);
                if (value != null) {
                    row.put(field.getName(), JSONObject.wrap(value));
                }
            }
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
        return row;
    }

    static <T> T fromJson(JSONObject row, Class<T> clazz) throws JSONException {
        try {
            T bean = clazz.getDeclaredConstructor().newInstance();
            for (Field field : fields(clazz)) {
                String name = field.getName();
                if (!row.isNull(name)) {
                    field.set(bean, value(row.get(name), field.getType()));
                }
            }
            return bean;
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    private static Object value(Object stored, Class<?> type) throws JSONException {
        if (type == String.class) {
            return String.valueOf(stored);
        } else if (type == int.class || type == Integer.class) {
            return ((Number) stored).intValue();
        } else if (type == long.class || type == Long.class) {
            return ((Number) stored).longValue();
        } else if (type == double.class || type == Double.class) {
            return ((Number) stored).doubleValue();
        } else if (type.isAssignableFrom(ArrayList.class)) {
            JSONArray array = (JSONArray) stored;
            List<String> list = new ArrayList<>();
            for (int i = 0; i < array.length(); i++) {
                list.add(array.getString(i));
            }
            return list;
        }
        return stored; // Boolean, boolean
    }

    // ---- results, posted to the main thread; a null listener gets nothing

    private static void post(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }

    static BmobException storeError(Exception e) {
        return new BmobException(ERROR_STORE, "store error: " + e);
    }

    static void done(final UpdateListener listener, final BmobException e) {
        if (listener == null) return;
        post(new Runnable() {
            @Override
            public void run() {
                listener.done(e);
            }
        });
    }

    static <T> void done(final SaveListener<T> listener, final T t, final BmobException e) {
        if (listener == null) return;
        post(new Runnable() {
            @Override
            public void run() {
                listener.done(t, e);
            }
        });
    }

    static <T> void done(final QueryListener<T> listener, final T t, final BmobException e) {
        if (listener == null) return;
        post(new Runnable() {
            @Override
            public void run() {
                listener.done(t, e);
            }
        });
    }

    static <T> void done(final FindListener<T> listener, final List<T> list, final BmobException e) {
        if (listener == null) return;
        post(new Runnable() {
            @Override
            public void run() {
                listener.done(list, e);
            }
        });
    }

    static void done(final CountListener listener, final Integer count, final BmobException e) {
        if (listener == null) return;
        post(new Runnable() {
            @Override
            public void run() {
                listener.done(count, e);
            }
        });
    }
}
