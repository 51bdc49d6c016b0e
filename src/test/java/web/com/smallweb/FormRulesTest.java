/*
 * Checks the order in which the card, shop, shop-thing, menu, class and dish forms reject input,
 * by reading the message shown for each rejected submit, and checks that a rejected form stores no
 * row. It also pins the JSON round trip of menu things and the list helpers' edge cases: null and
 * empty input, duplicates, removal by index and removal of the first match only. A large file that
 * is not a picture must pass through compression untouched.
 */
package web.com.smallweb;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.*;

import java.io.File;
import java.util.*;

import web.com.smallweb.activity.*;
import web.com.smallweb.javabean.*;
import web.com.smallweb.utils.*;

import static org.junit.Assert.*;

/** The rules of the card, shop and menu forms: the menu things' JSON, ListUtils, the forms' empty or wrong fields, a failed upload. */
@RunWith(RobolectricTestRunner.class)
public class FormRulesTest extends TestKit {

    /** Taps the button and returns the message of the dialog it shows. */
    private static String submit(Activity activity, int button) {
        // The message is read from the latest dialog, so it must be the one this click opened.
        click(activity, button);
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tv_dialog_msg)).getText().toString();
    }

    private static String tip(int id) {
        return app().getString(id);
    }

    @Test
    public void menuThingsSurviveTheirJsonAndBadJsonGivesNoThings() {
        List<MenuThing> dishes = new ArrayList<>();
        for (int i = 0; i < 2; i++) {
            MenuThing dish = new MenuThing();
            // The ids exceed the int range, so the JSON must keep them as longs.
            dish.setId(1700000000123L + i);
            // The quote and comma exercise escaping. The second dish's empty price and image check
            // that empty strings survive.
            dish.setName(i == 0 ? "鱼香\"肉丝\", 微辣" : "汤");
            dish.setPrice(i == 0 ? "28.5" : "");
            dish.setImg(i == 0 ? "http://127.0.0.1:1/a.jpg" : "");
            dish.setClassId("m1");
            dishes.add(dish);
        }
        String json = JsonUtils.getMenuThingsJson(dishes);
        assertEquals(2, JsonUtils.getMenuThing(json).size());
        // Serialising the parsed list gives identical JSON, so nothing is lost, added or
        // reordered.
        assertEquals(json, JsonUtils.getMenuThingsJson(JsonUtils.getMenuThing(json)));
        // An entry without an id gives an empty list rather than a partial thing.
        assertEquals(0, JsonUtils.getMenuThing("[{\"name\":\"缺 id\"}]").size());
        // A fresh Menu yields an empty list, not null.
        assertEquals(0, new Menu().getMenuThing().size());
    }

    @Test
    public void listUtilsKeepTheRulesTheirCallersRelyOn() {
        List<String> ids = new ArrayList<>(Arrays.asList("a1", "b2", "a1"));
        // The string round trip keeps order and the duplicate "a1".
        assertEquals(ids, ListUtils.strToList(ListUtils.listToStr(ids)));
        // Empty and null lists both give null rather than an empty array.
        assertNull(ListUtils.listToArray(new ArrayList<String>()));
        assertNull(ListUtils.listToArray(null));
        assertArrayEquals(new String[]{"a1", "b2", "a1"}, ListUtils.listToArray(ids));
        // removeOne drops the element at index 2, not the value 2: {1,2,3,4} becomes {1,2,4}.
        assertArrayEquals(new int[]{1, 2, 4}, ListUtils.removeOne(new int[]{1, 2, 3, 4}, 2));
        assertArrayEquals(new String[]{"微页", "创作", "我的"}, ListUtils.removeOne(new String[]{"微页", "创作", "物淘", "我的"}, 2));
        assertFalse(ListUtils.isHasStr(null, "a1"));
        assertTrue(ListUtils.isHasStr(ids, "b2"));
        // countOne counts every match, here both copies of "a1".
        assertEquals(2, ListUtils.countOne("a1", ids));
        ListUtils.removeStr(ids, "a1");
        // removeStr removes only the first match: [a1, b2, a1] becomes [b2, a1].
        assertEquals(Arrays.asList("b2", "a1"), ids);
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void aLargeFileThatIsNoPictureIsKeptAsItIs() throws Exception {
        File junk = new File(app().getCacheDir(), "junk.jpg");
        // 300 KiB of zero bytes under a .jpg name. The result must be the file's own absolute
        // path, not a compressed copy.
        java.nio.file.Files.write(junk.toPath(), new byte[300 * 1024]);
        assertEquals(Arrays.asList(junk.getAbsolutePath()), ListUtils.loadAllCompressFile(Arrays.asList(junk.getPath())));
    }

    @Test
    public void cardFormNeedsANameAndAMobileNumber() throws Exception {
        signIn("13800000000", "pass1234");
        CardCreateActivity card = start(CardCreateActivity.class);
        // With nothing typed, the name is reported first.
        assertEquals(tip(R.string.tip_card_name), submit(card, R.id.title_tv_right));
        type(card, R.id.card_create_et_name, "张三");
        type(card, R.id.card_create_et_phone, "12345");
        // With a name, a five-digit phone is rejected.
        assertEquals(tip(R.string.phone_wrong), submit(card, R.id.title_tv_right));
        settle();
        // settle() lets any pending save run before the Card table is checked for emptiness.
        assertEquals(0, table("Card").length());
    }

    @Test
    public void shopFormChecksThePhoneThenTheName() throws Exception {
        signIn("13800000000", "pass1234");
        ShopCreateActivity shop = start(ShopCreateActivity.class);
        type(shop, R.id.shop_create_et_phone, "1391234");
        // A seven-digit phone is rejected before the empty name is reported.
        assertEquals(tip(R.string.phone_wrong), submit(shop, R.id.title_tv_right));
        type(shop, R.id.shop_create_et_phone, "");
        // An empty phone passes the phone check, leaving the name tip.
        assertEquals(tip(R.string.tip_shop_name), submit(shop, R.id.title_tv_right));
        settle();
        assertEquals(0, table("Shop").length());
    }

    @Test
    public void shopThingFormStopsAtTwentyThingsAndNeedsANameAndAPicture() throws Exception {
        Shop full = new Shop();
        full.setThings(20);
        ShopAddThingActivity add = start(ShopAddThingActivity.class, new Intent(app(), ShopAddThingActivity.class).putExtra("shop", full));
        type(add, R.id.shopthing_add_et_name, "帆布包");
        // A shop that already has 20 things refuses even a named thing.
        assertEquals(tip(R.string.tip_max_addthing), submit(add, R.id.title_tv_right));
        add = start(ShopAddThingActivity.class, new Intent(app(), ShopAddThingActivity.class).putExtra("shop", new Shop()));
        // For a shop with room, the name is checked first and then the picture.
        assertEquals(tip(R.string.tip_thing_name), submit(add, R.id.title_tv_right));
        type(add, R.id.shopthing_add_et_name, "帆布包");
        assertEquals(tip(R.string.tip_pic_one), submit(add, R.id.title_tv_right));
        settle();
        assertEquals(0, table("ShopThing").length());
    }

    @Test
    public void menuAndClassNeedANameAndADishNeedsNamePriceAndAPictureThatUploads() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        signIn("13800000000", "pass1234");
        MenuCreateActivity menu = start(MenuCreateActivity.class);
        // An empty menu name is refused before anything is stored.
        assertEquals(tip(R.string.tip_no_name), submit(menu, R.id.title_tv_right));
        Menu hot = new Menu();
        hot.setName("热菜");
        MenuClassActivity menuClass = start(MenuClassActivity.class, new Intent(app(), MenuClassActivity.class).putExtra("menu", hot));
        type(menuClass, R.id.menu_edt_class, "");
        // The class field is cleared explicitly, so the empty-class tip comes from an empty field.
        assertEquals(tip(R.string.tip_class_empty), submit(menuClass, R.id.title_tv_right));

        MenuFoodAddActivity food = start(MenuFoodAddActivity.class);
        // The dish form checks the name, then the price, then the picture.
        assertEquals(tip(R.string.tip_food_name_empty), submit(food, R.id.food_tv_add));
        type(food, R.id.food_edt_name, "宫保鸡丁");
        assertEquals(tip(R.string.tip_food_price_empty), submit(food, R.id.food_tv_add));
        type(food, R.id.food_edt_price, "28");
        assertEquals(tip(R.string.tip_img_choose), submit(food, R.id.food_tv_add));
        click(food, R.id.food_iv_addpic);
        // A path that does not exist passes the picture check but fails the upload. The form shows
        // the upload-failure toast and stays open.
        pick(food, new File(app().getCacheDir(), "gone.jpg"));
        click(food, R.id.food_tv_add);
        settle();
        assertEquals(tip(R.string.tip_upload_fail), lastToast());
        assertFalse(food.isFinishing());
    }
}
