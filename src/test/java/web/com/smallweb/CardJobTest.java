/*
 * Runs the business-card job end to end with native bitmap decoding: crop and upload a head
 * picture, save the card, then reopen it for editing. The test checks the stored Card and
 * WebPerson rows, the uploaded head image, the screen and broadcast that follow the save, the My
 * pages grid, and the edit round trip.
 */
package web.com.smallweb;

import android.app.Activity;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.widget.*;

import org.json.JSONObject;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.util.concurrent.Callable;

import web.com.smallweb.activity.*;
import web.com.smallweb.constant.FileConstant;
import web.com.smallweb.javabean.*;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
import static web.com.smallweb.ShopJobTest.*;

/** The business card, created with a cropped head picture and opened again in edit mode. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CardJobTest extends TestKit {

    @Before
    public void setUp() {
        // External storage is reported as mounted for the card's files.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
    }

    /** The copy in the Bmob stand-in's file store that an upload URL names. */
    static File uploaded(String url) {
        // Only the last path segment of the URL is used; a URL ending in /abc.jpg maps to
        // files/abc.jpg under store().
        return new File(new File(store(), "files"), url.substring(url.lastIndexOf('/') + 1));
    }

    /**
     * FIELDS, KEYS and the space-split VALUES line up by index, eight entries each, so no value
     * may contain a space.
     */
    private static final int[] FIELDS = {R.id.card_create_et_name, R.id.card_create_et_company, R.id.card_create_et_work,
            R.id.card_create_et_phone, R.id.card_create_et_wechat, R.id.card_create_et_qq, R.id.card_create_et_address,
            R.id.card_create_et_intro};
    private static final String[] KEYS = {"name", "company", "work", "phone", "weChat", "QQ", "address", "introduce"};
    private static final String VALUES = "张三 小微公司 设计师 13912345678 zs_wx 12345 北京 做网页的";

    @Test
    public void cardCreatedWithCroppedHeadShowsInMyPagesAndOpensAgainForEditing() throws Exception {
        User me = signIn("13800000000", "pass1234");
        MainActivity main = start(MainActivity.class);
        final GridView myPages = (GridView) main.findViewById(R.id.weiweb_gv);
        settle();

        // from 0 opens create mode for the page template k1; its webUrl later prefixes the saved
        // page url.
        final CardCreateActivity card = start(CardCreateActivity.class, new Intent(app(), CardCreateActivity.class)
                .putExtra("from", 0).putExtra("webId", "k1").putExtra("webUrl", "http://127.0.0.1:1/k1.html"));
        click(card, R.id.card_create_iv_head);
        pick(card, picture("head.jpg", 800, 600));
        // A failed crop must leave no progress showing; the second pick then crops and uploads.
        cropFails(card);
        assertFalse(progressShowing());
        click(card, R.id.card_create_iv_head);
        pick(card, picture("head.jpg", 800, 600));
        crop(card);
        waitToast(card.getString(R.string.tip_upload_success));
        for (int i = 0; i < FIELDS.length; i++) type(card, FIELDS[i], VALUES.split(" ")[i]);
        click(card, R.id.title_tv_right);
        waitFinish(card);

        JSONObject row = only("Card");
        String cardId = row.getString("objectId"), stored = "";
        for (String key : KEYS) stored += " " + row.getString(key);
        // Joining the stored keys in order must rebuild VALUES, followed by the owner's id.
        assertEquals(" " + VALUES + " " + me.getObjectId(), stored + " " + row.getString("userId"));
        File head = uploaded(row.getString("head"));
        assertTrue(same(new File(FileConstant.AVATAR_FILE_PATH + "avatarcard.jpg"), head));
        BitmapFactory.Options size = new BitmapFactory.Options();
        size.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(head.getPath(), size);
        // The uploaded head is 200 x 200 even though the picked image was 800 x 600.
        assertEquals("200x200", size.outWidth + "x" + size.outHeight);

        JSONObject page = only("WebPerson");
        // The page row has type card and the name as its title, and its url is webUrl plus
        // ?WhatId= and the card id.
        assertEquals("card 张三 k1 http://127.0.0.1:1/k1.html?WhatId=" + cardId + " " + me.getObjectId(), page.getString("type") + " "
                + page.getString("title") + " " + page.getString("webDemoId") + " " + page.getString("url") + " " + page.getString("userId"));
        Intent shown = nextStarted();
        assertEquals(WebContainerActivity.class.getName(), shown.getComponent().getClassName());
        // The screen opened after saving carries a TransWeb that names both the card and its page.
        TransWeb opened = (TransWeb) shown.getSerializableExtra("transWeb");
        assertEquals(cardId + " " + page.getString("objectId"), opened.getWhatId() + " " + opened.getWebPerson().getObjectId());
        boolean told = false;
        // At least one broadcast must be a mynews action with from set to update.
        for (Intent sent : shadowOf(app()).getBroadcastIntents()) {
            told |= "mynews".equals(sent.getAction()) && "update".equals(sent.getStringExtra("from"));
        }
        assertTrue(told);
        idleUntil("the card in My pages", new Callable<Boolean>() {
            public Boolean call() {
                return myPages.getAdapter().getCount() == 1;
            }
        });
        WeiWeb mine = (WeiWeb) myPages.getAdapter().getItem(0);
        assertEquals("个人名片 张三", mine.getType() + " " + mine.getWebPerson().getTitle());

        // from 1 with whatId reopens the saved card; the test waits until its name has loaded.
        final CardCreateActivity edit = start(CardCreateActivity.class, new Intent(app(), CardCreateActivity.class)
                .putExtra("from", 1).putExtra("whatId", cardId));
        idleUntil("the card loaded", new Callable<Boolean>() {
            public Boolean call() {
                return text(edit, R.id.card_create_et_name).length() > 0;
            }
        });
        String shownAgain = "";
        for (int field : FIELDS) shownAgain += " " + text(edit, field);
        assertEquals(" " + VALUES, shownAgain);
        type(edit, R.id.card_create_et_company, "大微公司");
        click(edit, R.id.title_tv_right);
        waitFinish(edit);
        // Saving an edit returns RESULT_OK, updates the company and keeps the same head file.
        assertEquals(Activity.RESULT_OK, shadowOf(edit).getResultCode());
        row = table("Card").getJSONObject(cardId);
        assertEquals("大微公司 " + head.getName(), row.getString("company") + " " + uploaded(row.getString("head")).getName());
    }
}
