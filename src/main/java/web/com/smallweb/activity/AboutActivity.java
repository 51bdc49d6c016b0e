/*
 * Shows the About screen: it sets the title bar through ActivityBase, then reads this package's
 * installed version name from the PackageManager and puts it after the label in about_tv_version.
 */
package web.com.smallweb.activity;

import android.content.pm.PackageManager;
import android.os.Bundle;
import android.widget.TextView;

import web.com.smallweb.R;

/**
 * 关于：应用名称和已安装的版本号
 */
public class AboutActivity extends ActivityBase {

    private TextView about_tv_version;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about);
        initTitle("关于我们");
        about_tv_version = (TextView) findViewById(R.id.about_tv_version);
        try {
            // If the lookup throws, the stack trace is printed and the label keeps whatever text
            // the layout gave it.
            String versionName = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
            about_tv_version.setText("版本号：" + versionName);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }
}
