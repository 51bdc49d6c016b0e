/*
 * End-to-end account tests that drive real screens under Robolectric through static helpers from
 * TestKit. They cover registering with an SMS code, logging in from the Me tab, refreshing the
 * user's page and purchase ids in LoginUpdateService, and third-party log-in. Each test follows
 * every started intent to the next screen, then checks which screens finished, the current
 * BmobUser and the stored table rows.
 */
package web.com.smallweb;

import android.app.Dialog;
import android.app.Service;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.GridView;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

import cn.bmob.v3.BmobUser;
import web.com.smallweb.activity.LoginActivity;
import web.com.smallweb.activity.MainActivity;
import web.com.smallweb.activity.RegisterActivity;
import web.com.smallweb.javabean.User;
import web.com.smallweb.server.UpdateApp;
import web.com.smallweb.service.LoginUpdateService;
import web.com.smallweb.utils.SharePreUtils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Register with an SMS code, log in (remembered account, LoginUpdateService), third-party log-in. */
@RunWith(RobolectricTestRunner.class)
public class AccountJobTest extends TestKit {

    /**
     * Fails unless the next started intent targets the given screen, and returns that intent so
     * the caller can launch the screen.
     */
    private static Intent waitForNext(Class<?> screen) throws Exception {
        Intent next = waitForNext();
        assertEquals(screen.getName(), next.getComponent().getClassName());
        return next;
    }

    /**
     * Clicking the log-in entry on the main screen must open LoginActivity, which is then started
     * from that intent.
     */
    private static LoginActivity openLoginFromTheMeTab(MainActivity main) throws Exception {
        main.findViewById(R.id.login_tv_login).performClick();
        return start(LoginActivity.class, waitForNext(LoginActivity.class));
    }

    @Test
    public void registerWithTheSmsCodeThenLandSignedInOnANewMainScreen() throws Exception {
        MainActivity main = start(MainActivity.class);
        LoginActivity login = openLoginFromTheMeTab(main);
        click(login, R.id.login_ll_register);
        RegisterActivity register = start(RegisterActivity.class, waitForNext(RegisterActivity.class));

        type(register, R.id.register_et_phone, "13812345678");
        click(register, R.id.register_tv_code);
        // The SMS code is read back from the last log line under the BmobSMS tag, and its last six
        // characters are typed in as the code.
        idleUntil("the SMS code", new Callable<Boolean>() {
            public Boolean call() {
                return !ShadowLog.getLogsForTag("BmobSMS").isEmpty();
            }
        });
        List<ShadowLog.LogItem> sms = ShadowLog.getLogsForTag("BmobSMS");
        String message = sms.get(sms.size() - 1).msg;
        type(register, R.id.register_et_code, message.substring(message.length() - 6));
        type(register, R.id.register_et_pwd, "secret1");
        type(register, R.id.register_et_pwd2, "secret1");
        click(register, R.id.register_btn_register);

        waitForNext(MainActivity.class);
        // All three screens in the chain finish, leaving the new main screen on its own.
        assertTrue(register.isFinishing() && login.isFinishing() && main.isFinishing());
        User user = BmobUser.getCurrentUser(User.class);
        assertEquals("13812345678", user.getUsername());
        // The user row is looked up by object id; nick defaults to the phone number, and the
        // password is stored as typed.
        JSONObject row = table("_User").getJSONObject(user.getObjectId());
        assertEquals("13812345678", row.getString("mobilePhoneNumber"));
        assertEquals("13812345678", row.getString("nick"));
        assertEquals("secret1", row.getString("password"));
    }

