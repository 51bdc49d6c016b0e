/*
 * Checks the main screen: four custom tab views whose text colour and icon follow the selection,
 * and the set of paid page ids kept for the signed-in user. It also checks that an ad-tap start
 * survives a device where no activity handles a started intent. The last test covers the back key,
 * which leaves only on a second press within two seconds, and refused runtime permissions, which
 * open the app's settings page.
 */
package web.com.smallweb;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.provider.Settings;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.widget.ImageView;
import android.widget.TextView;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.util.Arrays;

import web.com.smallweb.activity.MainActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The main screen's four tabs, their colours, back twice to leave, permissions and the bought pages. */
@RunWith(RobolectricTestRunner.class)
public class MainScreenJobTest extends TestKit {

    /**
     * A WebPerson row of type card for userId, marked paid or not.
     */
    private static JSONObject page(String userId, boolean paid) throws Exception {
        return new JSONObject().put("userId", userId).put("type", "card").put("title", "名片").put("webDemoId", "demo1")
                .put("isSpecial", "normal").put("isPay", paid);
    }

    private static TextView title(TabLayout tabs, int index) {
        return (TextView) tabs.getTabAt(index).getCustomView().findViewById(R.id.tab_tv_title);
    }

    /**
     * The icon is identified by the resource id its drawable was created from.
     */
    private static int icon(TabLayout tabs, int index) {
        ImageView view = (ImageView) tabs.getTabAt(index).getCustomView().findViewById(R.id.tab_iv_icon);
        return shadowOf(view.getDrawable()).getCreatedFromResId();
    }

    @Test
    public void fourTabsColourTheSelectedOneAndThePaidPagesAreKnown() throws Exception {
        String userId = signIn("13700001111", "pass123").getObjectId();
        // Of three seeded pages only the signed-in user's paid page should end up in buyIds; the
        // free one and the other user's are left out.
        seed("WebPerson", "paid", page(userId, true));
        seed("WebPerson", "free", page(userId, false));
        seed("WebPerson", "others", page("someoneElse", true));
        MainActivity main = start(MainActivity.class);
        settle();

        TabLayout tabs = (TabLayout) main.findViewById(R.id.main_tab);
        assertEquals(4, tabs.getTabCount());
        String[] names = {"微页", "创作", "物淘", "我的"};
        for (int i = 0; i < 4; i++) assertEquals(names[i], title(tabs, i).getText().toString());
        // Colours are read from resources so the checks follow the theme values.
        int selected = main.getResources().getColor(R.color.main_color);
        int normal = main.getResources().getColor(R.color.tab_normal);
        assertEquals(selected, title(tabs, 0).getCurrentTextColor());
        assertEquals(normal, title(tabs, 3).getCurrentTextColor());
        assertEquals(R.mipmap.tab_bottom_fac_press, icon(tabs, 0));

        // Selecting tab 3 moves the pager to page 3 and swaps both colour and icon between the old
        // and new tabs.
        tabs.getTabAt(3).select();
        assertEquals(3, ((ViewPager) main.findViewById(R.id.main_vp)).getCurrentItem());
        assertEquals(selected, title(tabs, 3).getCurrentTextColor());
        assertEquals(normal, title(tabs, 0).getCurrentTextColor());
        assertEquals(R.mipmap.tab_bottom_me_press, icon(tabs, 3));
        assertEquals(R.mipmap.tab_bottom_fac_normal, icon(tabs, 0));
        // Page 3 is the Me page, whose settings grid must now exist.
        assertNotNull(main.findViewById(R.id.me_gv_set));

        assertEquals(Arrays.asList("paid"), app().buyIds);
    }

    @Test
    public void anAdTapOnADeviceWithoutTheStockBrowserOpensTheMainScreen() throws Exception {
        shadowOf(app()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.READ_EXTERNAL_STORAGE);
        // checkActivities(true) makes a start throw when the intent resolves to no activity. With
        // the permissions granted, the ad-tap start must not close the screen.
        shadowOf(app()).checkActivities(true);
        MainActivity main = start(MainActivity.class, new Intent(app(), MainActivity.class).putExtra("isclickad", true));
        assertFalse(main.isFinishing());
    }

    @Test
    public void backTwiceWithinTwoSecondsLeavesAndRefusedPermissionsOpenTheSettings() throws Exception {
        MainActivity main = start(MainActivity.class);
        KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
        main.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        // The first press only shows a toast.
        assertEquals("再按一次退出程序", lastToast());
        // After 2.1 s the two-second window has passed, so the next press counts as a first press
        // again and does not leave.
        Thread.sleep(2100);
        main.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        assertFalse(shadowOf(main).isTaskMovedToBack());
        main.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        // The third press comes right after the second, inside the window, and moves the task
        // back.
        assertTrue(shadowOf(main).isTaskMovedToBack());

        ShadowActivity.PermissionsRequest asked = shadowOf(main).getLastRequestedPermission();
        assertEquals(Arrays.asList(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.READ_EXTERNAL_STORAGE), Arrays.asList(asked.requestedPermissions));
        int[] refused = {PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED};
        // All three permissions refused leads to the app's details page in system settings.
        main.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, refused);
        Intent settings = nextStarted();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        assertEquals("package:web.com.smallweb", settings.getDataString());
    }
}
