/*
 * Tests WebContainerActivity in two roles. Opened on a template from the gallery, its right button
 * creates a page. Opened on the user's own page, that button edits the page, and the viewer also
 * offers sharing and a purchase that removes ads. template fetches a WebDemo through BmobQuery and
 * openTemplate copies it into the TransWeb extra, while page digs the WebView out of the web_pwv
 * container so its shadow records loads, history moves and reloads. Creating while signed out
 * leads to LoginActivity, so each test signs in before it depends on creating.
 */
package web.com.smallweb;

import android.app.*;
import android.content.Intent;
import android.view.*;
import android.webkit.WebView;
import android.widget.*;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.*;

import java.util.concurrent.Callable;

import cn.bmob.v3.BmobQuery;
import cn.bmob.v3.exception.BmobException;
import cn.bmob.v3.listener.QueryListener;

import web.com.smallweb.activity.*;
import web.com.smallweb.javabean.*;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** The page viewer WebContainerActivity. */
@RunWith(RobolectricTestRunner.class)
public class PageViewerJobTest extends TestKit {

    private static WebDemo template(String id) throws Exception {
        // A one-element array lets the anonymous listener pass the result out, and idleUntil waits
        // until done has stored a template.
        final WebDemo[] found = new WebDemo[1];
        new BmobQuery<WebDemo>().getObject(id, new QueryListener<WebDemo>() {
            @Override
            public void done(WebDemo demo, BmobException e) {
                found[0] = demo;
            }
        });
        idleUntil("template " + id, new Callable<Boolean>() {
            public Boolean call() {
                return found[0] != null;
            }
        });
        return found[0];
    }

    /** The viewer on a template, as the gallery (NormalAdapter) opens it. */
    private static WebContainerActivity openTemplate(String id) throws Exception {
        WebDemo demo = template(id);
        TransWeb web = new TransWeb();
        web.setUrl(demo.getUrl());
        web.setTitle(demo.getTitle());
        web.setObjectId(demo.getObjectId());
        web.setType(demo.getType());
        // The right button gets the create label, which marks the viewer as opened on a template.
        web.setRight("创建");
        web.setWebDemo(demo);
        return start(WebContainerActivity.class, new Intent(app(), WebContainerActivity.class).putExtra("transWeb", web));
    }

    private static ShadowWebView page(Activity viewer) {
        View view = viewer.findViewById(R.id.web_pwv);
        while (!(view instanceof WebView)) view = ((ViewGroup) view).getChildAt(0);
        return shadowOf((WebView) view);
    }

    @Test
    public void templateViewerBrowsesAndCreatesByType() throws Exception {
        TemplateJobTest.demo("k1", "card", "名片一号", "0");
        click(openTemplate("k1"), R.id.title_tv_right);
        // While nobody is signed in, create leads to LoginActivity.
        assertEquals(LoginActivity.class.getName(), nextStarted().getComponent().getClassName());

        signIn("13800000000", "pass1234");
        WebContainerActivity viewer = openTemplate("k1");
        ShadowWebView web = page(viewer);
        assertEquals("http://127.0.0.1:1/k1.html", web.getLastLoadedUrl());
        // The ad-removal area web_rl_change is invisible on a template.
        assertEquals(View.INVISIBLE, viewer.findViewById(R.id.web_rl_change).getVisibility());
        // Two history entries are pushed so back and forward both have somewhere to go, and each
        // control must then be invoked exactly once, which gives "1 1 1".
        web.pushEntryToHistory("http://127.0.0.1:1/k1.html");
        web.pushEntryToHistory("http://127.0.0.1:1/next.html");
        click(viewer, R.id.web_rl_back);
        click(viewer, R.id.web_rl_forward);
        click(viewer, R.id.web_rl_refresh);
        assertEquals("1 1 1", web.getGoBackInvocations() + " " + web.getGoForwardInvocations() + " " + web.getReloadInvocations());
        // With no back history left, back finishes the viewer.
        web.setCanGoBack(false);
        click(viewer, R.id.web_rl_back);
        assertTrue(viewer.isFinishing());

        // The array holds pairs of a template type and the activity it opens. i steps by 2, so
        // screens[i] is the type and screens[i+1] is the class name under
        // web.com.smallweb.activity. For example, i = 8 gives company and
        // company.WeiCompanyActivity. Every create intent must carry from 0, the template id as
        // webId and its url as webUrl.
        String[] screens = {"card", "CardCreateActivity", "shop", "ShopCreateActivity", "news", "NewsCreateActivity",
                "rest", "MenuCreateActivity", "company", "company.WeiCompanyActivity"};
        for (int i = 0; i < screens.length; i += 2) {
            TemplateJobTest.demo("t" + i, screens[i], "模板", "0");
            click(openTemplate("t" + i), R.id.title_tv_right);
            Intent create = nextStarted();
            assertEquals("web.com.smallweb.activity." + screens[i + 1] + " 0 t" + i + " http://127.0.0.1:1/t" + i + ".html",
                    create.getComponent().getClassName() + " " + create.getIntExtra("from", -1) + " "
                    + create.getStringExtra("webId") + " " + create.getStringExtra("webUrl"));
        }
    }