    @Test
    public void logInFromTheMeTabRefreshesTheIdsAndAfterLogOutTheAccountIsRemembered() throws Exception {
        String userId = signIn("13900001111", "pass123").getObjectId();
        // The account exists, but nobody is signed in when the screens start.
        BmobUser.logOut();
        // The expected ids follow from these rows: the page's webDemoId gives the web id demo1,
        // and the purchase's webId gives the buy id page1.
        seed("WebPerson", "page1", new JSONObject().put("userId", userId).put("webDemoId", "demo1")
                .put("type", "card").put("title", "我的名片").put("isSpecial", "normal").put("isPay", false));
        seed("Buy", "buy1", new JSONObject().put("userId", userId).put("webId", "page1"));

        MainActivity main = start(MainActivity.class);
        LoginActivity login = openLoginFromTheMeTab(main);
        type(login, R.id.login_user_edit, "13900001111");
        type(login, R.id.login_pwd_edit, "pass123");
        click(login, R.id.login_login_btn);
        waitForNext(MainActivity.class);
        assertTrue(login.isFinishing() && main.isFinishing());
        assertEquals(userId, BmobUser.getCurrentUser(User.class).getObjectId());

        Intent refresh = shadowOf(app()).getNextStartedService();
        assertEquals(LoginUpdateService.class.getName(), refresh.getComponent().getClassName());
        final SharePreUtils prefs = SharePreUtils.instance(app());
        // Both lists are emptied before the service runs, so the assertions below hold only if the
        // service wrote them.
        prefs.setWebIds(new ArrayList<String>());
        prefs.setBuyIds(new ArrayList<String>());
        // The started intent is only recorded, so the service is built and run here with that
        // intent.
        Service service = Robolectric.buildService(LoginUpdateService.class, refresh).create().startCommand(0, 1).get();
        idleUntil("the ids", new Callable<Boolean>() {
            public Boolean call() {
                return prefs.getWebIds() != null && prefs.getBuyIds() != null;
            }
        });
        assertEquals(Arrays.asList("demo1"), prefs.getWebIds());
        assertEquals(Arrays.asList("page1"), prefs.getBuyIds());
        assertTrue(shadowOf(service).isStoppedBySelf());

        MainActivity signedIn = start(MainActivity.class);
        GridView entries = (GridView) signedIn.findViewById(R.id.me_gv_set);
        // Grid position 7 on the Me tab opens the log-out confirmation dialog.
        entries.performItemClick(null, 7, 7);
        Dialog confirm = ShadowDialog.getLatestDialog();
        confirm.findViewById(R.id.tv_dialog_confirm).performClick();
        assertNull(BmobUser.getCurrentUser(User.class));
        assertTrue(signedIn.isFinishing());
        LoginActivity again = start(LoginActivity.class, waitForNext(LoginActivity.class));
        // After log-out, the log-in form comes back filled with the last phone number and
        // password.
        assertEquals("13900001111", ((EditText) again.findViewById(R.id.login_user_edit)).getText().toString());
        assertEquals("pass123", ((EditText) again.findViewById(R.id.login_pwd_edit)).getText().toString());
    }

    @Test
    public void aRefreshOfTheIdsThatKeepsFailingGivesUp() throws Exception {
        User me = signIn("13900003333", "pass123");
        // Both stores are overwritten with content that is not a table, so every read of them
        // fails.
        Files.write(new File(store(), "WebPerson.json").toPath(), "-".getBytes());
        Files.write(new File(store(), "Buy.json").toPath(), "-".getBytes());
        new UpdateApp(app()).updateData(me);
        // Runs 50 main-looper tasks so the refresh can try and fail while the tables are broken.
        for (int i = 0; i < 50; i++) shadowOf(Looper.getMainLooper()).runOneTask();
        new File(store(), "WebPerson.json").delete();
        new File(store(), "Buy.json").delete();
        seed("WebPerson", "page1", new JSONObject().put("userId", me.getObjectId()).put("webDemoId", "demo1"));
        seed("Buy", "buy1", new JSONObject().put("userId", me.getObjectId()).put("webId", "page1"));
        // The good rows are back now, so ids that are still null after settling show that the
        // refresh stopped retrying.
        settle();
        assertNull(SharePreUtils.instance(app()).getBuyIds());
        assertNull(SharePreUtils.instance(app()).getWebIds());
    }

    @Test
    public void eachPlatformFromTheMeTabSignsUpTheFirstTimeAndLogsIntoTheSameAccountTheSecond() throws Exception {
        // Buttons, expected usernames and recorded ids line up by index, one entry per platform.
        int[] buttons = {R.id.login_img_qq, R.id.login_img_wechat, R.id.login_img_weibo};
        String[] accounts = {"qq_uid", "wechat_uid", "sina_uid"};
        String[] ids = new String[3];
        for (int round = 0; round < 2; round++) {
            for (int i = 0; i < 3; i++) {
                BmobUser.logOut();
                MainActivity main = start(MainActivity.class);
                LoginActivity login = openLoginFromTheMeTab(main);
                click(login, buttons[i]);
                waitForNext(MainActivity.class);
                assertTrue(login.isFinishing() && main.isFinishing());
                assertEquals(LoginUpdateService.class.getName(), shadowOf(app()).getNextStartedService().getComponent().getClassName());
                User user = BmobUser.getCurrentUser(User.class);
                assertEquals(accounts[i], user.getUsername());
                // The first round records each platform's new account; the second round must land
                // on the same object id.
                if (round == 0) {
                    ids[i] = user.getObjectId();
                } else {
                    assertEquals(ids[i], user.getObjectId());
                }
            }
        }
        // Exactly three users means the second round created none; the ids of neighbouring
        // platforms must also differ.
        assertEquals(3, table("_User").length());
        assertFalse(ids[0].equals(ids[1]) || ids[1].equals(ids[2]));
    }
}
