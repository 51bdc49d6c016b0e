/*
 * Tests the update check and download, and web mode. setUp starts a loopback server that answers
 * the APK path and a config endpoint, points Constants.Config_Url at it, deletes any earlier
 * download and grants permissions; tearDown stops the server. Version rows are seeded into the
 * System table with fileUrl on that server. Tests then drive MainActivity, SplashActivity, a
 * page's script interface or WebViewActivity and check dialogs, toasts, notifications, the bytes
 * on disk and the install intent. The update paths end in the download-failure toast with the file
 * written, while web mode goes on to start an installer.
 */
package web.com.smallweb;

import android.Manifest;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.os.Handler;
import android.os.HandlerThread;
import android.webkit.WebView;
import android.widget.TextView;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNotificationManager;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import web.com.smallweb.activity.MainActivity;
import web.com.smallweb.activity.SplashActivity;
import web.com.smallweb.activity.WebContainerActivity;
import web.com.smallweb.constant.Constants;
import web.com.smallweb.constant.FileConstant;
import web.com.smallweb.formj.MJDetail;
import web.com.smallweb.formj.WebViewActivity;
import web.com.smallweb.javabean.TransWeb;
import web.com.smallweb.view.ProgressWebView;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The version row and the update download; web mode and its APK download. */
@RunWith(RobolectricTestRunner.class)
public class UpdateJobTest extends TestKit {

    /**
     * A plain-text body, not a package. Comparing the downloaded file with it proves the bytes on
     * disk are exactly what the server sent.
     */
    private static final String APK = "PK-not-a-signed-package-0123456789";
    private HttpServer server;

    @Before
    public void setUp() throws Exception {
        server = server();
        answer(server, "/smallweb.apk", 200, APK);
        // The config answers status "0" with empty URLs.
        answer(server, "/api/appConfig/get", 200, "{\"result\":{\"status\":\"0\",\"web_url\":\"\",\"force_update_url\":\"\"}}");
        Constants.Config_Url = url(server, "/api/appConfig/get");
        // Deleting the file first keeps a download from an earlier test from passing the byte
        // comparison.
        new File(FileConstant.UPDATE_FILE_PATH, "smallweb.apk").delete();
        // Granted up front so the code runs past its permission checks without prompting.
        shadowOf(app()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.REQUEST_INSTALL_PACKAGES);
    }

    @After
    public void tearDown() {
        server.stop(0);
    }

