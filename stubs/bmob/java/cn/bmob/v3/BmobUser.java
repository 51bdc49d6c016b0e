// Stand-in for Bmob's Android SDK (cn.bmob.v3): BmobUser, the users of table "_User" (the row
// keeps the password for the log-in check). The signed-in user is kept across restarts in
// <filesDir>/bmob/current_user.json (its row without the password); updating that user's row
// updates the kept copy too.
// The real SDK is only a client of Bmob's cloud, which can't be reached from here and whose
// protocol is not public, so this stand-in replaces SDK and cloud together (see Bmob.java).
package cn.bmob.v3;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.util.Iterator;

import cn.bmob.v3.exception.BmobException;
import cn.bmob.v3.listener.SaveListener;

public class BmobUser extends BmobObject {

    private static final String CURRENT_USER = "current_user.json";

    private String username;
    private String password;
    private String mobilePhoneNumber;

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getMobilePhoneNumber() {
        return mobilePhoneNumber;
    }

    public void setMobilePhoneNumber(String mobilePhoneNumber) {
        this.mobilePhoneNumber = mobilePhoneNumber;
    }

    /** Stores the user as a new row (the new objectId is set on it); a taken username fails. */
    @SuppressWarnings("unchecked")
    public <T> void signUp(SaveListener<T> listener) {
        try {
            JSONObject rows = Bmob.readTable("_User");
            if (findRow(rows, username) != null) {
                Bmob.done(listener, null, new BmobException(Bmob.ERROR_USERNAME_TAKEN, "username already taken: " + username));
                return;
            }
            setObjectId(Bmob.insert("_User", rows, Bmob.toJson(this)));
            Bmob.done(listener, (T) this, null);
        } catch (IOException | JSONException e) {
            Bmob.done(listener, null, Bmob.storeError(e));
        }
    }

    /** Checks username and password against the rows and keeps the user as the signed-in one. */
    @SuppressWarnings("unchecked")
    public <T> void login(SaveListener<T> listener) {
        try {
            JSONObject row = findRow(Bmob.readTable("_User"), username);
            if (row == null || !row.optString("password").equals(password)) {
                Bmob.done(listener, null, new BmobException(Bmob.ERROR_LOGIN, "username or password incorrect"));
                return;
            }
            keep(row);
            Bmob.done(listener, (T) Bmob.fromJson(current(), getClass()), null);
        } catch (IOException | JSONException e) {
            Bmob.done(listener, null, Bmob.storeError(e));
        }
    }

    /** The signed-in user, or null. */
    public static <T> T getCurrentUser(Class<T> clazz) {
        try {
            JSONObject row = current();
            return row == null ? null : Bmob.fromJson(row, clazz);
        } catch (IOException | JSONException e) {
            return null;
        }
    }

    public static void logOut() {
        Bmob.file(CURRENT_USER).delete();
    }

    private static JSONObject findRow(JSONObject rows, String username) throws JSONException {
        Iterator<String> ids = rows.keys();
        while (ids.hasNext()) {
            JSONObject row = rows.getJSONObject(ids.next());
            if (row.optString("username").equals(username)) {
                return row;
            }
        }
        return null;
    }

    private static JSONObject current() throws IOException, JSONException {
        File file = Bmob.file(CURRENT_USER);
        return file.exists() ? new JSONObject(Bmob.readText(file)) : null;
    }

    private static void keep(JSONObject row) throws IOException, JSONException {
        JSONObject user = new JSONObject(row.toString());
        user.remove("password");
        Bmob.writeText(Bmob.file(CURRENT_USER), user.toString(2));
    }

    /** After an update of row: keeps it again if it is the signed-in user's. */
    static void keepIfCurrent(JSONObject row) throws IOException, JSONException {
        JSONObject user = current();
        if (user != null && user.optString("objectId").equals(row.optString("objectId"))) {
            keep(row);
        }
    }
}
