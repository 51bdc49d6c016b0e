/*
 * Lists site templates in three categories: it fetches every WebDemo row from Bmob, sorts them by
 * type into company, shop and rest lists, and refreshes a ListView adapter that holds those same
 * lists. The query runs once when the view is created and again on each swipe-to-refresh, which
 * for a signed-in user also passes that user to updateApp.updateData first.
 */
package web.com.smallweb.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import cn.bmob.v3.BmobQuery;
import cn.bmob.v3.BmobUser;
import cn.bmob.v3.exception.BmobException;
import cn.bmob.v3.listener.FindListener;

import java.util.ArrayList;
import java.util.List;

import web.com.smallweb.R;
import web.com.smallweb.adapter.NormalAdapter;
import web.com.smallweb.javabean.User;
import web.com.smallweb.javabean.WebDemo;
import web.com.smallweb.listener.OnRefreshListener;
import web.com.smallweb.server.UpdateApp;

public class FactorylFragment extends FragmentBase {

    private Activity activity;
    private List<String> classifies;
    /**
     * Index i of webs pairs with label i of classifies: 0 company, 1 shop, 2 rest; the add order
     * in onCreateView sets this.
     */
    private List<List<WebDemo>> webs;
    private NormalAdapter adapter;
    private View view;
    private ListView normal_elv_web;
    private List<WebDemo> webShops;
    private List<WebDemo> webRests;
    private List<WebDemo> webCompanys;
    private UpdateApp updateApp;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        activity=getActivity();
        webs=new ArrayList<>();
        classifies=new ArrayList<>();
        webShops=new ArrayList<>();
        webRests=new ArrayList<>();
        webCompanys=new ArrayList<>();
        // The adapter keeps these list objects, so initOrRefresh refills them in place instead of
        // replacing them.
        webs.add(webCompanys);
        webs.add(webShops);
        webs.add(webRests);
        classifies.add("微企官网(有官网，你才是个大老板)");
        classifies.add(getString(R.string.tip_shop));
        classifies.add(getString(R.string.tip_rest));
        view= LayoutInflater.from(activity).inflate(R.layout.fragment_normal, null);
        normal_elv_web= (ListView) view.findViewById(R.id.normal_elv_web);
        adapter=new NormalAdapter(activity,webs,classifies);
        normal_elv_web.setAdapter(adapter);
        updateApp=new UpdateApp(activity);
        initRefresh(view, new OnRefreshListener() {
            @Override
            public void onRefresh() {
                if (isLogin()) updateApp.updateData(BmobUser.getCurrentUser(User.class));
                initOrRefresh();
            }
        });
        initOrRefresh();
        return view;
    }

    private void initOrRefresh(){
        startRefresh();
        // No constraints are set, so the query asks for all WebDemo rows.
        BmobQuery<WebDemo> webDemoBmobQuery = new BmobQuery<>();
        webDemoBmobQuery.findObjects(new FindListener<WebDemo>() {
            @Override
            public void done(List<WebDemo> list, BmobException e) {
                // The lists are emptied before the error check, so a failed query leaves them
                // empty.
                webShops.clear();
                webRests.clear();
                webCompanys.clear();
                if (e == null) {
                    if(list!=null) {
                        for (WebDemo webDemo :
                                list) {
                            // Types are matched exactly; a row whose type is none of shop, rest or
                            // company is left out of every list.
                            if (webDemo.getType().equals("shop")) {
                                webShops.add(webDemo);
                            } else if (webDemo.getType().equals("rest")) {
                                webRests.add(webDemo);
                            } else if(webDemo.getType().equals("company")) {
                                webCompanys.add(webDemo);
                            }
                        }
                        adapter.notifyDataSetChanged();
                    }
                }
                // Runs on success and on error alike, so the refresh spinner started above stops
                // once the query answers.
                stopRefresh();
            }
        });
    }
}