    /** Answers a path with the body as a download the server names. */
    static void answerAs(HttpServer server, String path, final String name, String body) {
        // The bytes are encoded once so the length sent in the header matches the body exactly.
        final byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        server.createContext(path, new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                // The attachment filename names the saved file. The last test expects /web.apk,
                // not the path's named.apk.
                exchange.getResponseHeaders().add("Content-Disposition", "attachment; filename=" + name);
                exchange.sendResponseHeaders(200, bytes.length);
                exchange.getResponseBody().write(bytes);
                exchange.close();
            }
        });
    }

    private void seedVersion(String version) throws Exception {
        // The row is stored under this fixed objectId. Version "2" brings up the update dialog and
        // "1" does not; without the row the check toasts msg_down_url_fail.
        seed("System", "WBUuKKKQ", new JSONObject().put("version", version).put("explain", "新版本：修复分享")
                .put("fileUrl", url(server, "/smallweb.apk")).put("share_url", "http://127.0.0.1/share"));
    }

    @Test
    public void aNewerVersionIsOfferedAndItsDownloadEndsRefusedAsNotSignedLikeTheApp() throws Exception {
        seedVersion("2");
        MainActivity main = start(MainActivity.class);
        // settle gives the background version check time to post its dialog.
        settle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("新版本：修复分享", ((TextView) dialog.findViewById(R.id.tv_dialog_msg)).getText().toString());
        // share_url is copied into Constants.Share_Url by the same check.
        assertEquals("http://127.0.0.1/share", Constants.Share_Url);

        dialog.findViewById(R.id.tv_dialog_confirm).performClick();
        assertEquals("后台下载中", lastToast());
        ShadowNotificationManager notes = shadowOf((NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE));
        // Notification id 2 carries the download and is titled from msg_download_package.
        assertEquals(main.getString(R.string.msg_download_package), notes.getNotification(2).extras.getString(Notification.EXTRA_TITLE));

        // The download completes, the failure toast follows, the notification is removed and no
        // installer is started.
        waitToast(main.getString(R.string.msg_down_fail));
        assertEquals(APK, new String(Files.readAllBytes(new File(FileConstant.UPDATE_FILE_PATH, "smallweb.apk").toPath()), StandardCharsets.UTF_8));
        assertNull(notes.getNotification(2));
        assertNull(nextStarted());
    }

    @Test
    public void theSplashTellsWhenTheVersionRowIsMissingAndOffersNothingForTheSameVersion() throws Exception {
        SplashActivity splash = start(SplashActivity.class);
        waitToast(splash.getString(R.string.msg_down_url_fail));

        seedVersion("1");
        start(SplashActivity.class);
        settle();
        assertEquals("http://127.0.0.1/share", Constants.Share_Url);
        // getLatestDialog can be null when no dialog was ever shown, so both cases count as
        // nothing offered.
        assertTrue(ShadowDialog.getLatestDialog() == null || !ShadowDialog.getLatestDialog().isShowing());
    }

    /** Calls a script method as a page does: on the web view's bridge thread, which has a looper of its own; waits for what it posted there. */
    private static void fromBridge(final Method method, final Object script) throws Exception {
        // The nested post is queued behind anything the method posted to the bridge looper, so the
        // latch opens only after that work has run. The 5 s timeout's result is ignored, and
        // quitSafely ends the thread.
        HandlerThread bridge = new HandlerThread("JavaBridge");
        bridge.start();
        final Handler handler = new Handler(bridge.getLooper());
        final CountDownLatch done = new CountDownLatch(1);
        handler.post(new Runnable() {
            public void run() {
                try {
                    method.invoke(script);
                } catch (Exception e) {
                    throw new RuntimeException(e);
                }
                handler.post(new Runnable() {
                    public void run() {
                        done.countDown();
                    }
                });
            }
        });
        done.await(5, TimeUnit.SECONDS);
        bridge.quitSafely();
    }

    @Test
    public void aPageAsksForTheUpdateThroughItsScriptInterface() throws Exception {
        TransWeb transWeb = new TransWeb();
        transWeb.setTitle("微页");
        transWeb.setUrl(url(server, "/page.html"));
        WebContainerActivity screen = start(WebContainerActivity.class, new Intent(app(), WebContainerActivity.class).putExtra("transWeb", transWeb));
        ProgressWebView page = (ProgressWebView) screen.findViewById(R.id.web_pwv);
        // The page's script object is registered as "WebSmall". UpdateApp is reached by reflection
        // because only its name is known here.
        Object script = shadowOf((WebView) page.getView()).getJavascriptInterface("WebSmall");
        Method updateApp = script.getClass().getMethod("UpdateApp");
        updateApp.setAccessible(true);

        fromBridge(updateApp, script);
        // With no System row, the call ends in msg_down_url_fail and the page's progress dialog is
        // dismissed.
        waitToast(screen.getString(R.string.msg_down_url_fail));
        assertFalse(page.progress50.isShowing());

        seedVersion("2");
        fromBridge(updateApp, script);
        waitToast(screen.getString(R.string.msg_down_fail));
        // showedToast is used because the back-download toast has already been replaced by the
        // failure toast.
        assertTrue(ShadowToast.showedToast(screen.getString(R.string.toast_back_download)));
        assertEquals(APK, new String(Files.readAllBytes(new File(FileConstant.UPDATE_FILE_PATH, "smallweb.apk").toPath()), StandardCharsets.UTF_8));
    }

    @Test
    public void webModeShowsTheConfiguredPageAndInstallsTheApkItsLinkDownloads() throws Exception {
        MJDetail mj = new MJDetail();
        mj.setStatus("1");
        mj.setWeb_url(url(server, "/page.html"));
        WebViewActivity web = start(WebViewActivity.class, new Intent(app(), WebViewActivity.class).putExtra("mj", mj));
        WebView view = (WebView) web.findViewById(R.id.web_view);
        // Web mode loads web_url from the MJDetail extra.
        assertEquals(url(server, "/page.html"), shadowOf(view).getLastLoadedUrl());

        // The download listener is called directly, as WebView would call it for a link, with the
        // APK's length as the content length.
        shadowOf(view).getDownloadListener().onDownloadStart(url(server, "/smallweb.apk"), "", "", "application/vnd.android.package-archive", APK.length());
        // The download bar shows at once, before any bytes arrive.
        assertTrue(web.findViewById(R.id.web_ll_down).isShown());
        final Intent[] install = new Intent[1];
        idleUntil("the installer", new Callable<Boolean>() {
            public Boolean call() {
                install[0] = nextStarted();
                return install[0] != null;
            }
        });
        assertEquals(Intent.ACTION_VIEW, install[0].getAction());
        assertEquals("application/vnd.android.package-archive", install[0].getType());
        // The install intent shares the file through the app's FileProvider authority. The bar
        // text still reads "下载中..." at that point, and the file is saved as mjweb.apk in external
        // storage.
        assertEquals("web.com.smallweb.fileprovider", install[0].getData().getAuthority());
        assertEquals("下载中...", ((TextView) web.findViewById(R.id.web_tv_down)).getText().toString());
        assertEquals(APK, new String(Files.readAllBytes(new File(Environment.getExternalStorageDirectory(), "mjweb.apk").toPath()), StandardCharsets.UTF_8));
    }

    @Test
    public void webModeInstallsTheApkUnderTheNameTheServerGaveIt() throws Exception {
        answerAs(server, "/named.apk", "web.apk", APK);
        MJDetail mj = new MJDetail();
        mj.setWeb_url(url(server, "/page.html"));
        WebViewActivity web = start(WebViewActivity.class, new Intent(app(), WebViewActivity.class).putExtra("mj", mj));
        shadowOf((WebView) web.findViewById(R.id.web_view)).getDownloadListener()
                .onDownloadStart(url(server, "/named.apk"), "", "", "application/vnd.android.package-archive", APK.length());
        // The saved name comes from the Content-Disposition header, not from the URL path.
        assertTrue(waitForNext().getData().getPath().endsWith("/web.apk"));
    }
}
