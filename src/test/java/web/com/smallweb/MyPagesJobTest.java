/*
 * Checks the My pages grid in MainActivity, which lists the user's WebPerson rows together with
 * articles held in the local DbMyNews store. setUp seeds one card page and one article, the
 * article both locally and as a MyNews row with the same objectId. It then starts MainActivity and
 * waits for two cells, so every test begins on that shared grid. The tests show that items open
 * WebContainerActivity or NewsViewActivity depending on their kind, that the "mynews" broadcast
 * reloads the list, and that a confirmed long press removes an item from each store it was in.
 */
package web.com.smallweb;

import android.content.Intent;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.util.concurrent.Callable;

import web.com.smallweb.activity.MainActivity;
import web.com.smallweb.activity.NewsViewActivity;
import web.com.smallweb.activity.WebContainerActivity;
import web.com.smallweb.db.DbMyNews;
import web.com.smallweb.javabean.MyNews;
import web.com.smallweb.javabean.TransWeb;
import web.com.smallweb.javabean.User;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** My pages — the user's server pages and local articles, opening them, deleting them, reloading on "mynews". */
@RunWith(RobolectricTestRunner.class)
public class MyPagesJobTest extends TestKit {

    private User me;
    private MainActivity main;
    /**
     * The grid is assigned in setUp and then read by showsItems, text and longPress.
     */
    private GridView grid;

    @Before
    public void setUp() throws Exception {
        me = signIn("owner", "secret1");
        page("card1", "我的名片", "card");
        MyNews news = new MyNews();
        news.setnId("1700000000000");
        news.setObjectId("news1");
        news.setTitle("开业啦");
        news.setType("已上传");
        news.setEditHtml("<div>开业</div>");
        // The article is stored locally and as a server row under the same objectId news1, which
        // lets the delete test check both places.
        DbMyNews.getInstance(app()).saveNews(news);
        seed("MyNews", "news1", new JSONObject().put("title", "开业啦"));

        main = start(MainActivity.class);
        grid = main.findViewById(R.id.weiweb_gv);
        // Pages and articles arrive asynchronously, so setUp waits for exactly two cells before
        // any test runs.
        showsItems(2);
    }

    private void page(String whatId, String title, String type) throws Exception {
        seed("WebPerson", "page_" + whatId, new JSONObject().put("userId", me.getObjectId()).put("whatId", whatId)
                .put("title", title).put("type", type).put("url", "http://127.0.0.1/" + type + ".html?WhatId=" + whatId));
    }

    private void showsItems(final int count) throws Exception {
        idleUntil("My pages shows " + count + " items", new Callable<Boolean>() {
            public Boolean call() {
                // The adapter is checked for null first so the wait doesn't throw before the grid
                // has one.
                return grid.getAdapter() != null && grid.getAdapter().getCount() == count;
            }
        });
    }

    private String text(int position, int id) {
        // getView with a null convertView builds a fresh cell, so any position can be read whether
        // or not it has been laid out.
        View item = grid.getAdapter().getView(position, null, grid);
        return ((TextView) item.findViewById(id)).getText().toString();
    }

    private void longPress(int position) throws Exception {
        // The long-press listener is called directly with the position also passed as the id. The
        // delete dialog is then confirmed, and settle lets the deletion finish.
        grid.getOnItemLongClickListener().onItemLongClick(grid, grid.getChildAt(position), position, position);
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_dialog_confirm).performClick();
        settle();
    }

    @Test
    public void pagesAndArticlesAreListedOpenedAndReloadedOnTheBroadcast() throws Exception {
        // Pages come before articles: the card page is at position 0 and the article at 1.
        assertEquals("个人名片", text(0, R.id.weiweb_tv_type));
        assertEquals("我的名片", text(0, R.id.weiweb_tv_title));
        assertEquals("文章", text(1, R.id.weiweb_tv_type));
        assertEquals("开业啦", text(1, R.id.weiweb_tv_title));

        grid.performItemClick(grid.getChildAt(0), 0, 0);
        Intent viewer = nextStarted();
        assertEquals(WebContainerActivity.class.getName(), viewer.getComponent().getClassName());
        TransWeb web = (TransWeb) viewer.getSerializableExtra("transWeb");
        assertEquals("http://127.0.0.1/card.html?WhatId=card1", web.getUrl());
        assertEquals("card1", web.getWhatId());
        // A page of the user's own opens with the edit label on the right button.
        assertEquals(main.getString(R.string.edit), web.getRight());

        grid.performItemClick(grid.getChildAt(1), 1, 1);
        Intent article = nextStarted();
        assertEquals(NewsViewActivity.class.getName(), article.getComponent().getClassName());
        assertEquals("<div>开业</div>", ((MyNews) article.getSerializableExtra("news")).getEditHtml());
        // The viewer gets from 0 here, while the editor's preview passes 1.
        assertEquals(0, article.getIntExtra("from", -1));

        // A page seeded after the grid loaded stays hidden until the broadcast reloads the list,
        // and then it appears at position 1, between the card and the article.
        page("shop1", "我的小店", "shop");
        main.sendBroadcast(new Intent("mynews").putExtra("from", "update"));
        showsItems(3);
        assertEquals("微铺微商", text(1, R.id.weiweb_tv_type));
    }

    @Test
    public void aReloadThatFindsNoPagesLeavesNoCells() throws Exception {
        // Both sources are emptied, the server table by deleting its file from store and the local
        // article by deleteOld. The reload must then leave the grid with no cells rather than keep
        // the old ones.
        new File(store(), "WebPerson.json").delete();
        DbMyNews.getInstance(app()).deleteOld("news1");
        main.sendBroadcast(new Intent("mynews"));
        settle();
        assertEquals(0, grid.getCount());
    }

    @Test
    public void aLongPressDeletesAnArticleAndAPage() throws Exception {
        // The article at position 1 goes first, which leaves the card alone at position 0 for the
        // second delete.
        longPress(1);
        showsItems(1);
        assertEquals("删除成功！", lastToast());
        assertFalse(table("MyNews").has("news1"));
        assertTrue(DbMyNews.getInstance(app()).getAllNews().isEmpty());

        longPress(0);
        showsItems(0);
        assertFalse(table("WebPerson").has("page_card1"));
    }
}
