/*
 * Hosts the app's four tabbed pages: 微页, 创作, 物淘 and 我的. The fourth page is MeFrgment for a
 * signed-in user and LoginFragment otherwise. initFragment, the icon arrays and mTitles share one
 * order, and removeTab drops index 2 from all of them together so that a tab position always
 * indexes the right icon and title. On creation it sets a per-user file root, registers itself in
 * WebApp so a later login can finish it, asks for storage and phone-state permissions, loads
 * purchases, checks a Bmob record for a newer version and may open a page from a launch extra.
 * Permission requests store a single listener that onRequestPermissionsResult later calls back.
 */
package web.com.smallweb.activity;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.design.widget.TabLayout;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.bmob.v3.BmobQuery;
import cn.bmob.v3.exception.BmobException;
import cn.bmob.v3.listener.QueryListener;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import web.com.smallweb.R;
import web.com.smallweb.WebApp;
import web.com.smallweb.adapter.ViewPagerAdapter;
import web.com.smallweb.constant.Constants;
import web.com.smallweb.constant.FileConstant;
import web.com.smallweb.fragment.FragmentBase;
import web.com.smallweb.fragment.HomeFrgment;
import web.com.smallweb.fragment.LoginFragment;
import web.com.smallweb.fragment.MeFrgment;
import web.com.smallweb.fragment.WeiWebFragment;
import web.com.smallweb.server.UpdateApp;
import web.com.smallweb.shopgo.ShopFragment;
import web.com.smallweb.utils.BuyUtils;
import web.com.smallweb.utils.ListUtils;
import web.com.smallweb.utils.SharePreAllUtils;
import web.com.smallweb.utils.SystemUtils;
import web.com.smallweb.utils.TimeUtil;
import web.com.smallweb.view.NoScrollViewPager;
import web.com.smallweb.view.StandardDialog;

public class MainActivity extends ActivityBase {
    private NoScrollViewPager mViewPager;
    private TabLayout mTablayout;
    private FragmentBase homeFragment;
    private FragmentBase weiwebFragment;
    private FragmentBase meFragment;

    private ViewPagerAdapter adapter;
    /**
     * Unselected tab icons, indexed by tab position in the same order as fragmentBases and
     * mTitles.
     */
    private int[] tabIconsNormal = {
            R.mipmap.tab_bottom_fac_normal,
            R.mipmap.tab_bottom_home_normal,
            R.mipmap.tab_shopgo,
            R.mipmap.tab_bottom_me_normal};

