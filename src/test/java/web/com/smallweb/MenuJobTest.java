/*
 * Drives the restaurant menu from start to finish. MenuCreateActivity makes the page with a
 * cropped logo and then gets a class in its grid. MenuClassActivity and MenuFoodAddActivity add a
 * dish to that class, and the first screen is then reopened in edit mode. Data passes between the
 * screens only through intents read with shadowOf and handed back with receiveResult, and through
 * stored rows read back with only and table. The order matters: the page's whatId links the class
 * row to the page, and the class row's objectId links the dish to the class.
 */
package web.com.smallweb;

import android.app.Dialog;
import android.content.Intent;
import android.os.Environment;
import android.widget.*;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.*;

import java.io.File;
import java.util.List;
import java.util.concurrent.Callable;

import web.com.smallweb.activity.*;
import web.com.smallweb.constant.FileConstant;
import web.com.smallweb.javabean.*;
import web.com.smallweb.utils.JsonUtils;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
import static web.com.smallweb.CardJobTest.uploaded;
import static web.com.smallweb.ShopJobTest.*;

/** The restaurant menu — the page with its logo (created from 添加分类), a class, a dish with its picture, then edit mode. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MenuJobTest extends TestKit {

    @Test
    public void menuCreatedWithLogoGetsAClassAndADish() throws Exception {
        // External storage is reported as mounted before any picture is picked, cropped or saved.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        User me = signIn("13800000000", "pass1234");
        MenuCreateActivity menu = start(MenuCreateActivity.class, new Intent(app(), MenuCreateActivity.class)
                .putExtra("title", "菜单一号").putExtra("webId", "r1").putExtra("webUrl", "http://127.0.0.1:1/r1.html"));
        click(menu, R.id.menucreate_iv_logo);
        pick(menu, picture("logo.jpg", 600, 400));
        // The first pick ends in a failed crop, and the logo tap is repeated so the test also
        // shows a second attempt succeeding afterwards.
        cropFails(menu);
        click(menu, R.id.menucreate_iv_logo);
        pick(menu, picture("logo.jpg", 600, 400));
        crop(menu);
        type(menu, R.id.menucreate_edt, "小馆");
        click(menu, R.id.menucreate_tv_add);
        // While no page exists yet, the add button asks for confirmation first, and confirming it
        // is what creates the page.
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_dialog_confirm).performClick();
        waitToast(menu.getString(R.string.tip_create_menu_success));
        JSONObject page = only("WebPerson");
        String whatId = page.getString("whatId");
        assertTrue(whatId.startsWith(me.getObjectId()));
        assertEquals("rest 小馆 normal r1 http://127.0.0.1:1/r1.html?WhatId=" + whatId, page.getString("type") + " "
                + page.getString("title") + " " + page.getString("isSpecial") + " " + page.getString("webDemoId") + " " + page.getString("url"));
        // The cropped logo written locally as menuavatar.jpg must match the file that the page's
        // pic field names.
        assertTrue(same(new File(FileConstant.AVATAR_FILE_PATH, "menuavatar.jpg"), uploaded(page.getString("pic"))));

        // Now that the page exists, the same button opens the add-class dialog instead.
        click(menu, R.id.menucreate_tv_add);
        Dialog addClass = ShadowDialog.getLatestDialog();
        ((EditText) addClass.findViewById(R.id.class_edt_name)).setText("热菜");
        addClass.findViewById(R.id.class_tv_add).performClick();
        final GridView classes = (GridView) menu.findViewById(R.id.menucreate_gv);
        // The class is saved asynchronously, so the test waits until the grid holds exactly one
        // cell.
        idleUntil("the class", new Callable<Boolean>() {
            public Boolean call() {
                return classes.getAdapter().getCount() == 1;
            }
        });
        JSONObject row = only("Menu");
        assertEquals("热菜 " + whatId, row.getString("name") + " " + row.getString("whatId"));

        classes.performItemClick(null, 0, 0);
        // The next activity is never launched by itself here, so the test starts MenuClassActivity
        // from the captured intent.
        Intent classIntent = shadowOf(menu).getNextStartedActivityForResult().intent;
        MenuClassActivity menuClass = start(MenuClassActivity.class, classIntent);
        assertEquals("热菜", text(menuClass, R.id.menu_edt_class));
        click(menuClass, R.id.menu_tv_add);
        Intent foodIntent = shadowOf(menuClass).getNextStartedActivityForResult().intent;
        MenuFoodAddActivity food = start(MenuFoodAddActivity.class, foodIntent);
        click(food, R.id.food_iv_addpic);
        File big = bigPicture("dish.jpg");
        pick(food, big);
        File small = compressed();
        type(food, R.id.food_edt_name, "宫保鸡丁");
        type(food, R.id.food_edt_price, "28");
        click(food, R.id.food_tv_add);
        waitFinish(food);
        // The dish screen's result is delivered by hand so the class screen's food grid can show
        // the new dish.
        shadowOf(menuClass).receiveResult(foodIntent, shadowOf(food).getResultCode(), shadowOf(food).getResultIntent());
        assertEquals(1, ((GridView) menuClass.findViewById(R.id.menu_gv_food)).getAdapter().getCount());

        click(menuClass, R.id.title_tv_right);
        waitFinish(menuClass);
        // The dishes are kept as JSON text in the class's Menu row under json, and
        // JsonUtils.getMenuThing turns that text back into MenuThing objects.
        List<MenuThing> dishes = JsonUtils.getMenuThing(table("Menu").getJSONObject(row.getString("objectId")).getString("json"));
        assertEquals(1, dishes.size());
        MenuThing dish = dishes.get(0);
        assertEquals("宫保鸡丁 28 " + row.getString("objectId"), dish.getName() + " " + dish.getPrice() + " " + dish.getClassId());
        assertTrue(small.length() < big.length() && same(small, uploaded(dish.getImg())));
        // The result comes back with a null intent, and the grid must still hold exactly one class
        // afterwards, not two.
        shadowOf(menu).receiveResult(classIntent, shadowOf(menuClass).getResultCode(), null);
        idleUntil("the classes again", new Callable<Boolean>() {
            public Boolean call() {
                return classes.getAdapter().getCount() == 1;
            }
        });

        // Edit mode gets the whatId together with a WebPerson built from the stored page row.
        WebPerson person = new WebPerson();
        person.setObjectId(page.getString("objectId"));
        person.setTitle(page.getString("title"));
        person.setPic(page.getString("pic"));
        final MenuCreateActivity edit = start(MenuCreateActivity.class, new Intent(app(), MenuCreateActivity.class)
                .putExtra("whatId", whatId).putExtra("webPerson", person));
        final GridView editClasses = (GridView) edit.findViewById(R.id.menucreate_gv);
        idleUntil("the classes in edit mode", new Callable<Boolean>() {
            public Boolean call() {
                return editClasses.getAdapter().getCount() == 1;
            }
        });
        assertEquals("小馆", text(edit, R.id.menucreate_edt));
        type(edit, R.id.menucreate_edt, "大馆");
        click(edit, R.id.title_tv_right);
        waitFinish(edit);
        page = only("WebPerson");
        // After the retitle the pic value stays the same as before, so the edit is saved without a
        // new logo.
        assertEquals("大馆 " + person.getPic(), page.getString("title") + " " + page.getString("pic"));
    }
}
