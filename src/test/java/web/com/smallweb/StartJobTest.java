/*
 * Checks the start flow against a local HTTP server that answers the app-config request: the
 * privacy notice and guide pages on a first run, and the status field steering the splash to the
 * main screen, to a configured web page, or to a forced update with its permission handling. Each
 * test gets a fresh server whose address replaces Constants.Config_Url before the splash starts,
 * and the server is stopped afterwards. Results are read from started intents, dialogs and the
 * SharePreAllUtils flags.
 */
package web.com.smallweb;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.provider.Settings;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;
import java.util.concurrent.Callable;

import web.com.smallweb.activity.MainActivity;
import web.com.smallweb.activity.PrivateActivity;
import web.com.smallweb.activity.SplashActivity;
import web.com.smallweb.constant.Constants;
import web.com.smallweb.formj.MJDetail;
import web.com.smallweb.formj.WebViewActivity;
import web.com.smallweb.utils.SharePreAllUtils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The start — privacy notice, remote app config, guide pages, MainActivity. */
@RunWith(RobolectricTestRunner.class)
public class StartJobTest extends TestKit {

    private HttpServer server;

    @Before
    public void setUp() throws Exception {
        server = server();
        // Config_Url is static, so it is set before any splash starts; a test that changes it
        // later affects only itself, since setUp sets it again.
        Constants.Config_Url = url(server, "/api/appConfig/get?app_id=YOUR_APP_ID");
    }

    @After
    public void tearDown() {
        server.stop(0);
    }

    /**
     * Values are pasted into the JSON unescaped, so they must contain no quotes or backslashes.
     * Statuses used: 0 carries on to the normal start, 1 opens web_url, 2 downloads
     * force_update_url, and 3 carries on like 0.
     */
    private void config(String status, String webUrl, String updateUrl) {
        answer(server, "/api/appConfig/get", 200, "{\"result\":{\"status\":\"" + status + "\",\"web_url\":\""
                + webUrl + "\",\"force_update_url\":\"" + updateUrl + "\"}}");
    }

    @Test
    public void firstRunShowsPrivacyNoticeAndGuidePagesThenMainScreen() throws Exception {
        config("0", "", "");
        final SplashActivity splash = start(SplashActivity.class);
        View notice = splash.findViewById(R.id.splash_private);
        assertTrue(notice.isShown());

        click(splash, R.id.splash_tv_private);
        Intent privacy = nextStarted();
        assertEquals(PrivateActivity.class.getName(), privacy.getComponent().getClassName());
        // The privacy link passes its title and the privacy text, which the opened screen
        // displays.
        assertEquals("隐私政策", privacy.getStringExtra("title"));
        assertEquals(splash.getString(R.string.show_private_yinsi), privacy.getStringExtra("content"));
        PrivateActivity shown = start(PrivateActivity.class, privacy);
        assertEquals(splash.getString(R.string.show_private_yinsi), ((TextView) shown.findViewById(R.id.private_tv)).getText().toString());

        click(splash, R.id.splash_tv_true);
        assertFalse(notice.isShown());
        // Agreeing hides the notice and clears the flag that shows it.
        assertFalse(new SharePreAllUtils(splash).IsShowPrivate());

        idleUntil("the guide pages", new Callable<Boolean>() {
            public Boolean call() {
                View button = splash.findViewById(R.id.appfirst_btn_start);
                return button != null && button.isShown();
            }
        });
        click(splash, R.id.appfirst_btn_start);
        // Tapping start clears the first-run flag, and MainActivity starts next.
        assertFalse(new SharePreAllUtils(splash).IsAPPFirst());
        assertEquals(MainActivity.class.getName(), waitForNext().getComponent().getClassName());
    }

    @Test
    public void refusingTheNoticeHidesItAndALaterRunGoesStraightToTheMainScreen() throws Exception {
        config("0", "", "");
        // Marked as not a first run, so no guide pages come between the splash and MainActivity.
        new SharePreAllUtils(app()).setIsAPPFirst(false);
        SplashActivity splash = start(SplashActivity.class);
        click(splash, R.id.splash_tv_false);
        assertFalse(splash.findViewById(R.id.splash_private).isShown());
        // Refusing also hides the notice but, unlike agreeing, keeps the show flag set.
        assertTrue(new SharePreAllUtils(splash).IsShowPrivate());
        Intent main = waitForNext();
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        assertTrue(splash.isFinishing());
    }

