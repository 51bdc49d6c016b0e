package web.com.smallweb;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.content.FileProvider;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import com.yalantis.ucrop.UCropActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Map;
import java.util.concurrent.Callable;

import cn.bmob.v3.BmobUser;
import cn.bmob.v3.exception.BmobException;
import cn.bmob.v3.listener.SaveListener;
import web.com.smallweb.activity.LoginActivity;
import web.com.smallweb.activity.WebDemoActivity;
import web.com.smallweb.db.DbMyNews;
import web.com.smallweb.javabean.User;
import web.com.smallweb.server.NormalModel;
import web.com.smallweb.utils.SharePreUtils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * What the tests share: each test as a new process, the main looper, a loopback HTTP server, the Bmob stand-in's
 * JSON files, a signed-in user, pictures. Test classes extend it.
 */
public class TestKit {

    /** Robolectric keeps static fields from test to test; each test starts as a new process would. */
    @Before
    public void startAsNewProcess() throws Exception {
        newProcess();
    }

    /** Drops what a process keeps in static fields (the app's singletons, FileProvider's roots), as a restart does. */
    public static void newProcess() throws Exception {
        forget(DbMyNews.class, "dbMyNews");
        forget(NormalModel.class, "normalModel");
        forget(SharePreUtils.class, "sharePreUtils");
        forget(LoginActivity.class, "loginActivity");
        forget(WebDemoActivity.class, "changeActivity");
        Field roots = FileProvider.class.getDeclaredField("sCache");
        roots.setAccessible(true);
        ((Map<?, ?>) roots.get(null)).clear();
    }

    private static void forget(Class<?> owner, String name) throws Exception {
        Field field = owner.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, null);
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

    /** Waits for the next activity the app starts. */
    public static Intent waitForNext() throws Exception {
        final Intent[] next = new Intent[1];
        idleUntil("a screen started", new Callable<Boolean>() {
            public Boolean call() {
                next[0] = nextStarted();
                return next[0] != null;
            }
        });
        return next[0];
    }

    public static void waitFinish(final Activity activity) throws Exception {
        idleUntil(activity.getClass().getSimpleName() + " done", new Callable<Boolean>() {
            public Boolean call() {
                return activity.isFinishing();
            }
        });
    }

    public static void waitToast(final String toast) throws Exception {
        idleUntil("toast " + toast, new Callable<Boolean>() {
            public Boolean call() {
                return toast.equals(lastToast());
            }
        });
    }

    public static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    public static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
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

    /** Whether a progress dialog (Progress50's) is still up. */
    public static boolean progressShowing() {
        for (android.app.Dialog dialog : org.robolectric.shadows.ShadowDialog.getShownDialogs())
            if (dialog instanceof android.app.ProgressDialog && dialog.isShowing()) return true;
        return false;
    }

    public static String lastToast() {
        return ShadowToast.getTextOfLatestToast();
    }

    // ---- pictures

    /** A JPEG picture of the given size in the app's cache folder (real pixels need @GraphicsMode(NATIVE) on the test class). */
    public static File picture(String name, int width, int height) throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.rgb(200, 80, 40));
        File file = new File(app().getCacheDir(), name);
        FileOutputStream out = new FileOutputStream(file);
        bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        out.close();
        return file;
    }

    /** Answers the picker the activity opened (request 7 or 8) with picture files, as the system picker returns them. */
    public static void pick(Activity activity, File... pictures) {
        ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_GET_CONTENT, request.intent.getAction());
        Intent data = new Intent();
        data.setData(Uri.fromFile(pictures[0]));
        if (pictures.length > 1) {
            android.content.ClipData clip = android.content.ClipData.newRawUri("", Uri.fromFile(pictures[0]));
            for (int i = 1; i < pictures.length; i++) clip.addItem(new android.content.ClipData.Item(Uri.fromFile(pictures[i])));
            data.setClipData(clip);
        }
        shadowOf(activity).receiveResult(request.intent, Activity.RESULT_OK, data);
    }

    /** Runs the crop screen (uCrop) the activity opened, taps its crop button and hands its result back. */
    public static void crop(Activity activity) throws Exception {
        ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(UCropActivity.class.getName(), request.intent.getComponent().getClassName());
        ActivityController<UCropActivity> controller = Robolectric.buildActivity(UCropActivity.class, request.intent).setup();
        final UCropActivity cropper = controller.get();
        settle();
        cropper.onOptionsItemSelected(new RoboMenuItem(com.yalantis.ucrop.R.id.menu_crop));
        idleUntil("the crop", new Callable<Boolean>() {
            public Boolean call() {
                return cropper.isFinishing();
            }
        });
        shadowOf(activity).receiveResult(request.intent, shadowOf(cropper).getResultCode(), shadowOf(cropper).getResultIntent());
    }

    /** Answers the crop screen the activity opened with uCrop's error result, which carries data. */
    public static void cropFails(Activity activity) {
        ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(UCropActivity.class.getName(), request.intent.getComponent().getClassName());
        shadowOf(activity).receiveResult(request.intent, com.yalantis.ucrop.UCrop.RESULT_ERROR,
                new Intent().putExtra(com.yalantis.ucrop.UCrop.EXTRA_ERROR, new IllegalStateException("crop failed")));
    }

    // ---- the Bmob stand-in's store

    /** Makes the stand-in fail every read and write of a table, as a store that can't be reached does. */
    public static void breakTable(String table) {
        File file = new File(store(), table + ".json");
        file.delete();
        file.mkdirs();
    }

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
