/*
 * Stores per-user app settings in a private SharedPreferences file whose name is the current Bmob
 * user's objectId followed by "track_share". Each logged-in account therefore keeps its own
 * password, account name, service and share URLs, splash image, logout and first-launch flags,
 * selected address and two id lists. instance() hands back a cached object but replaces it
 * whenever the current user's id differs, so callers that go through instance() follow user
 * switches. Each setter writes one key and commits, and each getter falls back to a default when
 * sp is null or the key is absent. The add methods read the whole list, append to it and write it
 * back.
 */
package web.com.smallweb.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import cn.bmob.v3.BmobUser;

import java.util.ArrayList;
import java.util.List;

import web.com.smallweb.javabean.User;

/**
 * SharePreUtils工具类
 */
public class SharePreUtils
{
    private SharedPreferences sp;
    private User user;
    private String id;
    private static SharePreUtils sharePreUtils;

    /**
     * Always builds a fresh object to learn the current user id, then keeps the cached one only if
     * the ids match. For example, after logging out of user A and into user B the ids differ, the
     * cache is replaced and later reads go to B's file.
     */
    public static SharePreUtils instance(Context context)
    {
        SharePreUtils now = new SharePreUtils(context);
        if (sharePreUtils == null || !TextUtils.equals(now.id, sharePreUtils.id))
            sharePreUtils = now;
        return sharePreUtils;
    }

    public SharePreUtils(Context context)
    {
        // If looking up the current user throws, the trace is printed and user stays null, which
        // falls through to the empty id below.
        try {
            user = BmobUser.getCurrentUser(User.class);
        }catch (Exception e){
            e.printStackTrace();
        }
        id = user==null ? "" : user.getObjectId();
        // With no user the id is empty and the file is plain "track_share", shared by every
        // logged-out session; an objectId "abc" gives "abctrack_share".
        sp = context.getSharedPreferences(id+"track_share", Context.MODE_PRIVATE);
    }

    /**
     * 设置密码
     *
     * @param password
     */
    public void setPassWord(String password)
    {
        SharedPreferences.Editor edit = sp.edit();
        edit.putString("password", password);
        // commit() writes synchronously, and its boolean result is ignored here.
        edit.commit();
    }

    /**
     * 得到密码
     *
     * @return
     */
    public String getPassWord()
    {
        if (sp == null)
            return null;
        return sp.getString("password", "DEFAULT_PASSWORD_PLACEHOLDER");
    }

    /**
     * 设置用户账号
     *
     * @param username
     */
    public void setUserName(String username)
    {
        SharedPreferences.Editor edit = sp.edit();
        edit.putString("username", username);
        edit.commit();
    }

    /**
     * 得到用户账号
     *
     * @return
     */
    public String getUserName()
    {
        if (sp == null)
            return null;
        return sp.getString("username", null);
    }

    /**
     * 设置APP服务地址
     *
     * @param url
     */
    public void setAppUrl(String url)
    {
        SharedPreferences.Editor edit = sp.edit();
        edit.putString("appurl", url);
        edit.commit();
    }

    /**
     * 得到APP服务地址
     *
     * @return
     */
    public String getAppUrl()
    {
        if (sp == null)
            return "";
        return sp.getString("appurl", "");
    }

    /**
     * 设置APP分享地址
     *
     * @param url
     */
    public void setShareUrl(String url)
    {
        SharedPreferences.Editor edit = sp.edit();
        edit.putString("shareurl", url);
        edit.commit();
    }

    /**
     * 得到APP分享地址
     *
     * @return
     */
    public String getShareUrl()
    {
        if (sp == null)
            return "";
        return sp.getString("shareurl", "");
    }

    /**
     * 设置手动授权退出
     *
     * @param out
     */
    public void setLogout(boolean out)
    {
        SharedPreferences.Editor edit = sp.edit();
        edit.putBoolean("islogout", out);
        edit.commit();
    }

    /**
     * 得到手动授权退出
     *
     * @return
     */
    public boolean isLogout()
    {
        if (sp == null)
            return false;
        return sp.getBoolean("islogout", false);
    }

    /**
     * 设置启动图片
     *
     * @param pic
     */
    public void setSplashPic(String pic)
    {
        SharedPreferences.Editor edit = sp.edit();
        edit.putString("splashPic", pic);
        edit.commit();
    }

    /**
     * 得到启动图片
     *
     * @return
     */
    public String getSplashPic()
    {
        if (sp == null)
            return "";
        return sp.getString("splashPic", "");
    }

    /**
     * app第一次启动
     *
     * @param first
     */
    public void setAppFirst(boolean first)
    {
        SharedPreferences.Editor edit = sp.edit();
        edit.putBoolean("appfirst", first);
        edit.commit();
    }

    /**
     * app第一次启动
     *
     * @return
     */
    public boolean isAppFirst()
    {
        // Defaults to true, so a new install, or the first access under a new user file, counts as
        // a first launch.
        if (sp == null)
            return true;
        return sp.getBoolean("appfirst", true);
    }

    /**
     * 设置已阅
     * @param ids
     */
    public void setBuyIds(List<String> ids)
    {
        SharedPreferences.Editor edit = sp.edit();
        edit.putString("buyIds", ListUtils.listToStr(ids));
        edit.commit();
    }

    /**
     * 得到已阅
     * @return
     */
    public List<String> getBuyIds()
    {
         // Returns null, not an empty list, when nothing is stored, so callers must check for
         // null.
         if (sp == null)
            return null;

        String strs = sp.getString("buyIds", "");
        if (TextUtils.isEmpty(strs))
            return null;
        else
            return ListUtils.strToList(strs);
    }

    /**
     * 增加新的阅读
     * @param id
     */
    public void addBuyIds(String id)
    {
        // Ids are appended without removing duplicates, so buying the same item twice stores it
        // twice; WebStateUtils compares these counts.
        List<String> ids = getBuyIds();
        if (ids == null)
            ids = new ArrayList<String>();
        ids.add(id);
        setBuyIds(ids);
    }

    /**
     * 设置检阅
     * @param ids
     */
    public void setWebIds(List<String> ids)
    {
        SharedPreferences.Editor edit = sp.edit();
        edit.putString("webIds", ListUtils.listToStr(ids));
        edit.commit();
    }

    /**
     * 得到检阅
     * @return
     */
    public List<String> getWebIds()
    {
         if (sp == null)
            return null;

        String strs = sp.getString("webIds", "");
        if (TextUtils.isEmpty(strs))
            return null;
        else
            return ListUtils.strToList(strs);
    }

    /**
     * 增加新的阅读
     * @param id
     */
    public void addWebIds(String id)
    {
        // Same read-append-write as addBuyIds; a repeated view adds another copy of the id.
        List<String> ids = getWebIds();
        if (ids == null)
            ids = new ArrayList<String>();
        ids.add(id);
        setWebIds(ids);
    }

    /**
     * 设置选中地址
     * @param address
     */
    public void setSelectAddress(String address)
    {
        SharedPreferences.Editor edit = sp.edit();
        edit.putString("address", address);
        edit.commit();
    }

    /**
     * 得到选中地址
     * @return
     */
    public String getSelectAddress()
    {
         if (sp == null)
            return "";

        return sp.getString("address", "");
    }
}