    @Test
    public void webModeOpensTheConfiguredPage() throws Exception {
        config("1", "http://127.0.0.1/page.html", "");
        SplashActivity splash = start(SplashActivity.class);
        Intent web = waitForNext();
        assertEquals(WebViewActivity.class.getName(), web.getComponent().getClassName());
        // The configured URL travels inside an MJDetail extra.
        assertEquals("http://127.0.0.1/page.html", ((MJDetail) web.getSerializableExtra("mj")).getWeb_url());
        assertTrue(splash.isFinishing());
    }

    @Test
    public void forcedUpdateDownloadsWithProgressAndOpensTheInstaller() throws Exception {
        StringBuilder apk = new StringBuilder();
        // The body is 20,000 x characters; the test checks only that the download reaches 100% and
        // that the installer intent is built.
        for (int i = 0; i < 20000; i++) apk.append('x');
        answer(server, "/app.apk", 200, apk.toString());
        config("2", "", url(server, "/app.apk"));
        shadowOf(app()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.REQUEST_INSTALL_PACKAGES);
        final SplashActivity splash = start(SplashActivity.class);
        Intent install = waitForNext();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        // The file is offered through the app's FileProvider authority with the package-archive
        // MIME type.
        assertEquals("web.com.smallweb.fileprovider", install.getData().getAuthority());
        assertEquals("更新中100%", ((TextView) splash.findViewById(R.id.splash_tip)).getText().toString());
    }

    @Test
    public void aForcedUpdateOpensTheFileUnderTheNameTheServerGaveIt() throws Exception {
        UpdateJobTest.answerAs(server, "/app.apk", "new.apk", "apk");
        config("2", "", url(server, "/app.apk"));
        shadowOf(app()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.REQUEST_INSTALL_PACKAGES);
        start(SplashActivity.class);
        // The saved file takes the name the server sent, new.apk, not the last part of the URL
        // path.
        assertTrue(waitForNext().getData().getPath().endsWith("/new.apk"));
    }

    @Test
    public void aForcedUpdateWithThePermissionsRefusedSaysWhyAndOpensTheSettings() throws Exception {
        config("2", "", url(server, "/app.apk"));
        SplashActivity splash = start(SplashActivity.class);
        // Without granted permissions the splash asks for them first, which Robolectric records as
        // a started permission-request intent.
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, waitForNext().getAction());
        ShadowActivity.PermissionsRequest asked = shadowOf(splash).getLastRequestedPermission();
        int[] refused = new int[asked.requestedPermissions.length];
        Arrays.fill(refused, PackageManager.PERMISSION_DENIED);
        // Every requested permission is refused, and the result is fed back under the request's
        // own code.
        splash.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, refused);
        AlertDialog tips = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(splash.getString(R.string.string_request_permission_tips), ((TextView) tips.findViewById(android.R.id.message)).getText().toString());
        tips.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The dialog's positive button opens this app's details page in the system settings.
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, waitForNext().getAction());
    }

    @Test
    public void anUnknownStatusOrAnAnswerWithoutAResultCarriesOn() throws Exception {
        new SharePreAllUtils(app()).setIsAPPFirst(false);
        // An unknown status of 3 and an answer without a result object both fall back to the
        // normal start.
        config("3", "", "");
        start(SplashActivity.class);
        assertEquals(MainActivity.class.getName(), waitForNext().getComponent().getClassName());
        answer(server, "/other", 200, "{}");
        Constants.Config_Url = url(server, "/other");
        start(SplashActivity.class);
        assertEquals(MainActivity.class.getName(), waitForNext().getComponent().getClassName());
    }

    @Test
    public void withoutAnAnswerTheAppCarriesOn() throws Exception {
        // Port 1 on loopback is expected to refuse the connection, so the config request fails.
        Constants.Config_Url = "http://127.0.0.1:1/api/appConfig/get";
        new SharePreAllUtils(app()).setIsAPPFirst(false);
        start(SplashActivity.class);
        // Nothing starts at once; MainActivity follows only after the failed request is handled.
        assertNull(nextStarted());
        assertEquals(MainActivity.class.getName(), waitForNext().getComponent().getClassName());
    }
}
