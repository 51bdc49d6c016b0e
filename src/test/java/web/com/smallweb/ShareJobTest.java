/*
 * Drives the share popups of the page viewer and the article view, and the QR code screen's menu,
 * under Robolectric with native graphics. Each test opens a popup through a screen's share
 * control, reads it with sheet(), taps a button by resource name with tapInSheet, and checks the
 * outcome: a ShareAction log line from lastShare, the clipboard, the next started intent, or a
 * saved and scanned image. setUp signs in and stores a nickname first, because the article's
 * shared title ends with it.
 */
package web.com.smallweb;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.util.concurrent.Callable;

import web.com.smallweb.activity.NewsViewActivity;
import web.com.smallweb.activity.QRCreateActivity;
import web.com.smallweb.activity.WebContainerActivity;
import web.com.smallweb.constant.FileConstant;
import web.com.smallweb.javabean.MyNews;
import web.com.smallweb.javabean.TransWeb;
import web.com.smallweb.javabean.User;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The share sheets of the page viewer and the article view, and the QR code screen. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ShareJobTest extends TestKit {

    /**
     * Paired by index with PLATFORMS: the button at index i must log the platform at the same
     * index, so share_weibo at index 2 expects SINA; the loop runs over BUTTONS.length, so
     * PLATFORMS must be at least as long.
     */
    private static final String[] BUTTONS = {"share_qq", "share_space", "share_weibo", "share_wechat", "share_friend"};
    private static final String[] PLATFORMS = {"QQ", "QZONE", "SINA", "WEIXIN", "WEIXIN_CIRCLE"};

    @Before
    public void setUp() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        User me = signIn("sharer", "secret1");
        // The nickname is saved before any screen starts; the article share title expects it after
        // the title, separated by two spaces.
        me.setNick("小王");
        me.update(null);
        settle();
    }

    /**
     * Returns the content of the most recent popup and fails the test if that popup is not
     * showing; with no popup at all, the call on pop throws.
     */
    private static View sheet() {
        PopupWindow pop = shadowOf(app()).getLatestPopupWindow();
        assertTrue(pop.isShowing());
        return pop.getContentView();
    }

    private static void tapInSheet(String id) throws Exception {
        // The button id is looked up by its resource name, so a renamed id fails here at run time
        // rather than at compile time; settle then lets the click's work run before the caller
        // checks the result.
        sheet().findViewById(app().getResources().getIdentifier(id, "id", app().getPackageName())).performClick();
        settle();
    }

    private static String lastShare() {
        // The newest ShareAction log line; with none logged, get(-1) throws, so each check must
        // follow a share that logs.
        return ShadowLog.getLogsForTag("ShareAction").get(ShadowLog.getLogsForTag("ShareAction").size() - 1).msg;
    }

    @Test
    public void thePageViewersSheetSharesThePageToEachPlatformCopiesItAndOpensItsQrCode() throws Exception {
        // The seeded card, not the TransWeb title, supplies the expected share text: its name
        // becomes the title and its introduce field becomes the description.
        seed("Card", "card1", new JSONObject().put("name", "张三").put("introduce", "平面设计师"));
        TransWeb web = new TransWeb();
        web.setTitle("张三的名片");
        web.setUrl("http://127.0.0.1/card.html?WhatId=card1");
        web.setWhatId("card1");
        web.setType("card");
        WebContainerActivity viewer = start(WebContainerActivity.class, new Intent(app(), WebContainerActivity.class).putExtra("transWeb", web));

        for (int i = 0; i < BUTTONS.length; i++) {
            // The popup is reopened for every button, so sheet() reads the one opened for this
            // tap.
            click(viewer, R.id.web_rl_share);
            tapInSheet(BUTTONS[i]);
            assertEquals("platform=" + PLATFORMS[i] + " web title=张三 description=平面设计师 link=" + web.getUrl(), lastShare());
        }

        click(viewer, R.id.web_rl_share);
        tapInSheet("share_copy");
        ClipboardManager clipboard = (ClipboardManager) app().getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals(web.getUrl(), clipboard.getText().toString());

        click(viewer, R.id.web_rl_share);
        tapInSheet("share_more");
        Intent chooser = nextStarted();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The more button wraps a plain text share in a chooser, and the inner intent's EXTRA_TEXT
        // is the page URL.
        assertEquals(web.getUrl(), ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT));

        click(viewer, R.id.web_rl_share);
        tapInSheet("share_qr");
        Intent qr = nextStarted();
        assertEquals(QRCreateActivity.class.getName(), qr.getComponent().getClassName());
        assertEquals(web.getUrl(), qr.getStringExtra("url"));
    }

    @Test
    public void theArticleViewsSheetSharesTheArticleAndOpensItInTheBrowser() throws Exception {
        MyNews news = new MyNews();
        news.setTitle("开业啦");
        news.setType("已上传");
        news.setUrl("http://127.0.0.1/news.html?newsId=n1");
        news.setWebDemoUrl("http://127.0.0.1:1/news.html");
        // Only the text of this HTML is expected as the description: the tags and the image are
        // dropped, leaving the first div's words.
        news.setEditHtml("<div>本店今日开业</div><div><img src=\"http://127.0.0.1/a.jpg\"></div>");
        Intent intent = new Intent(app(), NewsViewActivity.class).putExtra("news", news).putExtra("from", 0);
        NewsViewActivity view = start(NewsViewActivity.class, intent);

        click(view, R.id.newsview_share);
        tapInSheet("share_weibo");
        assertEquals("platform=SINA web title=开业啦  小王 description=本店今日开业 link=" + news.getUrl(), lastShare());

        click(view, R.id.newsview_share);
        // In the article view the more button carries the browser label and, instead of a chooser,
        // starts ACTION_VIEW on the article URL, not on webDemoUrl.
        assertEquals(view.getString(R.string.browser), ((TextView) sheet().findViewById(R.id.share_tv_more)).getText().toString());
        tapInSheet("share_more");
        Intent browser = nextStarted();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals(news.getUrl(), browser.getDataString());
    }

    @Test
    public void theQrScreenShowsTheLinkSharesItsImageAndSavesItToThePhone() throws Exception {
        // The image folder is emptied so that the saved QR file is the only one listFiles finds.
        NewsJobTest.emptyFolder(FileConstant.IMAGE_FILE_PATH);
        String link = "http://127.0.0.1/shop.html?WhatId=s1";
        final QRCreateActivity qr = start(QRCreateActivity.class, new Intent(app(), QRCreateActivity.class).putExtra("url", link));
        // The menu is used only after the progress view turns INVISIBLE, so sharing and saving act
        // on a finished code.
        idleUntil("the QR code", new Callable<Boolean>() {
            public Boolean call() {
                return qr.findViewById(R.id.qrcreate_pw).getVisibility() == View.INVISIBLE;
            }
        });

        // The title's right icon opens a list popup; its first row shares the QR image to WEIXIN,
        // which logs no link.
        click(qr, R.id.title_iv_right);
        ((ViewGroup) sheet().findViewById(R.id.pop_list_container)).getChildAt(0).performClick();
        settle();
        assertEquals("platform=WEIXIN image", lastShare());

        click(qr, R.id.title_iv_right);
        ((ViewGroup) sheet().findViewById(R.id.pop_list_container)).getChildAt(2).performClick();
        File[] saved = new File(FileConstant.IMAGE_FILE_PATH).listFiles();
        assertEquals(1, saved.length);
        assertTrue(saved[0].getName().matches("qr\\d+\\.jpg"));
        Bitmap code = BitmapFactory.decodeFile(saved[0].getPath());
        int[] pixels = new int[code.getWidth() * code.getHeight()];
        code.getPixels(pixels, 0, code.getWidth(), 0, 0, code.getWidth(), code.getHeight());
        RGBLuminanceSource source = new RGBLuminanceSource(code.getWidth(), code.getHeight(), pixels);
        // Decoding the saved JPEG with ZXing must return the link exactly, which proves the image
        // encodes the URL.
        assertEquals(link, new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(source))).getText());
        // The newest broadcast asks the media scanner to index the saved file by its absolute
        // path.
        Intent scan = shadowOf(app()).getBroadcastIntents().get(shadowOf(app()).getBroadcastIntents().size() - 1);
        assertEquals(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, scan.getAction());
        assertEquals(saved[0].getAbsolutePath(), scan.getData().getPath());
        String message = ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tv_dialog_msg)).getText().toString();
        // The success dialog shows the tip text followed directly by the saved file's absolute
        // path.
        assertEquals(qr.getString(R.string.tip_save_success) + saved[0].getAbsolutePath(), message);
    }
}
