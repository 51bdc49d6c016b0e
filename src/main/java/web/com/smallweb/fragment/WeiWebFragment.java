/*
 * Shows the current user's web pages in a grid, merged with the news articles stored locally in
 * DbMyNews. With no user from getMe(), it shows a login tip and switches MainActivity to tab 1.
 * Otherwise it loads through initData whenever the "mynews" broadcast arrives or the user pulls to
 * refresh. initData queries WebPerson rows for the user, and resetData rebuilds the WeiWeb list
 * from those rows plus the local news. A tap opens the page editor or the news viewer, and a
 * long-press asks before deleting. The receiver registered here is stopped in onDestroy.
 */
package web.com.smallweb.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;

import cn.bmob.v3.BmobQuery;
import cn.bmob.v3.exception.BmobException;
import cn.bmob.v3.listener.FindListener;
import cn.bmob.v3.listener.UpdateListener;

import com.bumptech.glide.Glide;

import java.util.ArrayList;
import java.util.List;

import web.com.smallweb.R;
import web.com.smallweb.activity.MainActivity;
import web.com.smallweb.activity.NewsViewActivity;
import web.com.smallweb.activity.WebContainerActivity;
import web.com.smallweb.adapter.WeiWebAdapter;
import web.com.smallweb.db.DbMyNews;
import web.com.smallweb.javabean.MyNews;
import web.com.smallweb.javabean.TransWeb;
import web.com.smallweb.javabean.WebDemo;
import web.com.smallweb.javabean.WebPerson;
import web.com.smallweb.javabean.WeiWeb;
import web.com.smallweb.listener.OnReceiverListener;
import web.com.smallweb.listener.OnRefreshListener;
import web.com.smallweb.utils.BuyUtils;
import web.com.smallweb.view.StandardDialog;

public class WeiWebFragment extends FragmentBase {


