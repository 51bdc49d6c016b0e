/*
 * Robolectric tests of the template gallery and the template list. Each test seeds WebDemo rows
 * into the JSON table files, starts a screen, and waits with idleUntil until the background load
 * reaches the views. It then reads the list and grid adapters directly and clicks cells to check
 * the TransWeb handed to the viewer. find locates the pages, groups turns a page into one string
 * per group, and pullToRefresh starts a reload. The inherited @Before resets static singletons
 * before each test.
 */
package web.com.smallweb;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.*;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;
import java.util.*;
import java.util.concurrent.Callable;

import web.com.smallweb.activity.*;
import web.com.smallweb.fragment.*;
import web.com.smallweb.javabean.TransWeb;
import web.com.smallweb.utils.SharePreUtils;

import static org.junit.Assert.*;

/** The template gallery on the 创作 tab (HomeFrgment, FactorylFragment, PersonFragment); the template list. */
@RunWith(RobolectricTestRunner.class)
public class TemplateJobTest extends TestKit {

    /**
     * The url is built from the id so later assertions can predict it. seed adds objectId and
     * replaces any earlier row with the same id in the table file.
     */
    static void demo(String id, String type, String title, String price) throws Exception {
        seed("WebDemo", id, new JSONObject().put("type", type).put("title", title).put("price", price)
                .put("url", "http://127.0.0.1:1/" + id + ".html").put("pic", "").put("special", false));
    }

