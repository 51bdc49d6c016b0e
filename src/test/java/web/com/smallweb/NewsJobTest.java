/*
 * Exercises the article flow through NewsCreateActivity's rich editor, the NewsViewActivity
 * preview built from a template page, the upload into the MyNews table and the local DbMyNews
 * record. The template is served by a local HttpServer that setUp starts before each test and
 * tearDown stops. openEditor and typed drive the editor by calling its WebViewClient directly:
 * onPageFinished marks the editor page as loaded, and a re-callback URL reports the HTML the user
 * typed. The tests cover a preview followed by an upload, a draft saved with back that survives a
 * restart, a refused upload, and a form sent without a title.
 */
package web.com.smallweb;

import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.concurrent.Callable;

import jp.wasabeef.richeditor.RichEditor;
import web.com.smallweb.activity.MainActivity;
import web.com.smallweb.activity.NewsCreateActivity;
import web.com.smallweb.activity.NewsViewActivity;
import web.com.smallweb.constant.FileConstant;
import web.com.smallweb.db.DbMyNews;
import web.com.smallweb.javabean.MyNews;
import web.com.smallweb.javabean.User;
import web.com.smallweb.javabean.WeiWeb;
import web.com.smallweb.view.NewsWebView;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** An article — the rich editor with a cropped picture, the preview in the template, the upload, the local save. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class NewsJobTest extends TestKit {

    private HttpServer server;
    private User me;

    @Before
    public void setUp() throws Exception {
        // External storage is reported as mounted because the tests crop pictures and write the
        // template page to FileConstant folders.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        server = server();
        answer(server, "/news/demo.html", 200, "<html><body>template</body></html>");
        me = signIn("writer", "secret1");
    }

    @After
    public void tearDown() throws Exception {
        // stop(0) shuts the server down at once, without waiting for open exchanges.
        server.stop(0);
    }

    /** The files an earlier test of this run left in a folder of FileConstant (its paths outlive a test). */
    static void emptyFolder(String path) {
        // listFiles returns null when the folder doesn't exist, and only the plain files directly
        // inside a folder are removed.
        File[] files = new File(path).listFiles();
        if (files != null) for (File file : files) file.delete();
    }

    private NewsCreateActivity openEditor() {
        NewsCreateActivity editor = start(NewsCreateActivity.class, new Intent(app(), NewsCreateActivity.class)
                .putExtra("webId", "demoNews").putExtra("webUrl", url(server, "/news/demo.html")).putExtra("from", 0));
        RichEditor rich = editor.findViewById(R.id.editor);
        // onPageFinished on the editor's asset page marks the editor as ready before anything is
        // inserted or typed.
        shadowOf(rich).getWebViewClient().onPageFinished(rich, "file:///android_asset/editor.html");
        return editor;
    }

    /** What the editor page's script reports after the user typed (Robolectric runs no JavaScript). */
    private static void typed(NewsCreateActivity editor, String html) throws Exception {
        RichEditor rich = editor.findViewById(R.id.editor);
        // URLEncoder writes spaces as +, so these are turned into %20, which decodes back to a
        // space.
        shadowOf(rich).getWebViewClient().shouldOverrideUrlLoading(rich, "re-callback://" + URLEncoder.encode(html, "UTF-8").replace("+", "%20"));
    }

    private static android.webkit.WebView inner(NewsWebView web) {
        // NewsWebView hands out its inner view through getView, and shadowOf needs it as an
        // android.webkit.WebView.
        return (android.webkit.WebView) web.getView();
    }

    @Test
    public void anArticleWithACroppedPictureIsPreviewedInItsTemplateAndUploaded() throws Exception {
        emptyFolder(FileConstant.WEB_FILE_PATH);
        emptyFolder(FileConstant.WEB_HTML_PATH);
        NewsCreateActivity editor = openEditor();
        click(editor, R.id.action_insert_crop_image);
        pick(editor, picture("spring.jpg", 400, 300));
        crop(editor);
        File[] cropped = new File(FileConstant.WEB_FILE_PATH).listFiles();
        assertEquals(1, cropped.length);

        typed(editor, "<div>春天来了</div><img src=\"file://" + cropped[0].getAbsolutePath() + "\" alt=\"\">");
        ((EditText) editor.findViewById(R.id.newscreate_et_title)).setText("春天");
        click(editor, R.id.title_tv_right);
        Intent preview = nextStarted();
        assertEquals(NewsViewActivity.class.getName(), preview.getComponent().getClassName());
        assertEquals(1, preview.getIntExtra("from", 0));

        final NewsViewActivity view = start(NewsViewActivity.class, preview);
        final NewsWebView web = view.findViewById(R.id.newsview_web);
        final String page = "file://" + FileConstant.WEB_HTML_PATH + "news.html";
        // The preview is ready once it has loaded news.html from WEB_HTML_PATH, the local copy of
        // the downloaded template.
        idleUntil("the template page", new Callable<Boolean>() {
            public Boolean call() {
                return page.equals(shadowOf(inner(web)).getLastLoadedUrl());
            }
        });
        assertEquals("<html><body>template</body></html>",
                new String(Files.readAllBytes(new File(FileConstant.WEB_HTML_PATH, "news.html").toPath()), StandardCharsets.UTF_8));
        // onPageFinished is fired by hand, and the viewer answers by loading
        // javascript:loadYouziKu().
        shadowOf(inner(web)).getWebViewClient().onPageFinished(inner(web), page);
        assertEquals("javascript:loadYouziKu()", shadowOf(inner(web)).getLastLoadedUrl());

        click(view, R.id.title_tv_right);
        idleUntil("the upload", new Callable<Boolean>() {
            public Boolean call() {
                return view.getString(R.string.tip_upload_success).equals(lastToast());
            }
        });
        JSONObject rows = table("MyNews");
        assertEquals(1, rows.length());
        JSONObject row = rows.getJSONObject(rows.keys().next());
        assertEquals("春天", row.getString("title"));
        assertEquals(me.getObjectId(), row.getString("userId"));
        // The stored url is the template url plus "?newsId=" and the new row's objectId.
        assertEquals(url(server, "/news/demo.html") + "?newsId=" + row.getString("objectId"), row.getString("url"));
        String html = row.getString("editHtml");
        assertFalse(html.contains("file://"));
        // The src value starts 5 characters after the index of src=" and ends at the quote before
        // alt.
        String uploaded = html.substring(html.indexOf("src=\"") + 5, html.indexOf("\" alt"));
        assertTrue(uploaded.startsWith("http://127.0.0.1:"));
        // The uploaded file is found under store()/files by the last part of its url, and it must
        // be the same length as the cropped file.
        assertEquals(cropped[0].length(), new File(store(), "files/" + uploaded.substring(uploaded.lastIndexOf('/') + 1)).length());
        MyNews saved = DbMyNews.getInstance(view).getAllNews().get(0);
        assertEquals(view.getString(R.string.uploaded), saved.getType());
        assertEquals(html, saved.getEditHtml());
        // After a successful upload the right button reads share instead.
        assertEquals(view.getString(R.string.share), ((TextView) view.findViewById(R.id.title_tv_right)).getText().toString());
    }

    @Test
    public void anArticleLeftWithBackIsInMyPagesAfterTheAppRestarts() throws Exception {
        NewsCreateActivity editor = openEditor();
        typed(editor, "<div>夏天</div>");
        ((EditText) editor.findViewById(R.id.newscreate_et_title)).setText("夏天的故事");
        // Leaving with back while there is a title and content saves a draft, finishes the editor
        // and shows tip_news_create_success.
        editor.onBackPressed();
        assertTrue(editor.isFinishing());
        assertEquals(editor.getString(R.string.tip_news_create_success), lastToast());

        // The app is restarted in a new process, so the draft can only reach My pages through the
        // local store.
        newProcess();
        final MainActivity main = start(MainActivity.class);
        final GridView grid = main.findViewById(R.id.weiweb_gv);
        idleUntil("My pages lists the article", new Callable<Boolean>() {
            public Boolean call() {
                return grid.getAdapter().getCount() == 1;
            }
        });
        View item = grid.getAdapter().getView(0, null, grid);
        assertEquals("文章", ((TextView) item.findViewById(R.id.weiweb_tv_type)).getText().toString());
        assertEquals("夏天的故事", ((TextView) item.findViewById(R.id.weiweb_tv_title)).getText().toString());
        MyNews news = ((WeiWeb) grid.getAdapter().getItem(0)).getMyNews();
        assertEquals("<div>夏天</div>", news.getEditHtml());
        assertEquals(main.getString(R.string.creating), news.getType());

        // The draft is reopened through the news extra, retitled and left with back, and its
        // webDemoId must still be demoNews from the first editor.
        NewsCreateActivity again = start(NewsCreateActivity.class, new Intent(app(), NewsCreateActivity.class).putExtra("news", news));
        type(again, R.id.newscreate_et_title, "夏天的故事二");
        again.onBackPressed();
        assertEquals("demoNews", DbMyNews.getInstance(again).getAllNews().get(0).getWebDemoId());

        MyNews uploaded = new MyNews();
        uploaded.setnId("1");
        uploaded.setType(main.getString(R.string.uploaded));
        uploaded.setTitle("秋天");
        uploaded.setEditHtml("<div>秋天</div>");
        // An article already marked uploaded is opened and left with back, and the local store
        // must still hold exactly one record afterwards.
        start(NewsCreateActivity.class, new Intent(app(), NewsCreateActivity.class).putExtra("news", uploaded)).onBackPressed();
        assertEquals(1, DbMyNews.getInstance(again).getAllNews().size());
    }

    @Test
    public void anUploadTheServerRefusesKeepsTheUploadButton() throws Exception {
        MyNews news = new MyNews();
        news.setnId("2");
        news.setType(app().getString(R.string.creating));
        news.setTitle("冬天");
        news.setEditHtml("<div>冬天</div>");
        news.setWebDemoUrl(url(server, "/news/demo.html"));
        // breakTable makes the MyNews write fail, and from 1 opens the viewer with the upload
        // button.
        breakTable("MyNews");
        NewsViewActivity view = start(NewsViewActivity.class, new Intent(app(), NewsViewActivity.class).putExtra("news", news).putExtra("from", 1));
        click(view, R.id.title_tv_right);
        settle();
        assertEquals(view.getString(R.string.upload_fail), dialogText());
        // After the failure dialog the button still reads upload, so the user can try again.
        assertEquals(view.getString(R.string.upload), text(view, R.id.title_tv_right));
    }

    @Test
    public void theFormAsksForATitle() throws Exception {
        NewsCreateActivity editor = openEditor();
        typed(editor, "<div>没有标题</div>");
        click(editor, R.id.title_tv_right);
        // Without a title no preview starts, and a dialog with tip_no_title is shown instead.
        assertNull(nextStarted());
        assertEquals(editor.getString(R.string.tip_no_title), dialogText());

        // Pressing back with unsaved content asks tip_give_up and keeps the editor open. Only
        // confirming that dialog finishes it, and nothing is saved locally.
        editor.onBackPressed();
        assertFalse(editor.isFinishing());
        assertEquals(editor.getString(R.string.tip_give_up), dialogText());
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_dialog_confirm).performClick();
        assertTrue(editor.isFinishing());
        assertTrue(DbMyNews.getInstance(editor).getAllNews().isEmpty());
    }

    private static String dialogText() {
        // Reads the message text of the newest dialog.
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tv_dialog_msg)).getText().toString();
    }
}
