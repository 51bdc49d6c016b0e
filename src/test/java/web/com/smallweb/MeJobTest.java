/*
 * Exercises the payment screen and the Me tab against the signed-in user's stored rows. Paying is
 * refused with a toast until a payment app's package is installed. After that a QR link is started
 * for request code 12, and the paid button marks the page bought both in app().buyIds and in the
 * stored row. The profile test edits the nick, the tip and a cropped avatar, then checks the saved
 * row and the tab. The last test walks the eight entries of the Me grid, using open() to start
 * each entry's screen from the intent the tap produced.
 */
package web.com.smallweb;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import android.widget.EditText;
import android.widget.GridView;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.util.concurrent.Callable;

import web.com.smallweb.activity.AboutActivity;
import web.com.smallweb.activity.ChangeMeActivity;
import web.com.smallweb.activity.MainActivity;
import web.com.smallweb.activity.PayActivity;
import web.com.smallweb.activity.PrivateActivity;
import web.com.smallweb.activity.SpecialActivity;
import web.com.smallweb.activity.SuggestActivity;
import web.com.smallweb.constant.Constants;
import web.com.smallweb.javabean.TransWeb;
import web.com.smallweb.javabean.User;
import web.com.smallweb.javabean.WebPerson;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Removing a page's ads in PayActivity; the Me tab, its profile edit and its eight entries. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MeJobTest extends TestKit {

    /**
     * Taps the entry at position without a row view, checks which screen the tap asked for, and
     * starts that screen from the same intent so its extras arrive.
     */
    private static <T extends Activity> T open(GridView entries, int position, Class<T> screen) {
        entries.performItemClick(null, position, position);
        Intent next = nextStarted();
        assertEquals(screen.getName(), next.getComponent().getClassName());
        return start(screen, next);
    }

    @Test
    public void removingAdsWantsAlipayAndPaidMarksThePageBought() throws Exception {
        String userId = signIn("13600001111", "pass123").getObjectId();
        // The page starts unpaid so the paid step below can be seen changing it.
        seed("WebPerson", "page1", new JSONObject().put("userId", userId).put("type", "card").put("title", "名片").put("isPay", false));
        WebPerson page = new WebPerson();
        page.setObjectId("page1");
        TransWeb info = new TransWeb();
        info.setWebPerson(page);
        PayActivity pay = start(PayActivity.class, new Intent(app(), PayActivity.class).putExtra("info", info));

        click(pay, R.id.pay_tv_pay);
        // Without the payment app's package installed, the tap only shows a toast and starts
        // nothing.
        assertEquals("未检测到支付宝！请安装支付宝app再进行尝试~！", lastToast());
        assertNull(nextStarted());
        PackageInfo alipay = new PackageInfo();
        alipay.packageName = "com.eg.android.AlipayGphone";
        shadowOf(pay.getPackageManager()).installPackage(alipay);
        click(pay, R.id.pay_tv_pay);
        ShadowActivity.IntentForResult opened = shadowOf(pay).getNextStartedActivityForResult();
        // The link is started for request code 12, and its query carries the encoded payee QR URL.
        assertEquals(12, opened.requestCode);
        assertTrue(opened.intent.getDataString().startsWith("alipayqr://platformapi/startapp?saId=10000007&clientVersion=3.7.0.0718&qrcode="
                + Uri.encode("https://qr.alipay.com/examplepayee")));
        // A cancelled return leaves pay_rl_bg shown.
        shadowOf(pay).receiveResult(opened.intent, Activity.RESULT_CANCELED, null);
        assertTrue(pay.findViewById(R.id.pay_rl_bg).isShown());

        click(pay, R.id.pay_tv_successpay);
        final Dialog progress = ShadowDialog.getLatestDialog();
        // The progress dialog stays up until the page id reaches buyIds, then must be hidden.
        assertTrue(progress.isShowing());
        idleUntil("the page bought", new Callable<Boolean>() {
            public Boolean call() {
                return app().buyIds.contains("page1");
            }
        });
        assertFalse(progress.isShowing());
        // The stored row is marked paid as well as the in-memory set.
        assertTrue(table("WebPerson").getJSONObject("page1").getBoolean("isPay"));

        click(pay, R.id.pay_tv_qq);
        assertEquals("mqqwpa://im/chat?chat_type=wpa&uin=123456789", nextStarted().getDataString());
    }

    @Test
    public void theProfileEditWithACroppedAvatarIsSavedAndShownOnTheMeTab() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        User me = signIn("13600002222", "pass123");
        MainActivity main = start(MainActivity.class);
        // The label is the account prefix followed by the sign-in phone number.
        assertEquals("账号:13600002222", text(main, R.id.me_tv_username));
        click(main, R.id.me_iv_edit);
        ShadowActivity.IntentForResult edit = shadowOf(main).getNextStartedActivityForResult();
        final ChangeMeActivity change = start(ChangeMeActivity.class, edit.intent);

        ((EditText) change.findViewById(R.id.change_et_text)).setText("小王");
        ((EditText) change.findViewById(R.id.change_et_tip)).setText("天天向上");
        assertEquals("5", text(change, R.id.change_tv_text));
        click(change, R.id.me_tv_avatar);
        pick(change, picture("face.jpg", 400, 300));
        // A failed crop must not leave a progress dialog up.
        cropFails(change);
        assertFalse(progressShowing());
        click(change, R.id.me_tv_avatar);
        pick(change, picture("face.jpg", 400, 300));
        crop(change);
        // After a successful crop the avatar upload runs; the wait ends when the latest dialog
        // closes.
        idleUntil("the avatar upload", new Callable<Boolean>() {
            public Boolean call() {
                return !ShadowDialog.getLatestDialog().isShowing();
            }
        });
        click(change, R.id.change_tv_change);
        waitFinish(change);
        assertEquals("修改成功", lastToast());

        JSONObject row = table("_User").getJSONObject(me.getObjectId());
        assertEquals("小王", row.getString("nick"));
        assertEquals("天天向上", row.getString("tip"));
        String avatar = row.getString("avatar");
        // The stored avatar URL's last path segment names the uploaded file under store()/files.
        File uploaded = new File(new File(store(), "files"), Uri.parse(avatar).getLastPathSegment());
        BitmapFactory.Options size = new BitmapFactory.Options();
        // Only the bounds are decoded. A 200x200 size, against the 400x300 source, shows the
        // uploaded file is not the picked picture itself.
        size.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(uploaded.getPath(), size);
        assertEquals(200, size.outWidth);
        assertEquals(200, size.outHeight);

        // Handing the edit result back must refresh the nick and tip on the Me tab.
        shadowOf(main).receiveResult(edit.intent, shadowOf(change).getResultCode(), shadowOf(change).getResultIntent());
        assertEquals("小王", text(main, R.id.me_tv_nick));
        assertEquals("天天向上", text(main, R.id.me_tv_tip));
    }

    @Test
    public void theMeTabsEntriesShareSuggestClearAndOpenTheirScreens() throws Exception {
        String userId = signIn("13600003333", "pass123").getObjectId();
        // Share_Url is set so the shared text can be checked against a known ending.
        Constants.Share_Url = "http://127.0.0.1/share";
        MainActivity main = start(MainActivity.class);
        GridView entries = (GridView) main.findViewById(R.id.me_gv_set);
        String[] titles = {"分享APP", "我要定制", "清理空间", "意见反馈", "遇到问题", "用户协议", "隐私政策", "退出登录"};
        assertEquals(8, entries.getAdapter().getCount());
        for (int i = 0; i < 8; i++) assertEquals(titles[i], entries.getAdapter().getItem(i));

        entries.performItemClick(null, 0, 0);
        Intent chooser = nextStarted();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser wraps the send intent, whose text must end with the share URL after a
        // full-width colon.
        String shared = ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT);
        assertTrue(shared.endsWith("：http://127.0.0.1/share"));

        SpecialActivity special = open(entries, 1, SpecialActivity.class);
        click(special, R.id.special_tv_call);
        // The custom-order screen's call button starts a chat link.
        assertEquals("mqqwpa://im/chat?chat_type=wpa&uin=1234567890", nextStarted().getDataString());

        // A file in a subfolder of the cache checks that clearing removes folders too, not just
        // files.
        File junk = new File(main.getCacheDir(), "junk/old.tmp");
        junk.getParentFile().mkdirs();
        assertTrue(junk.createNewFile());
        entries.performItemClick(null, 2, 2);
        // Clearing happens only after the confirm button in the dialog is pressed.
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_dialog_confirm).performClick();
        assertFalse(junk.exists() || junk.getParentFile().exists());
        assertEquals(main.getString(R.string.tip_me_clear_success), lastToast());

        SuggestActivity suggest = open(entries, 3, SuggestActivity.class);
        ((EditText) suggest.findViewById(R.id.suggest_et)).setText("希望多些模板");
        click(suggest, R.id.suggest_tv_submit);
        waitFinish(suggest);
        JSONObject rows = table("Suggest");
        JSONObject row = rows.getJSONObject(rows.keys().next());
        assertEquals("希望多些模板", row.getString("suggest"));
        // The suggestion row keeps the text and the signed-in user's id.
        assertEquals(userId, row.getString("userId"));

        // Entries 5 and 6 open the same PrivateActivity; the tapped entry decides its title and
        // which text resource it shows.
        assertEquals("版本号：1.0", text(open(entries, 4, AboutActivity.class), R.id.about_tv_version));
        PrivateActivity agreement = open(entries, 5, PrivateActivity.class);
        assertEquals("用户协议", text(agreement, R.id.title_tv_title));
        assertEquals(main.getString(R.string.show_private), text(agreement, R.id.private_tv));
        PrivateActivity privacy = open(entries, 6, PrivateActivity.class);
        assertEquals("隐私政策", text(privacy, R.id.title_tv_title));
        assertEquals(main.getString(R.string.show_private_yinsi), text(privacy, R.id.private_tv));
    }
}