    /**
     * Looks only two levels deep, top-level fragments and then each one's children, and returns
     * the first match in manager order.
     */
    private static Fragment find(MainActivity main, Class<?> type) {
        for (Fragment fragment : main.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(fragment)) return fragment;
            for (Fragment child : fragment.getChildFragmentManager().getFragments()) if (type.isInstance(child)) return child;
        }
        // Throwing rather than returning null makes a missing page fail at the lookup instead of
        // at a later null dereference.
        throw new AssertionError("no " + type.getSimpleName());
    }

    /** Each group of the page's list: its label, then title/price of each template in its grid. */
    private static List<String> groups(Fragment page) {
        // Reads rows through the adapter instead of the laid-out children, so off-screen groups
        // are included and no layout pass is needed.
        ListView list = (ListView) page.getView().findViewById(R.id.normal_elv_web);
        List<String> groups = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Passing null as convertView builds a fresh row each time. For example, the company
            // group yields its label followed by " 官网一号/0".
            View row = list.getAdapter().getView(i, null, list);
            StringBuilder group = new StringBuilder(((TextView) row.findViewById(R.id.normal_tv_class)).getText());
            GridView grid = (GridView) row.findViewById(R.id.normal_gridview);
            for (int j = 0; j < grid.getAdapter().getCount(); j++) {
                View cell = grid.getAdapter().getView(j, null, grid);
                group.append(" ").append(((TextView) cell.findViewById(R.id.home_tv_title)).getText())
                        .append("/").append(((TextView) cell.findViewById(R.id.home_tv_price)).getText());
            }
            groups.add(group.toString());
        }
        return groups;
    }

    /** A pull calls the layout's listener when its spinner animation ends, which Robolectric never draws: call it. */
    private static void pullToRefresh(Fragment page) throws Exception {
        SwipeRefreshLayout srl = (SwipeRefreshLayout) page.getView().findViewById(R.id.srl_refresh);
        // mListener is a private field of the support library's SwipeRefreshLayout; if it is
        // renamed, this throws NoSuchFieldException.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        // Turning the spinner on first lets the test later assert that the page's reload turned it
        // off again.
        srl.setRefreshing(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(srl)).onRefresh();
    }

    @Test
    public void galleryListsTemplatesByTypeReloadsOnPullAndOpensOneInTheViewer() throws Exception {
        demo("c1", "company", "官网一号", "0");
        demo("s1", "shop", "微店一号", "3元");
        demo("r1", "rest", "菜单一号", "0");
        demo("k1", "card", "名片一号", "0");
        demo("n1", "news", "文章一号", "0");
        demo("x1", "other", "别的", "0");
        String userId = signIn("13800000000", "pass1234").getObjectId();
        final MainActivity main = start(MainActivity.class);
        final Fragment business = find(main, FactorylFragment.class);
        final Fragment personal = find(main, PersonFragment.class);
        // Both pages load asynchronously; the wait checks the first group of each before the exact
        // lists are compared.
        idleUntil("the templates", new Callable<Boolean>() {
            public Boolean call() {
                return groups(personal).get(0).contains("名片一号") && groups(business).get(0).contains("官网一号");
            }
        });
        // The business page shows company, shop and rest in that order, and the personal page
        // shows card then news. Every label except the first comes from a string resource.
        assertEquals("[微企官网(有官网，你才是个大老板) 官网一号/0, " + main.getString(R.string.tip_shop) + " 微店一号/3元, "
                + main.getString(R.string.tip_rest) + " 菜单一号/0]", groups(business).toString());
        assertEquals("[" + main.getString(R.string.tip_card) + " 名片一号/0, " + main.getString(R.string.tip_news) + " 文章一号/0]",
                groups(personal).toString());
        assertEquals(6, app().webDemos.size());

        View home = find(main, HomeFrgment.class).getView();
        // The card tab moves the home pager to page 1.
        home.findViewById(R.id.home_tv_card).performClick();
        assertEquals(1, ((ViewPager) home.findViewById(R.id.home_vp)).getCurrentItem());

        // This template and the user's WebPerson row, which points at k1, are added after the
        // first load, so only a reload can show them.
        demo("k2", "card", "名片二号", "5元");
        seed("WebPerson", "p1", new JSONObject().put("userId", userId).put("webDemoId", "k1").put("type", "card").put("title", "我的名片"));
        pullToRefresh(personal);
        idleUntil("the new template and the user's page ids", new Callable<Boolean>() {
            public Boolean call() {
                // The reload also stores the ids of the templates behind the user's pages, here
                // just ["k1"], through SharePreUtils.
                return groups(personal).get(0).contains("名片二号/5元") && Arrays.asList("k1").equals(SharePreUtils.instance(app()).getWebIds());
            }
        });
        // The spinner was forced on before the pull, so this proves the page switched it off when
        // its query ended.
        assertFalse(((SwipeRefreshLayout) personal.getView().findViewById(R.id.srl_refresh)).isRefreshing());

        ListView list = (ListView) personal.getView().findViewById(R.id.normal_elv_web);
        GridView cards = (GridView) list.getAdapter().getView(0, null, list).findViewById(R.id.normal_gridview);
        // Position 1 of the card grid is k2, the second card seeded.
        cards.performItemClick(null, 1, 1);
        Intent viewer = nextStarted();
        assertEquals(WebContainerActivity.class.getName(), viewer.getComponent().getClassName());
        TransWeb web = (TransWeb) viewer.getSerializableExtra("transWeb");
        // Joining the fields into one string makes a failure show every value at once. The viewer
        // receives right "创建" and the template's price.
        assertEquals("k2 card 名片二号 http://127.0.0.1:1/k2.html 创建 5元", web.getObjectId() + " " + web.getType() + " " + web.getTitle()
                + " " + web.getUrl() + " " + web.getRight() + " " + web.getWebDemo().getPrice());
    }

    @Test
    public void theGalleryShowsItsPagesWhenItsViewIsRebuiltAndLeavingDuringAReloadIsSafe() throws Exception {
        // setup() drives the activity through create, start and resume, so its fragments exist at
        // once.
        ActivityController<MainActivity> screen = Robolectric.buildActivity(MainActivity.class).setup();
        Fragment home = find(screen.get(), HomeFrgment.class);
        // Detaching and attaching destroys and rebuilds HomeFrgment's view. assertSame then checks
        // that the business page's view hangs directly in the new pager.
        screen.get().getSupportFragmentManager().beginTransaction().detach(home).commitNow();
        screen.get().getSupportFragmentManager().beginTransaction().attach(home).commitNow();
        assertSame(home.getView().findViewById(R.id.home_vp), find(screen.get(), FactorylFragment.class).getView().getParent());
        // the user leaves while a pull's query is still on its way
        pullToRefresh(find(screen.get(), PersonFragment.class));
        // The activity is destroyed while the pull's query is still pending. settle lets the late
        // result arrive, and the test passes only if nothing throws.
        screen.pause().stop().destroy();
        settle();
    }

    @Test
    public void templateListShowsTheOtherTemplatesOfTheTypeAndOpensThemForTheSamePage() throws Exception {
        demo("k1", "card", "名片一号", "0");
        demo("k2", "card", "名片二号", "0");
        demo("k3", "card", "名片三号", "5元");
        demo("s1", "shop", "微店一号", "0");
        // The list is opened for type card, the page card1 and its current template k1.
        WebDemoActivity list = start(WebDemoActivity.class, new Intent(app(), WebDemoActivity.class)
                .putExtra("type", "card").putExtra("whatId", "card1").putExtra("webId", "k1"));
        final GridView grid = (GridView) list.findViewById(R.id.webdemo_gv);
        idleUntil("the templates", new Callable<Boolean>() {
            public Boolean call() {
                return grid.getAdapter().getCount() > 0;
            }
        });
        // Three card rows minus the current k1 leaves 2; the shop row is filtered out by type.
        assertEquals(2, grid.getAdapter().getCount());
        String shown = "";
        for (int i = 0; i < 2; i++) {
            grid.performItemClick(null, i, i);
            TransWeb web = (TransWeb) nextStarted().getSerializableExtra("transWeb");
            shown += web.getObjectId() + " " + web.getUrl() + " " + web.getRight() + "; ";
        }
        // Both URLs get "?WhatId=card1" appended. The button text depends on price: "0" gives 更换
        // and "5元" gives 购买.
        assertEquals("k2 http://127.0.0.1:1/k2.html?WhatId=card1 更换; k3 http://127.0.0.1:1/k3.html?WhatId=card1 购买; ", shown);
    }
}
