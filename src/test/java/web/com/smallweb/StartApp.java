/*
 * Boots the app through its launcher activity, agrees to the privacy notice, waits for the next
 * screen and prints the tab titles of the screen it reaches. Output goes to standard output and
 * nothing is asserted, so a failure shows only as an exception.
 */
package web.com.smallweb;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.support.design.widget.TabLayout;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

import web.com.smallweb.constant.Constants;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start (see README): runs the app in its host, Robolectric, as a user would open it, and prints
 * the screen it reaches. The app-config address is the loopback setting from pom.xml.
 * An example, not a test of a job.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() throws Exception {
        WebApp app = (WebApp) RuntimeEnvironment.getApplication();
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
        // The launcher activity is resolved through the package manager, so the example follows
        // whatever the manifest declares instead of naming a class.
        ResolveInfo launcher = app.getPackageManager().resolveActivity(launch, 0);
        launch.setClassName(app, launcher.activityInfo.name);
        Activity splash = Robolectric.buildActivity(Class.forName(launcher.activityInfo.name).asSubclass(Activity.class), launch).setup().get();
        System.out.println("started " + splash.getClass().getSimpleName() + " (app config at " + Constants.Config_Url + ")");
        splash.findViewById(R.id.splash_tv_true).performClick();

        Intent next = null;
        // Polls at most 200 times; each round advances the main looper by 100 ms and sleeps 20 ms
        // of real time for background work, giving up after about 4 seconds of sleeping. If
        // nothing started, next stays null and the build below throws.
        for (int i = 0; i < 200 && next == null; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(20);
            // On a first run the guide pages show a start button, which must be tapped before the
            // next screen starts.
            if (splash.findViewById(R.id.appfirst_btn_start) != null && splash.findViewById(R.id.appfirst_btn_start).isShown()) {
                System.out.println("first run: guide pages shown, tapping start");
                splash.findViewById(R.id.appfirst_btn_start).performClick();
            }
            next = shadowOf(app).getNextStartedActivity();
        }
        Activity main = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        System.out.println("screen: " + main.getClass().getSimpleName());
        TabLayout tabs = (TabLayout) main.findViewById(R.id.main_tab);
        for (int i = 0; i < tabs.getTabCount(); i++) {
            // Each tab's title is read from the tab_tv_title view inside its custom view, and the
            // selected tab is marked.
            TextView title = (TextView) tabs.getTabAt(i).getCustomView().findViewById(R.id.tab_tv_title);
            System.out.println("tab " + (i + 1) + ": " + title.getText() + (tabs.getSelectedTabPosition() == i ? " (selected)" : ""));
        }
    }
}
