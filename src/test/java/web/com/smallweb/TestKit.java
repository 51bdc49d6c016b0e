package web.com.smallweb;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.concurrent.Callable;

import cn.bmob.v3.BmobUser;
import cn.bmob.v3.exception.BmobException;
import cn.bmob.v3.listener.SaveListener;
import web.com.smallweb.javabean.User;

import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/** What the tests share: the main looper, a loopback HTTP server, the Bmob stand-in's JSON files, a signed-in user. */
public final class TestKit {

    private TestKit() {
    }

    public static WebApp app() {
        return (WebApp) RuntimeEnvironment.getApplication();
    }

    /** Runs the main looper (and lets background threads post to it) until the condition holds; fails after 15 s. */
    public static void idleUntil(String what, Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 300; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            if (condition.call()) return;
            Thread.sleep(50);
        }
        fail("never happened: " + what);
    }

    /** Runs the main looper for a while, letting background work arrive. */
    public static void settle() throws Exception {
        for (int i = 0; i < 6; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(30);
        }
    }

    public static <T extends Activity> T start(Class<T> screen, Intent intent) {
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    public static <T extends Activity> T start(Class<T> screen) {
        return start(screen, new Intent(app(), screen));
    }

    /** The next activity the app started, or null. */
    public static Intent nextStarted() {
        return shadowOf(app()).getNextStartedActivity();
    }

    public static void click(Activity activity, int id) {
        View view = activity.findViewById(id);
        assertTrue("no view " + activity.getResources().getResourceEntryName(id), view != null);
        view.performClick();
    }

    public static String lastToast() {
        return ShadowToast.getTextOfLatestToast();
    }

    // ---- the Bmob stand-in's store

    public static File store() {
        return new File(app().getFilesDir(), "bmob");
    }

    public static JSONObject table(String table) throws Exception {
        File file = new File(store(), table + ".json");
        return file.exists() ? new JSONObject(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8)) : new JSONObject();
    }

    /** Writes one row into a table file, as a run seeds rows. */
    public static void seed(String table, String objectId, JSONObject row) throws Exception {
        JSONObject rows = table(table);
        row.put("objectId", objectId);
        rows.put(objectId, row);
        store().mkdirs();
        OutputStream out = new FileOutputStream(new File(store(), table + ".json"));
        out.write(rows.toString().getBytes(StandardCharsets.UTF_8));
        out.close();
    }

    /** Signs up and logs in a user through the stand-in, as RegisterActivity and LoginActivity do. */
    public static User signIn(final String name, final String password) throws Exception {
        final boolean[] done = new boolean[1];
        User user = new User();
        user.setUsername(name);
        user.setPassword(password);
        user.signUp(new SaveListener<User>() {
            @Override
            public void done(User u, BmobException e) {
                done[0] = true;
            }
        });
        idleUntil("sign-up", new Callable<Boolean>() {
            public Boolean call() {
                return done[0];
            }
        });
        done[0] = false;
        user.login(new SaveListener<User>() {
            @Override
            public void done(User u, BmobException e) {
                done[0] = true;
            }
        });
        idleUntil("log-in", new Callable<Boolean>() {
            public Boolean call() {
                return done[0];
            }
        });
        return BmobUser.getCurrentUser(User.class);
    }

    // ---- a loopback HTTP server

    /** An HTTP server on 127.0.0.1 with an ephemeral port; stop it with server.stop(0). */
    public static HttpServer server() throws Exception {
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.start();
        return server;
    }

    public static String url(HttpServer server, String path) {
        return "http://127.0.0.1:" + server.getAddress().getPort() + path;
    }

    /** Answers a path with a fixed status and body. */
    public static void answer(HttpServer server, String path, final int status, final String body) {
        final byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        server.createContext(path, new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) {
                try {
                    exchange.sendResponseHeaders(status, bytes.length);
                    exchange.getResponseBody().write(bytes);
                } catch (Exception ignored) {
                }
                exchange.close();
            }
        });
    }
}
