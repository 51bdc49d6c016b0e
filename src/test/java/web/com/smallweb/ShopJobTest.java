/*
 * Walks a shop through its screens under Robolectric with native graphics: creation with a cropped
 * logo, adding things whose large pictures are compressed, listing them and opening their
 * pictures, deletion, replacing the two top pictures, and renaming the shop and its page. Results
 * are checked in the rows the screens write, read through table and only. Uploaded files are
 * compared byte for byte with the local crop or compressed copy through same and uploaded.
 * Activities are built one at a time, so each intent started for a result is fetched from the
 * shadow, and its result is handed back with receiveResult.
 */
package web.com.smallweb;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Environment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.*;

import org.json.*;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.*;

import java.io.*;
import java.nio.file.Files;
import java.util.*;
import java.util.concurrent.Callable;

import web.com.smallweb.activity.*;
import web.com.smallweb.constant.FileConstant;
import web.com.smallweb.javabean.*;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
import static web.com.smallweb.CardJobTest.uploaded;

/** The shop — create with a logo, add things, show and delete them, top pictures, edit. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ShopJobTest extends TestKit {

    @Before
    public void setUp() {
        // Storage is reported as mounted for each test, before the screens write the crops and
        // compressed pictures that the tests check.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
    }

    /** A noisy JPEG over 200 KB, which PicCompressUtil compresses; PicCompressUtil's folder is emptied first. */
    static File bigPicture(String name) throws Exception {
        // The compress folder is cleared first so that compressed() later finds only the file
        // written from this picture; a missing folder gives null and is skipped.
        File[] old = new File(FileConstant.WEB_FILE_PATH).listFiles();
        for (int i = 0; old != null && i < old.length; i++) old[i].delete();
        int[] pixels = new int[1000 * 1000];
        // A fixed seed makes the noise, and so the file size, the same on every run.
        Random random = new Random(7);
        // Alpha is forced opaque and every colour is random, so neighbouring pixels rarely match
        // and JPEG at quality 90 cannot shrink the image much.
        for (int i = 0; i < pixels.length; i++) pixels[i] = 0xFF000000 | random.nextInt(0xFFFFFF);
        File file = new File(app().getCacheDir(), name);
        FileOutputStream out = new FileOutputStream(file);
        Bitmap.createBitmap(pixels, 1000, 1000, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        out.close();
        // Guards the precondition in the Javadoc: the file must exceed 200 × 1024 = 204,800 bytes
        // so that the compress path is taken.
        assertTrue(file.length() > 200 * 1024);
        return file;
    }

    /** The one picture PicCompressUtil wrote since bigPicture. */
    static File compressed() {
        // Exactly one file must exist; a missing folder makes listFiles return null, and the
        // length check then throws.
        File[] files = new File(FileConstant.WEB_FILE_PATH).listFiles();
        assertEquals(1, files.length);
        return files[0];
    }

    static boolean same(File a, File b) throws Exception {
        // Byte-for-byte equality; both files are read whole into memory.
        return Arrays.equals(Files.readAllBytes(a.toPath()), Files.readAllBytes(b.toPath()));
    }

    static JSONObject only(String table) throws Exception {
        JSONObject rows = table(table);
        assertEquals(1, rows.length());
        // Rows are keyed by object id, as the table("Shop").getJSONObject(shopId) calls show, so
        // the single key leads to the one row.
        return rows.getJSONObject(rows.keys().next());
    }

    @Test
    public void shopCreatedWithLogoGetsThingsThatShowAndDelete() throws Exception {
        User me = signIn("13800000000", "pass1234");
        ShopCreateActivity shop = start(ShopCreateActivity.class, new Intent(app(), ShopCreateActivity.class)
                .putExtra("from", 0).putExtra("webId", "s1").putExtra("webUrl", "http://127.0.0.1:1/s1.html?v=2"));
        click(shop, R.id.shop_create_iv_logo);
        pick(shop, picture("logo.jpg", 300, 500));
        crop(shop);
        // The logo is uploaded straight after cropping, before the shop itself is saved.
        waitToast(shop.getString(R.string.tip_upload_success));
        type(shop, R.id.shop_create_et_name, "小店");
        type(shop, R.id.shop_create_et_phone, "13912345678");
        click(shop, R.id.shop_create_rl_add);
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_dialog_confirm).performClick();
        // Confirming the add dialog saves the shop; the wait is on the WebPerson row, whose URL
        // needs the shop id, and the Shop row is read only after it appears.
        idleUntil("the shop", new Callable<Boolean>() {
            public Boolean call() throws Exception {
                return table("WebPerson").length() == 1;
            }
        });
        JSONObject row = only("Shop");
        String shopId = row.getString("objectId");
        // A new shop starts with zero things and belongs to the signed-in user.
        assertEquals("小店 13912345678 s1 0 " + me.getObjectId(), row.getString("name") + " " + row.getString("phone") + " "
                + row.getString("webId") + " " + row.getInt("things") + " " + row.getString("userId"));
        // The uploaded logo must equal the local crop saved as avatarshop.jpg.
        assertTrue(same(new File(FileConstant.AVATAR_FILE_PATH, "avatarshop.jpg"), uploaded(row.getString("logo"))));
        JSONObject page = only("WebPerson");
        assertEquals("shop 小店 http://127.0.0.1:1/s1.html?v=2&WhatId=" + shopId, page.getString("type") + " "
                + page.getString("title") + " " + page.getString("url"));

        // The add-thing screen was started for a result; it is built separately here and its
        // result is delivered by hand further down.
        Intent addIntent = shadowOf(shop).getNextStartedActivityForResult().intent;
        ShopAddThingActivity add = start(ShopAddThingActivity.class, addIntent);
        click(add, R.id.shopthing_add_rl_pic);
        File big = bigPicture("thing1.jpg");
        // The first picture is over the compress threshold, so compressed() finds its smaller
        // copy, and that copy, not the original, must be the upload stored as pics[0].
        pick(add, big, picture("thing2.jpg", 200, 200));
        File small = compressed();
        assertTrue(small.length() < big.length());
        type(add, R.id.shopthing_add_et_name, "帆布包");
        type(add, R.id.shopthing_add_et_price, "39");
        click(add, R.id.title_tv_right);
        waitFinish(add);
        JSONObject thing = only("ShopThing");
        JSONArray pics = thing.getJSONArray("pics");
        assertEquals("帆布包 39 " + shopId + " 2", thing.getString("name") + " " + thing.getString("price") + " "
                + thing.getString("shopId") + " " + pics.length());
        assertTrue(same(small, uploaded(pics.getString(0))));
        // Saving a thing also raises the shop's things count from 0 to 1.
        assertEquals(1, table("Shop").getJSONObject(shopId).getInt("things"));
        // Activities built separately exchange no results, so the add screen's result is passed to
        // the create screen here; the count text then reads 1.
        shadowOf(shop).receiveResult(addIntent, shadowOf(add).getResultCode(), shadowOf(add).getResultIntent());
        assertEquals("1", ((TextView) shop.findViewById(R.id.shop_create_tv_count)).getText().toString());

        click(shop, R.id.shop_create_rl_show);
        ShopThingsShowActivity show = start(ShopThingsShowActivity.class, nextStarted());
        final ListView list = (ListView) show.findViewById(R.id.show_lv_things);
        idleUntil("the things", new Callable<Boolean>() {
            public Boolean call() {
                return list.getChildCount() == 1;
            }
        });
        View item = list.getChildAt(0);
        assertEquals("帆布包", ((TextView) item.findViewById(R.id.show_tv_name)).getText().toString());
        // Tapping the second picture opens the viewer with all of the thing's URLs and starts it
        // at index 1.
        item.findViewById(R.id.show_iv_thing2).performClick();
        Intent photos = nextStarted();
        BigPhotoMutiActivity viewer = start(BigPhotoMutiActivity.class, photos);
        ViewPager pager = (ViewPager) viewer.findViewById(R.id.bigphoto_vp);
        assertEquals(pics.getString(1), photos.getStringArrayListExtra("photos").get(1));
        assertEquals(1, pager.getCurrentItem());

        // Confirming the delete removes the row, drops the shop's count back to 0 and deletes the
        // uploaded picture.
        item.findViewById(R.id.show_tv_delete).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_dialog_confirm).performClick();
        waitToast(show.getString(R.string.tip_upload_success));
        assertEquals(0, table("ShopThing").length());
        assertEquals(0, table("Shop").getJSONObject(shopId).getInt("things"));
        assertFalse(uploaded(pics.getString(0)).exists());
    }

    @Test
    public void aThingWithFourPicturesShowsAndOpensItsFirstThree() throws Exception {
        seed("ShopThing", "t1", new JSONObject().put("shopId", "shop1").put("name", "帆布包").put("price", "39")
                .put("pics", new JSONArray(Arrays.asList("http://127.0.0.1:1/1.jpg", "http://127.0.0.1:1/2.jpg", "http://127.0.0.1:1/3.jpg", "http://127.0.0.1:1/4.jpg"))));
        Shop shop = new Shop();
        shop.setObjectId("shop1");
        final ListView list = start(ShopThingsShowActivity.class, new Intent(app(), ShopThingsShowActivity.class).putExtra("shop", shop)).findViewById(R.id.show_lv_things);
        idleUntil("the thing", new Callable<Boolean>() {
            public Boolean call() {
                return list.getChildCount() == 1;
            }
        });
        list.getChildAt(0).findViewById(R.id.show_iv_thing3).performClick();
        // The third image view opens the viewer at zero-based position 2.
        assertEquals(2, nextStarted().getIntExtra("position", -1));
    }

    @Test
    public void theCreatedShopOpensInThePageViewerWhoseEditRenamesItsPage() throws Exception {
        signIn("13800000000", "pass1234");
        ShopCreateActivity shop = start(ShopCreateActivity.class, new Intent(app(), ShopCreateActivity.class)
                .putExtra("from", 0).putExtra("webId", "s1").putExtra("webUrl", "http://127.0.0.1:1/s1.html"));
        type(shop, R.id.shop_create_et_name, "小店");
        click(shop, R.id.title_tv_right);
        WebContainerActivity page = start(WebContainerActivity.class, waitForNext());
        // The viewer's title action opens the shop's edit screen, whose name box fills only once
        // the shop has loaded.
        click(page, R.id.title_tv_right);
        final ShopCreateActivity edit = start(ShopCreateActivity.class, nextStarted());
        idleUntil("the shop loaded", new Callable<Boolean>() {
            public Boolean call() {
                return text(edit, R.id.shop_create_et_name).length() > 0;
            }
        });
        type(edit, R.id.shop_create_et_name, "大店");
        click(edit, R.id.title_tv_right);
        waitFinish(edit);
        settle();
        // The rename reaches the page row, whose title follows the shop name.
        assertEquals("大店", only("WebPerson").getString("title"));
    }

    /**
     * From the shop's edit screen: taps 上传 with nothing chosen, then picks and crops both top pictures, uploads them and
     * hands the result back; checks that each stored URL holds its own slot's crop, and returns them.
     */
    private static JSONArray newTopPictures(ShopCreateActivity edit, File first, File second) throws Exception {
        click(edit, R.id.shop_create_rl_new);
        Intent topIntent = shadowOf(edit).getNextStartedActivityForResult().intent;
        ShopTopNewActivity top = start(ShopTopNewActivity.class, topIntent);
        // This upload tap comes before any picture is chosen, and the helper carries on with the
        // screen.
        click(top, R.id.title_tv_right);
        click(top, R.id.new_iv_first);
        pick(top, first);
        crop(top);
        click(top, R.id.new_iv_second);
        pick(top, second);
        crop(top);
        click(top, R.id.title_tv_right);
        waitFinish(top);
        shadowOf(edit).receiveResult(topIntent, shadowOf(top).getResultCode(), shadowOf(top).getResultIntent());
        // Read under the fixed id shop1, so every caller must seed the shop with that id; after
        // any round, newPics holds exactly the two new crops.
        JSONArray pics = table("Shop").getJSONObject("shop1").getJSONArray("newPics");
        assertEquals(2, pics.length());
        // Each slot must hold its own crop, newfirst.jpg first and newsecond.jpg second, so
        // swapped slots fail.
        assertTrue(same(new File(FileConstant.AVATAR_FILE_PATH, "newfirst.jpg"), uploaded(pics.getString(0))));
        assertTrue(same(new File(FileConstant.AVATAR_FILE_PATH, "newsecond.jpg"), uploaded(pics.getString(1))));
        return pics;
    }

    @Test
    public void aFailedLoadCropUploadOrUpdateLeavesTheShopScreensUsable() throws Exception {
        User me = signIn("13800000000", "pass1234");
        ShopCreateActivity unloaded = start(ShopCreateActivity.class, new Intent(app(), ShopCreateActivity.class)
                .putExtra("from", 1).putExtra("whatId", "missing"));
        settle();
        type(unloaded, R.id.shop_create_et_name, "小店");
        click(unloaded, R.id.title_tv_right);
        assertEquals(unloaded.getString(R.string.tip_load_fail), lastToast());
        click(unloaded, R.id.shop_create_iv_logo);
        pick(unloaded, picture("logo.jpg", 300, 300));
        cropFails(unloaded);
        // A failed crop must not leave the progress indicator up.
        assertFalse(progressShowing());

        seed("Shop", "shop1", new JSONObject().put("userId", me.getObjectId()).put("name", "小店").put("things", 0));
        final ShopCreateActivity edit = start(ShopCreateActivity.class, new Intent(app(), ShopCreateActivity.class)
                .putExtra("from", 1).putExtra("whatId", "shop1"));
        settle();
        click(edit, R.id.shop_create_rl_new);
        Intent topIntent = shadowOf(edit).getNextStartedActivityForResult().intent;
        ShopTopNewActivity top = start(ShopTopNewActivity.class, topIntent);
        click(top, R.id.new_iv_first);
        pick(top, picture("a.jpg", 400, 300));
        // A failed crop on the first slot is followed by a retry that succeeds, so a failure must
        // not lock the slot.
        cropFails(top);
        click(top, R.id.new_iv_first);
        pick(top, picture("a.jpg", 400, 300));
        crop(top);
        click(top, R.id.new_iv_second);
        pick(top, picture("b.jpg", 300, 400));
        crop(top);
        File second = new File(FileConstant.AVATAR_FILE_PATH, "newsecond.jpg");
        File kept = new File(app().getCacheDir(), "newsecond.jpg");
        // Moving the second crop aside makes the first upload attempt miss it; moving it back lets
        // the second attempt succeed, showing that a failed upload leaves the screen able to try
        // again.
        assertTrue(second.renameTo(kept));
        click(top, R.id.title_tv_right);
        settle();
        assertTrue(kept.renameTo(second));
        click(top, R.id.title_tv_right);
        waitFinish(top);
        assertEquals(2, table("Shop").getJSONObject("shop1").getJSONArray("newPics").length());

        // With the Shop table broken, saving the edit must end in the update-fail dialog with the
        // progress view hidden.
        breakTable("Shop");
        click(edit, R.id.title_tv_right);
        settle();
        assertEquals(edit.getString(R.string.tip_update_fail), ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tv_dialog_msg)).getText().toString());
        assertFalse(progressShowing());
    }

    @Test
    public void shopEditLoadsItsValuesUpdatesThemAndItsTopPictures() throws Exception {
        User me = signIn("13800000000", "pass1234");
        seed("Shop", "shop1", new JSONObject().put("userId", me.getObjectId()).put("name", "小店").put("phone", "13912345678")
                .put("address", "上海").put("introduce", "好东西").put("things", 2).put("logo", ""));
        seed("WebPerson", "p1", new JSONObject().put("userId", me.getObjectId()).put("whatId", "shop1").put("type", "shop").put("title", "小店"));
        WebPerson person = new WebPerson();
        person.setObjectId("p1");
        person.setTitle("小店");
        final ShopCreateActivity edit = start(ShopCreateActivity.class, new Intent(app(), ShopCreateActivity.class)
                .putExtra("from", 1).putExtra("whatId", "shop1").putExtra("webPerson", person));
        idleUntil("the shop loaded", new Callable<Boolean>() {
            public Boolean call() {
                return text(edit, R.id.shop_create_et_name).length() > 0;
            }
        });
        // Name, address, introduction and the stored things count of 2 are loaded into the form;
        // the phone is not checked.
        assertEquals("小店 上海 好东西 2", text(edit, R.id.shop_create_et_name) + " " + text(edit, R.id.shop_create_et_address) + " "
                + text(edit, R.id.shop_create_et_intro) + " " + ((TextView) edit.findViewById(R.id.shop_create_tv_count)).getText());

        JSONArray newPics = newTopPictures(edit, picture("a.jpg", 400, 300), picture("b.jpg", 300, 400));
        JSONArray replaced = newTopPictures(edit, picture("c.jpg", 500, 300), picture("d.jpg", 300, 500));
        // A second round must store new URLs in both slots rather than reuse the first round's.
        assertFalse(replaced.getString(0).equals(newPics.getString(0)) || replaced.getString(1).equals(newPics.getString(1)));

        type(edit, R.id.shop_create_et_name, "大店");
        click(edit, R.id.title_tv_right);
        waitFinish(edit);
        settle();
        // Both the shop and its page row p1 carry the new name.
        assertEquals("大店 大店", table("Shop").getJSONObject("shop1").getString("name") + " "
                + table("WebPerson").getJSONObject("p1").getString("title"));
    }
}
