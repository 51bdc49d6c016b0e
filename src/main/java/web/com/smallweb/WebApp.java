package web.com.smallweb;

import android.app.Application;

import cn.bmob.v3.Bmob;

import java.util.ArrayList;
import java.util.List;

import org.xutils.x;

import web.com.smallweb.activity.MainActivity;
import web.com.smallweb.javabean.WebDemo;

public class WebApp extends Application {

    /**
     * Ids of the user's paid pages (BuyUtils fills it, PayActivity adds to it).
     */
    public List<String> buyIds = new ArrayList<>();
    /**
     * Every template, as PersonFragment last loaded them.
     */
    public List<WebDemo> webDemos = new ArrayList<>();
    private MainActivity mainActivity;

    @Override
    public void onCreate() {
        super.onCreate();
        Bmob.initialize(this, "YOUR_BMOB_APP_KEY");
        x.Ext.init(this);
    }

    public MainActivity getMainActivity() {
        return mainActivity;
    }

    public void setMainActivity(MainActivity mainActivity) {
        this.mainActivity = mainActivity;
    }
}