    private GridView weiweb_gv;
    private List<WeiWeb> weiWebs;
    private ImageView weiweb_iv_loading;
    private WeiWebAdapter adapter;
    private BuyUtils buyUtils;
    private View view;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Kept in a field because showTip in the async callbacks needs the root view.
        view = inflater.inflate(R.layout.fragment_weiweb, null);
        weiweb_gv = view.findViewById(R.id.weiweb_gv);
        weiweb_iv_loading = view.findViewById(R.id.weiweb_iv_loading);
        weiweb_gv.setOnItemClickListener(onItemClickListener);
        // resetData uses buyUtils to look up each item's WebDemo, which supplies the background
        // picture.
        buyUtils = new BuyUtils(getActivity());
        // In this branch weiWebs and adapter are never created.
        if (getMe() == null) {
            showTip(view, "客官登录之后才能看到哦", null);
            ((MainActivity) getActivity()).selectTab(1);
        } else {
            // The animated loading image stays visible until resetData finishes or a load fails.
            Glide.with(this).load(R.mipmap.loading).into(weiweb_iv_loading);
            weiWebs = new ArrayList<>();
            adapter = new WeiWebAdapter(getContext(), weiWebs);
            weiweb_gv.setAdapter(adapter);


            // Nothing here calls initData directly; the first load happens when the "mynews"
            // broadcast arrives (sent after the WebDemo catalog query responds) or when the user
            // refreshes.
            startReceiver("mynews", new OnReceiverListener() {
                @Override
                public void onReceive(Intent intent) {
                    if ("mynews".equals(intent.getAction())) {
                        initData();
                    }
                }
            });

            initRefresh(view, new OnRefreshListener() {
                @Override
                public void onRefresh() {
                    initData();
                }
            });
        }
        // This listener is set in both branches, not only when a user is present.
        weiweb_gv.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                deleteWeiWebDialog(position);
                // Returning true consumes the long-press, so the normal item click does not also
                // fire.
                return true;
            }
        });
        return view;
    }

    /**
     * The position is captured at long-press time and read when the delete is confirmed.
     */
    private void deleteWeiWebDialog(final int position) {
        showTwoBtnDialog("删除", "确定删除此网页？", new StandardDialog.OnConfirmClickListener() {
            @Override
            public void onConfirmCLick(View view) {
                deleteWeiWeb(position);
            }
        });
    }

    /**
     * A grid item holds either a WebPerson or a MyNews, and WebPerson is checked first. Only on
     * success is that item removed from the list.
     */
    private void deleteWeiWeb(final int position) {
        // The item object is captured here, so the callbacks remove it by reference rather than by
        // index.
        final WeiWeb weiWeb = weiWebs.get(position);
        // The progress dialog is hidden at the start of each delete callback, whether the delete
        // succeeds or fails.
        showProgress50("删除中...");
        if (weiWeb.getWebPerson() != null) {
            weiWeb.getWebPerson().delete(weiWeb.getWebPerson().getObjectId(), new UpdateListener() {
                @Override
                public void done(BmobException e) {
                    hideProgress50();
                    if (e == null) {
                        showToast("删除成功！");
                        weiWebs.remove(weiWeb);
                        adapter.notifyDataSetChanged();
                    } else {
                        showToast("删除失败！");
                    }
                }
            });
        } else if (weiWeb.getMyNews() != null) {
            weiWeb.getMyNews().delete(weiWeb.getMyNews().getObjectId(), new UpdateListener() {
                @Override
                public void done(BmobException e) {
                    hideProgress50();
                    if (e == null) {
                        // The local DbMyNews row is also removed, otherwise the next resetData
                        // would add the article back from the database.
                        DbMyNews.getInstance(getActivity()).deleteOld(weiWeb.getMyNews().getObjectId());
                        showToast("删除成功！");
                        weiWebs.remove(weiWeb);
                        adapter.notifyDataSetChanged();
                    } else {
                        showToast("删除失败！");
                    }
                }
            });
        }
    }

    AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // An item without MyNews is treated as a WebPerson page and opened in the web
            // container.
            WeiWeb weiWeb = weiWebs.get(position);
            if (weiWeb.getMyNews() == null) {
                WebPerson webPerson = weiWeb.getWebPerson();
                startTypeActivity(webPerson);
            } else {
                MyNews myNews = weiWeb.getMyNews();
                Intent intent = new Intent(getActivity(), NewsViewActivity.class);
                intent.putExtra("news", myNews);
                intent.putExtra("from", 0);
                startActivity(intent);
            }
        }
    };


    private void initData() {
        BmobQuery<WebPerson> bmobQuery = new BmobQuery<>();
        // Restricts the query to WebPerson rows whose userId equals the current user's objectId.
        bmobQuery.addWhereEqualTo("userId", getMe().getObjectId());
        bmobQuery.findObjects(new FindListener<WebPerson>() {
            @Override
            public void done(List<WebPerson> webPersonList, BmobException e) {
                if (e == null && webPersonList != null) {
                    resetData(webPersonList);
                } else {
                    // On failure the current grid contents are left as they are; only the loading
                    // image is hidden and a failure tip is shown.
                    weiweb_iv_loading.setVisibility(View.INVISIBLE);
                    showTip(view, "加载失败了", null);
                }
                // Runs after either branch, so the refresh indicator always stops.
                stopRefresh();
            }
        });
    }

    private void resetData(List<WebPerson> webPersonList) {
        // The list is rebuilt from scratch: server pages first, then every article from
        // getAllNews, and this order is the grid order.
        weiWebs.clear();
        List<MyNews> allNews = DbMyNews.getInstance(getActivity()).getAllNews();
        for (WebPerson webPerson : webPersonList) {
            WeiWeb weiWeb = new WeiWeb();
            // The display label depends on "shop", "card" or "rest"; any other type leaves the
            // label unset.
            if (webPerson.getType().equals("shop")) {
                weiWeb.setType("微铺微商");
            } else if (webPerson.getType().equals("card")) {
                weiWeb.setType("个人名片");
            } else if (webPerson.getType().equals("rest")) {
                weiWeb.setType("饭店菜单");
            }
            WebDemo webDemo = buyUtils.getWebDemo(webPerson.getWebDemoId());
            // The background is set only when a matching WebDemo is found for the id.
            if (webDemo != null) weiWeb.setBg(webDemo.getPic());
            weiWeb.setWebPerson(webPerson);
            weiWebs.add(weiWeb);
        }

        for (MyNews news : allNews) {
            WeiWeb weiWeb = new WeiWeb();
            weiWeb.setType("文章");
            weiWeb.setMyNews(news);
            WebDemo webDemo = buyUtils.getWebDemo(news.getWebDemoId());
            if (webDemo != null) weiWeb.setBg(webDemo.getPic());
            weiWebs.add(weiWeb);
        }
        // An empty result shows the tip; otherwise the tip is hidden. The grid is redrawn either way.
        if (weiWebs.size() == 0) {
            showTip(view, "客官还没有网页可用哦，快去创作吧", null);
        } else {
            hideTip();
        }
        adapter.notifyDataSetChanged();
        weiweb_iv_loading.setVisibility(View.INVISIBLE);
    }

    private void startTypeActivity(WebPerson webPerson) {
        Intent intent = new Intent(getContext(), WebContainerActivity.class);
        TransWeb web = new TransWeb();
        // The TransWeb carries the page's fields plus the WebPerson itself, with from set to 1 and
        // the right-hand label set to the edit string.
        web.setFrom(1);
        web.setRight(getString(R.string.edit));
        web.setObjectId(webPerson.getObjectId());
        web.setUrl(webPerson.getUrl());
        web.setTitle(webPerson.getTitle());
        web.setWhatId(webPerson.getWhatId());
        web.setType(webPerson.getType());
        web.setWebDemoId(webPerson.getWebDemoId());
        web.setWebPerson(webPerson);
        web.setSpecial(webPerson.isSpecial());
        intent.putExtra("transWeb", web);
        startActivity(intent);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops the broadcast receiver started in onCreateView.
        stopReceiver();
    }


}