    @Test
    public void paidTemplateAsksBeforeCreating() throws Exception {
        signIn("13800000000", "pass1234");
        // A price of "3元" instead of "0" makes the template paid, so the first tap starts nothing
        // and shows a dialog naming the price.
        TemplateJobTest.demo("s1", "shop", "微店一号", "3元");
        WebContainerActivity viewer = openTemplate("s1");
        click(viewer, R.id.title_tv_right);
        assertEquals(null, nextStarted());
        Dialog dialog = ShadowDialog.getLatestDialog();
        String message = ((TextView) dialog.findViewById(R.id.tv_dialog_msg)).getText().toString();
        assertTrue(message, message.startsWith("您所选的模板为收费模板") && message.contains("3元"));
        // Confirming starts ShopCreateActivity with webId s1, and once the main looper settles the
        // viewer is finishing.
        dialog.findViewById(R.id.tv_dialog_confirm).performClick();
        Intent create = nextStarted();
        assertEquals(ShopCreateActivity.class.getName() + " s1", create.getComponent().getClassName() + " " + create.getStringExtra("webId"));
        settle();
        assertTrue(viewer.isFinishing());
    }

    @Test
    public void myPageEditsSharesAndOffersToRemoveAds() throws Exception {
        signIn("13800000000", "pass1234");
        seed("Card", "card1", new JSONObject().put("name", "张三").put("introduce", "做网页的"));
        WebPerson person = new WebPerson();
        person.setObjectId("p1");
        TransWeb web = new TransWeb();
        web.setRight("编辑");
        web.setUrl("http://127.0.0.1:1/k1.html?WhatId=card1");
        web.setWhatId("card1");
        web.setType("card");
        web.setWebPerson(person);
        Intent open = new Intent(app(), WebContainerActivity.class).putExtra("transWeb", web);
        WebContainerActivity viewer = start(WebContainerActivity.class, open);

        // web_tv_change is visible at first and hidden after five seconds of main-looper time.
        assertTrue(viewer.findViewById(R.id.web_tv_change).isShown());
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(5));
        assertEquals(View.INVISIBLE, viewer.findViewById(R.id.web_tv_change).getVisibility());
        // Tapping the change area opens PayActivity with the TransWeb as "info", which carries the
        // page's WebPerson p1.
        click(viewer, R.id.web_rl_change);
        Intent pay = nextStarted();
        assertEquals(PayActivity.class.getName(), pay.getComponent().getClassName());
        assertEquals("p1", ((TransWeb) pay.getSerializableExtra("info")).getWebPerson().getObjectId());

        click(viewer, R.id.title_tv_right);
        Intent edit = nextStarted();
        assertEquals(CardCreateActivity.class.getName(), edit.getComponent().getClassName());
        // Edit opens CardCreateActivity with from 1, the page's whatId and its WebPerson.
        assertEquals("1 card1 p1", edit.getIntExtra("from", -1) + " " + edit.getStringExtra("whatId") + " "
                + ((WebPerson) edit.getSerializableExtra("webPerson")).getObjectId());
        // A RESULT_OK from the editor makes the viewer reload the page exactly once.
        shadowOf(viewer).receiveResult(edit, Activity.RESULT_OK, null);
        assertEquals(1, page(viewer).getReloadInvocations());

        // The log is cleared so that only this share's ShareAction entry can be read.
        ShadowLog.clear();
        click(viewer, R.id.web_rl_share);
        PopupWindow sheet = shadowOf(app()).getLatestPopupWindow();
        assertNotNull(sheet);
        settle();
        sheet.getContentView().findViewById(R.id.share_wechat).performClick();
        idleUntil("the share", new Callable<Boolean>() {
            public Boolean call() {
                return !ShadowLog.getLogsForTag("ShareAction").isEmpty();
            }
        });
        // The logged share has the WEIXIN platform, the card's name and introduce, and the page
        // url as its link, and afterwards the sheet must no longer be showing.
        assertEquals("platform=WEIXIN web title=张三 description=做网页的 link=http://127.0.0.1:1/k1.html?WhatId=card1",
                ShadowLog.getLogsForTag("ShareAction").get(0).msg);
        assertTrue(!sheet.isShowing());

        // Once p1 is in app().buyIds, a freshly started viewer hides both ad controls.
        app().buyIds.add("p1");
        viewer = start(WebContainerActivity.class, open);
        assertEquals(View.INVISIBLE, viewer.findViewById(R.id.web_rl_change).getVisibility());
        assertEquals(View.INVISIBLE, viewer.findViewById(R.id.web_tv_change).getVisibility());
    }
}