    private int[] tabIconsPress = {
            R.mipmap.tab_bottom_fac_press,
            R.mipmap.tab_bottom_home_press,
            R.mipmap.tab_shopgo,
            R.mipmap.tab_bottom_me_press};
    private String[] mTitles = {"微页", "创作", "物淘", "我的"};
    private List<Fragment> fragmentBases = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        initView();
        // The storage root becomes <external storage>/SmallWeb/<user objectId>, so each signed-in
        // user gets a separate folder; when nobody is signed in, the root is left unchanged.
        if (isLogin()) {
            me.update(null);
            FileConstant.ROOT_FILE_PATH = Environment.getExternalStorageDirectory() + "/SmallWeb/" + me.getObjectId();
        }
        WebApp app = (WebApp) getApplication();
        // Registering here lets LoginActivity finish this instance after a successful login.
        app.setMainActivity(this);
        requestPemissions();  //申请读取写入权限
        initBuys();
        updateAPP();
        gotoAD();
    }

    private void gotoAD(){
        // Only a launch intent carrying isclickad=true opens the page. The VIEW intent is tied to
        // the stock browser component and is started only if resolveActivity finds it, so on
        // devices without that browser nothing happens.
        boolean isclickad = getIntent().getBooleanExtra("isclickad",false);
        if (isclickad) {
            Intent intent = new Intent();
            intent.setAction("android.intent.action.VIEW");
            Uri content_url = Uri.parse("http://app.example/app/page.html");
            intent.setData(content_url);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setClassName("com.android.browser","com.android.browser.BrowserActivity");
            if (getPackageManager().resolveActivity(intent, 0) != null)
                startActivity(intent);
        }
    }

    private void initBuys() {
        if (me != null) {
            BuyUtils buyUtils = new BuyUtils(this);
            buyUtils.getAllBuys();
        }
    }

    private void requestPemissions() {
        // Granting needs no action. A refusal opens the app settings page right away, and
        // onRequestPermissionsResult also shows the tips dialog.
        requestPermission(new OnPermissionResponseListener() {
                              @Override
                              public void onSuccess(String[] permissions) {
                              }

                              @Override
                              public void onFail() {
                                  startAppSettings();
                              }
                          },
                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.READ_EXTERNAL_STORAGE
        );
    }

    private void initView() {
        initFragment();
        mTablayout = (TabLayout) findViewById(R.id.main_tab);
        mViewPager = (NoScrollViewPager) findViewById(R.id.main_vp);
        adapter = new ViewPagerAdapter(getSupportFragmentManager(), fragmentBases);
        mViewPager.setAdapter(adapter);
        mTablayout.setupWithViewPager(mViewPager, false);
        // A limit of 4 keeps every page alive, so switching tabs does not recreate the fragments.
        mViewPager.setOffscreenPageLimit(4);
        mViewPager.setCurrentItem(0);
        mTablayout.addOnTabSelectedListener(tabSelectedListener);
        // All four custom tab views are built first, and the shop tab is removed afterwards if
        // needed, so removeTab always finds it at position 2.
        for (int i = 0; i < 4; i++) {
            addTab(i);
        }

        SharePreAllUtils preAllUtils = new SharePreAllUtils(this);
        boolean isshowShop = preAllUtils.IsShowShop();
        // While the IsShowShop preference is false, the shop tab is hidden on two fixed calendar
        // days. On any other day the flag is set to true, and from then on the tab is never
        // removed.
        if (!isshowShop) {
            if (isSameDay()) {
                removeTab();
            } else {
                preAllUtils.setIsShowShop(true);
            }
        }
    }

    private boolean isSameDay() {
        // True only when today falls on one of the two hard-coded days; the times in the strings
        // are ignored because only the date is compared.
        return TimeUtil.isSameDate(new Date(), TimeUtil.stringToDate("2020-06-17 00:00:00", "yyyy-MM-dd HH:mm:ss")) || TimeUtil.isSameDate(new Date(), TimeUtil.stringToDate("2020-06-18 00:00:00", "yyyy-MM-dd HH:mm:ss"));
    }

    private void removeTab() {
        // Position 2 is removed from the tab strip, the adapter and all three parallel arrays. For
        // example, after removal the tab at position 2 is 我的, and tabIconsPress[2] and mTitles[2]
        // now also point to 我的.
        mTablayout.removeTab(mTablayout.getTabAt(2));
        adapter.removeItem(2);
        tabIconsNormal = ListUtils.removeOne(tabIconsNormal, 2);
        tabIconsPress = ListUtils.removeOne(tabIconsPress, 2);
        mTitles = ListUtils.removeOne(mTitles, 2);
    }

    private void addTab(int index) {
        View tabview = LayoutInflater.from(MainActivity.this).inflate(R.layout.item_tab_bottom, null);
        ImageView iv_icon = (ImageView) tabview.findViewById(R.id.tab_iv_icon);
        TextView tv_title = (TextView) tabview.findViewById(R.id.tab_tv_title);
        // Only the tab matching the pager's current item, position 0 at start-up, gets the pressed
        // icon and the main colour; the others keep the default text colour until selected.
        if (index == mViewPager.getCurrentItem()) {
            iv_icon.setImageResource(tabIconsPress[index]);
            tv_title.setTextColor(getmColor(R.color.main_color));
        } else {
            iv_icon.setImageResource(tabIconsNormal[index]);
        }
        tv_title.setText(mTitles[index]);
        mTablayout.getTabAt(index).setCustomView(tabview);
    }

    /**
     * Changes the selected tab's custom view to the pressed icon and main colour, and the
     * deselected one to the normal icon and tab_normal colour, looking up both by
     * tab.getPosition() in the shared arrays.
     */
    TabLayout.OnTabSelectedListener tabSelectedListener = new TabLayout.OnTabSelectedListener() {
        @Override
        public void onTabSelected(TabLayout.Tab tab) {
            View view = tab.getCustomView();
            ImageView iv_icon = (ImageView) view.findViewById(R.id.tab_iv_icon);
            TextView tv_title = (TextView) view.findViewById(R.id.tab_tv_title);
            iv_icon.setImageResource(tabIconsPress[tab.getPosition()]);
            tv_title.setText(mTitles[tab.getPosition()]);
            tv_title.setTextColor(getmColor(R.color.main_color));
        }

        @Override
        public void onTabUnselected(TabLayout.Tab tab) {
            View view = tab.getCustomView();
            ImageView iv_icon = (ImageView) view.findViewById(R.id.tab_iv_icon);
            TextView tv_title = (TextView) view.findViewById(R.id.tab_tv_title);
            iv_icon.setImageResource(tabIconsNormal[tab.getPosition()]);
            tv_title.setText(mTitles[tab.getPosition()]);
            tv_title.setTextColor(getmColor(R.color.tab_normal));
        }

        @Override
        public void onTabReselected(TabLayout.Tab tab) {
        }
    };

    private void initFragment() {
        homeFragment = new HomeFrgment();
        weiwebFragment = new WeiWebFragment();
        // The order added here defines the page positions, which must match mTitles and the icon
        // arrays: 0 微页, 1 创作, 2 shop, 3 me.
        fragmentBases.add(weiwebFragment);
        fragmentBases.add(homeFragment);

        ShopFragment shopFragment = new ShopFragment();
        fragmentBases.add(shopFragment);
        if (isLogin()) {
            meFragment = new MeFrgment();
        } else {
            meFragment = new LoginFragment();
        }
        fragmentBases.add(meFragment);
    }

    public void selectTab(int pos) {
        mViewPager.setCurrentItem(pos);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request codes 0, 1 and 2 are passed to the fourth-page fragment; any other code is only
        // handled by the superclass.
        switch (requestCode) {
            case 0:
            case 1:
            case 2:
                meFragment.onActivityResult(requestCode, resultCode, data);
                break;
        }
    }

    private long firstTime;

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                long secondTime = System.currentTimeMillis();
                // firstTime starts at 0, so the first press always shows the toast. A second press
                // within 2000 ms moves the task to the background instead of finishing it; for
                // example, presses at t=10000 and t=11500 give a difference of 1500, which sends
                // the app to the background.
                if (secondTime - firstTime > 2000) {
                    Toast.makeText(MainActivity.this, "再按一次退出程序", Toast.LENGTH_SHORT).show();
                    firstTime = secondTime;
                    return true;
                } else {
                    moveTaskToBack(true);
                    return true;
                }
        }
        return super.onKeyDown(keyCode, event);
    }

    public interface OnPermissionResponseListener {
        void onSuccess(String[] permissions);

        void onFail();
    }

    private OnPermissionResponseListener onPermissionResponseListener;

    /**
     * 请求权限
     */
    public void requestPermission(OnPermissionResponseListener listener, String... permissions) {
        // Only one listener is kept, so a second request before the first result replaces the
        // earlier callback.
        onPermissionResponseListener = listener;
        if (checkPermissions(permissions)) {
            if (onPermissionResponseListener != null) //已有权限
                onPermissionResponseListener.onSuccess(permissions);
        } else {
            ActivityCompat.requestPermissions(this, permissions, REQUEST_CODE_PERMISSION);
        }
    }

    /**
     * 检查权限
     */
    public boolean checkPermissions(String... permissions) {
        // Before Android M, permissions are granted at install time, so the check always passes.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return true;
        }
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    /**
     * 获取权限集中需要申请权限的列表
     */
    private List<String> getDeniedPermissions(String... permissions) {
        // Lists each permission that is either not granted or for which the system suggests
        // showing a rationale.
        List<String> needRequestPermissionList = new ArrayList<>();
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED ||
                    ActivityCompat.shouldShowRequestPermissionRationale(this, permission)) {
                needRequestPermissionList.add(permission);
            }
        }
        return needRequestPermissionList;
    }

    /**
     * 请求权限后回调的方法
     *
     * @param requestCode  是我们自己定义的权限请求码
     * @param permissions  是我们请求的权限名称数组
     * @param grantResults 是我们在弹出页面后是否允许权限的标识数组，数组的长度对应的是权限名称数组的长度，数组的数据0表示允许权限，-1表示我们点击了禁止权限
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Results for other request codes are ignored here.
        if (requestCode == REQUEST_CODE_PERMISSION) {
            if (verifyPermissions(grantResults)) {
                if (onPermissionResponseListener != null)
                    onPermissionResponseListener.onSuccess(permissions);
            } else {
                if (onPermissionResponseListener != null)
                    onPermissionResponseListener.onFail();
                showTipsDialog();
            }
        }
    }

    /**
     * Request code that ties onRequestPermissionsResult back to requestPermission.
     */
    private int REQUEST_CODE_PERMISSION = 153;

    /**
     * 检测是否说有的权限都已经授权
     */
    private boolean verifyPermissions(int[] grantResults) {
        // Any single denial fails the check; an empty results array passes, because the loop never
        // runs.
        for (int grantResult : grantResults) {
            if (grantResult != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    /**
     * 显示提示对话框
     */
    private void showTipsDialog() {
        new AlertDialog.Builder(this)
                .setTitle(getString(R.string.string_waring))
                .setMessage(getString(R.string.string_request_permission_tips))
                .setNegativeButton(getString(R.string.string_cancle), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                })
                .setPositiveButton(getString(R.string.string_sure), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        startAppSettings();
                    }
                })
                .show();
    }

    /**
     * 启动应用的设置页面
     */
    public void startAppSettings() {
        // Opens this app's system details page, using the "package:" URI built from its own
        // package name.
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        intent.setData(Uri.parse("package:" + getPackageName()));
        startActivity(intent);
    }

    /**
     * 检查新版本
     */
    private void updateAPP() {
        BmobQuery<web.com.smallweb.javabean.System> query = new BmobQuery<>();
        // Loads one fixed System record by object id. On success it updates Constants.Share_Url,
        // then compares the record's version string, parsed as an int, with the installed version
        // number from SystemUtils; a query error only shows a toast.
        query.getObject("WBUuKKKQ", new QueryListener<web.com.smallweb.javabean.System>() {
            @Override
            public void done(final web.com.smallweb.javabean.System data, BmobException e) {
                if (e == null) {
                    Constants.Share_Url = data.getShare_url();
                    int adnVersion = Integer.valueOf(data.getVersion());
                    // A dialog appears only when the remote version is strictly higher, e.g.
                    // remote 12 against installed 11; an equal version does nothing.
                    if (adnVersion > SystemUtils.getVersionNum(MainActivity.this)) {
                        showTwoBtnDialog("下载", data.getExplain(), new StandardDialog.OnConfirmClickListener() {
                            @Override
                            public void onConfirmCLick(View v) {
                                showToast("后台下载中");
                                // Confirming starts UpdateApp with the record's file URL; the
                                // toast tells the user the download runs in the background.
                                UpdateApp updateApp = new UpdateApp(MainActivity.this);
                                updateApp.updateApp(data.getFileUrl());
                            }
                        });
                    }
                } else {
                    showToast(R.string.msg_down_url_fail);
                }
            }
        });
    }
}
