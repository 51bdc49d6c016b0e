/*
 * Drives the company-site screens end to end. Pictures are picked into a horizontal row, a feature
 * and a news item come back from child screens as activity results, and saving writes Company and
 * WebPerson rows that the test then reads back. The helpers send a finger tap to a row item, hand
 * a finished child's result to the screen that started it, and match uploaded URLs to stored files
 * by size. The first test goes through a failed save, a successful save and a reload of the stored
 * site. The second checks that empty input, a failed upload and an unloadable site each leave the
 * screens usable.
 */
package web.com.smallweb;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import web.com.smallweb.activity.BigPhotoMutiActivity;
import web.com.smallweb.activity.company.CompanyNewsActivity;
import web.com.smallweb.activity.company.CompanyNewsEditActivity;
import web.com.smallweb.activity.company.CompanyTeseActivity;
import web.com.smallweb.activity.company.WeiCompanyActivity;
import web.com.smallweb.constant.FileConstant;
import web.com.smallweb.javabean.User;
import web.com.smallweb.javabean.WebPerson;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** A company site — its pictures, a feature, a news item with a cropped picture, then the stored site. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CompanyJobTest extends TestKit {

    /** Taps an item of a HorizontalListView as a finger does (its item clicks come from single taps). */
    private static void tap(ViewGroup row, int index) throws Exception {
        View child = row.getChildAt(index);
        // The child's left and top are in the row's coordinates, so this centre point hits that
        // child when the events are sent to the row itself.
        float x = child.getLeft() + child.getWidth() / 2f;
        float y = child.getTop() + child.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        row.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        // The up comes 50 ms after the down at the same point, well under the long-press timeout,
        // so the pair reads as one tap; settle() then lets posted work run.
        row.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
        settle();
    }

    /** Hands the result of a finished screen back to the one that started it for that result. */
    private static void back(Activity from, ShadowActivity.IntentForResult request, Activity done) {
        assertTrue(done.isFinishing());
        // Comparing class names catches a request that was meant for another screen.
        assertEquals(done.getClass().getName(), request.intent.getComponent().getClassName());
        // receiveResult finds the pending request by its intent, so the starter's onActivityResult
        // sees the same request code it used.
        shadowOf(from).receiveResult(request.intent, shadowOf(done).getResultCode(), shadowOf(done).getResultIntent());
    }

    /**
     * Maps each uploaded URL to the byte size of the file with that name under store()/files, so
     * an upload can be matched to its source by size in any order.
     */
    private static List<String> uploadedSizes(JSONArray urls, String suffix) throws Exception {
        List<String> sizes = new ArrayList<>();
        for (int i = 0; i < urls.length(); i++) {
            String url = urls.getString(i);
            // Empty entries are skipped, so a list with an empty add-slot entry yields only real
            // uploads.
            if (url.isEmpty()) continue;
            assertTrue(url, url.startsWith("http://127.0.0.1:") && url.endsWith(suffix));
            String name = url.substring(url.lastIndexOf('/') + 1, url.length() - suffix.length());
            sizes.add(String.valueOf(new File(store(), "files/" + name).length()));
        }
        return sizes;
    }

    @Test
    public void aCompanySiteWithPicturesAFeatureAndANewsItemIsStored() throws Exception {
        // Storage is marked mounted before the picture folder is used. Emptying the folder lets
        // the crop output be found later as its only file.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        NewsJobTest.emptyFolder(FileConstant.IMAGE_FILE_PATH);
        User me = signIn("boss", "secret1");
        Intent intent = new Intent(app(), WeiCompanyActivity.class);
        // from 0, unlike the reload at the end with from 1 and a webPerson, starts with no stored
        // site. webUrl is the base that the stored page URL is built from.
        intent.putExtra("from", 0);
        intent.putExtra("webId", "demoCompany");
        intent.putExtra("webUrl", "http://127.0.0.1/company.html");
        WeiCompanyActivity company = start(WeiCompanyActivity.class, intent);

        ViewGroup pictures = company.findViewById(R.id.company_ll_images);
        // Before any pick the row holds only the add slot, which later ends up last.
        tap(pictures, 0);
        File front = picture("front.jpg", 300, 200);
        File hall = picture("hall.jpg", 200, 200);
        pick(company, front, hall);
        settle();
        // Two picked pictures plus the trailing add slot give three children.
        assertEquals(3, pictures.getChildCount());
        for (int i = 0; i < 2; i++) {
            assertEquals(View.VISIBLE, pictures.getChildAt(i).findViewById(R.id.company_rl_image_container).getVisibility());
        }
        assertEquals(View.VISIBLE, pictures.getChildAt(2).findViewById(R.id.company_iv_image_add).getVisibility());

        // Tapping a picture instead of the add slot opens the viewer with the whole path list,
        // positioned on the tapped index.
        tap(pictures, 1);
        Intent photos = nextStarted();
        assertEquals(hall.getAbsolutePath(), photos.getStringArrayListExtra("photos").get(1));
        BigPhotoMutiActivity viewer = start(BigPhotoMutiActivity.class, photos);
        assertEquals(1, ((ViewPager) viewer.findViewById(R.id.bigphoto_vp)).getCurrentItem());

        // The first item of the feature row opens the feature editor for a result.
        tap((ViewGroup) company.findViewById(R.id.company_ll_sp), 0);
        ShadowActivity.IntentForResult teseRequest = shadowOf(company).getNextStartedActivityForResult();
        CompanyTeseActivity tese = start(CompanyTeseActivity.class, teseRequest.intent);
        ((EditText) tese.findViewById(R.id.company_tese_et_title)).setText("匠心");
        ((EditText) tese.findViewById(R.id.company_tese_et_content)).setText("三十年老店");
        click(tese, R.id.company_tese_tv_commit);
        // The feature editor must have finished on commit before its result is handed back.
        back(company, teseRequest, tese);

        click(company, R.id.company_rl_new);
        ShadowActivity.IntentForResult newsRequest = shadowOf(company).getNextStartedActivityForResult();
        CompanyNewsActivity news = start(CompanyNewsActivity.class, newsRequest.intent);
        click(news, R.id.company_rl_add);
        ShadowActivity.IntentForResult editRequest = shadowOf(news).getNextStartedActivityForResult();
        CompanyNewsEditActivity edit = start(CompanyNewsEditActivity.class, editRequest.intent);
        // The news picture goes through pick and then crop, unlike the company pictures, which are
        // only picked.
        click(edit, R.id.company_newsedit_rl);
        pick(edit, picture("opening.jpg", 500, 400));
        crop(edit);
        // The folder was emptied at the start, so exactly one file here is the crop output; its
        // length is compared with the uploaded show below.
        File[] cropped = new File(FileConstant.IMAGE_FILE_PATH).listFiles();
        assertEquals(1, cropped.length);
        ((EditText) edit.findViewById(R.id.company_newsedit_et)).setText("新店开业，详见http官网");
        // Saving the edit returns the entry to the news list, and saving the list returns all
        // entries to the company screen.
        click(edit, R.id.title_tv_right);
        back(news, editRequest, edit);
        click(news, R.id.title_tv_right);
        settle();
        back(company, newsRequest, news);

        ((EditText) company.findViewById(R.id.company_et_name)).setText("老街面馆");
        // Moving the second picture away makes the first save fail its upload with a toast. Moving
        // it back lets the same screen save on the next try.
        File away = new File(app().getCacheDir(), "away.jpg");
        assertTrue(hall.renameTo(away));
        click(company, R.id.title_tv_right);
        waitToast("上传图片失败");
        assertTrue(away.renameTo(hall));
        click(company, R.id.title_tv_right);
        settle();
        assertTrue(company.isFinishing());

        // The failed attempt and the successful one together leave exactly one Company row.
        JSONObject companies = table("Company");
        assertEquals(1, companies.length());
        JSONObject row = companies.getJSONObject(companies.keys().next());
        assertEquals("老街面馆", row.getString("name"));
        // images keeps three entries: two uploads matched to front and hall by size in either
        // order, and an empty string where the add slot was.
        List<String> sizes = uploadedSizes(row.getJSONArray("images"), "");
        assertEquals(2, sizes.size());
        assertEquals("", row.getJSONArray("images").getString(2));
        assertTrue(sizes.contains(String.valueOf(front.length())) && sizes.contains(String.valueOf(hall.length())));
        // Each feature is stored as title + "@sep@" + content.
        assertTrue(row.getJSONArray("speicals").toString().contains("匠心@sep@三十年老店"));
        JSONArray shows = row.getJSONArray("shows");
        assertEquals(1, shows.length());
        // The single show is picture URL + "@sep@" + text, and the uploaded picture has the
        // cropped file's size.
        assertEquals(Arrays.asList(String.valueOf(cropped[0].length())), uploadedSizes(shows, "@sep@新店开业，详见http官网"));

        JSONObject pages = table("WebPerson");
        JSONObject page = pages.getJSONObject(pages.keys().next());
        assertEquals("company", page.getString("type"));
        assertEquals("老街面馆", page.getString("title"));
        assertEquals(me.getObjectId(), page.getString("userId"));
        assertEquals(row.getString("objectId"), page.getString("whatId"));
        // The page URL is webUrl with "?WhatId=" and the Company row's objectId appended.
        assertEquals("http://127.0.0.1/company.html?WhatId=" + row.getString("objectId"), page.getString("url"));

        // A WebPerson holding only the two ids is enough for from 1 to load the stored site back
        // into the form.
        WebPerson stored = new WebPerson();
        stored.setObjectId(page.getString("objectId"));
        stored.setWhatId(row.getString("objectId"));
        WeiCompanyActivity again = start(WeiCompanyActivity.class, new Intent(app(), WeiCompanyActivity.class)
                .putExtra("from", 1).putExtra("webPerson", stored));
        settle();
        assertEquals("老街面馆", ((EditText) again.findViewById(R.id.company_et_name)).getText().toString());
        // Two reloaded pictures plus the add slot.
        assertEquals(3, ((ViewGroup) again.findViewById(R.id.company_ll_images)).getChildCount());
    }

    @Test
    public void anEmptyNameEmptyTextsAndAFailedPictureUploadLeaveTheScreensUsable() throws Exception {
        signIn("boss", "secret1");
        // No webId or webUrl extras are passed here; only from 0.
        WeiCompanyActivity company = start(WeiCompanyActivity.class, new Intent(app(), WeiCompanyActivity.class).putExtra("from", 0));
        click(company, R.id.title_tv_right);
        // Saving with no name only shows a toast, and the progress dialog is not left showing.
        assertEquals("请输入公司名称", lastToast());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());

        tap((ViewGroup) company.findViewById(R.id.company_ll_sp), 0);
        ShadowActivity.IntentForResult teseRequest = shadowOf(company).getNextStartedActivityForResult();
        CompanyTeseActivity tese = start(CompanyTeseActivity.class, teseRequest.intent);
        ((EditText) tese.findViewById(R.id.company_tese_et_title)).setText("匠心");
        click(tese, R.id.company_tese_tv_commit);
        back(company, teseRequest, tese);
        settle();

        click(company, R.id.company_rl_new);
        CompanyNewsActivity news = start(CompanyNewsActivity.class, shadowOf(company).getNextStartedActivityForResult().intent);
        click(news, R.id.company_rl_add);
        ShadowActivity.IntentForResult editRequest = shadowOf(news).getNextStartedActivityForResult();
        CompanyNewsEditActivity edit = start(CompanyNewsEditActivity.class, editRequest.intent);
        click(edit, R.id.title_tv_right);
        // An edit saved with no picture and no text returns just the separator, with an empty URL
        // on one side and empty text on the other.
        assertEquals("@sep@", shadowOf(edit).getResultIntent().getStringExtra("news"));
        back(news, editRequest, edit);
        settle();
        click(news, R.id.title_tv_right);
        // Saving the news list then reports an upload failure and must hide its progress dialog.
        waitToast("上传图片失败");
        assertFalse(ShadowDialog.getLatestDialog().isShowing());

        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        CompanyNewsEditActivity again = start(CompanyNewsEditActivity.class, new Intent(app(), CompanyNewsEditActivity.class)
                .putExtra("news", "http://127.0.0.1/old.jpg@sep@旧闻").putExtra("position", 0));
        click(again, R.id.company_newsedit_rl);
        pick(again, picture("new.jpg", 300, 300));
        cropFails(again);
        click(again, R.id.title_tv_right);
        // After a failed crop, the old picture URL and text are returned unchanged.
        assertEquals("http://127.0.0.1/old.jpg@sep@旧闻", shadowOf(again).getResultIntent().getStringExtra("news"));

        WebPerson gone = new WebPerson();
        // This whatId matches no stored row, so loading the site fails.
        gone.setWhatId("missing");
        WeiCompanyActivity unloaded = start(WeiCompanyActivity.class, new Intent(app(), WeiCompanyActivity.class)
                .putExtra("from", 1).putExtra("webPerson", gone));
        settle();
        click(unloaded, R.id.title_tv_right);
        // Saving after a failed load only shows the load-failure toast and leaves no progress
        // shown.
        assertEquals("加载失败！", lastToast());
        assertFalse(progressShowing());
    }
}
