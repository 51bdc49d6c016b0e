/*
 * Loads the web templates of one type from Bmob, excluding the one whose id came in as webId, and
 * shows them in a grid. A failed load shows a retry panel whose tap reruns the same query. Tapping
 * a template opens WebContainerActivity with a TransWeb whose right button and from code depend on
 * whether the template is free or already bought.
 */
package web.com.smallweb.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.LinearLayout;

import cn.bmob.v3.BmobQuery;
import cn.bmob.v3.exception.BmobException;
import cn.bmob.v3.listener.FindListener;

import java.util.ArrayList;
import java.util.List;

import web.com.smallweb.R;
import web.com.smallweb.adapter.HomeAdapter;
import web.com.smallweb.javabean.TransWeb;
import web.com.smallweb.javabean.WebDemo;
import web.com.smallweb.utils.ListUtils;
import web.com.smallweb.utils.SharePreUtils;
import web.com.smallweb.view.SwingIndicator;

public class WebDemoActivity extends ActivityBase {

    private GridView webdemo_gv;
    private SwipeRefreshLayout webdemo_srl;
    private HomeAdapter webDemoAdapter;
    private List<WebDemo> webDemos;
    private String type;
    private String whatId;
    private String webId;
    private SwingIndicator webdemo_loading;
    private LinearLayout webdemo_rl_loadfail;
    /**
     * Static reference to the latest created instance, set at the end of onCreate.
     */
    public static Activity changeActivity;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_webdemo);
        type = getIntent().getStringExtra("type");
        whatId = getIntent().getStringExtra("whatId");
        webId = getIntent().getStringExtra("webId");
        initTitle(R.string.title_change);
        initView();
        changeActivity=this;
    }

    private void initView() {
        webDemos = new ArrayList<>();
        webdemo_gv = (GridView) findViewById(R.id.webdemo_gv);
        webdemo_srl = (SwipeRefreshLayout) findViewById(R.id.webdemo_srl);
        webdemo_srl.setColorSchemeResources(R.color.main_color);
        // Pull-to-refresh is disabled; reloading happens only through the retry panel.
        webdemo_srl.setEnabled(false);
        webDemoAdapter = new HomeAdapter(this, this.webDemos);
        webdemo_gv.setAdapter(webDemoAdapter);
        webdemo_gv.setOnItemClickListener(new OnGridClickListener());
        webdemo_loading = (SwingIndicator) findViewById(R.id.webdemo_loading);
        webdemo_rl_loadfail = (LinearLayout) findViewById(R.id.webdemo_rl_loadfail);
        webdemo_rl_loadfail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                initData();
            }
        });
        initData();
    }

    private void initData() {
        webdemo_loading.setVisibility(View.VISIBLE);
        webdemo_rl_loadfail.setVisibility(View.INVISIBLE);
        BmobQuery<WebDemo> typeQuery = new BmobQuery<WebDemo>();
        // Both conditions are combined with and: same type as requested and objectId different
        // from webId, so the current template is never listed.
        typeQuery.addWhereEqualTo("type", type);

        BmobQuery<WebDemo> otherQuery = new BmobQuery<WebDemo>();
        otherQuery.addWhereNotEqualTo("objectId", webId);
        List<BmobQuery<WebDemo>> andQuery = new ArrayList<BmobQuery<WebDemo>>();
        andQuery.add(typeQuery);
        andQuery.add(otherQuery);
        BmobQuery<WebDemo> query = new BmobQuery<WebDemo>();
        query.and(andQuery);
        // The list is emptied before the query, and the adapter is notified only after a
        // successful result adds the new items.
        webDemos.clear();
        query.findObjects(new FindListener<WebDemo>() {
            @Override
            public void done(List<WebDemo> list, BmobException e) {
                // The spinner hides on both outcomes; only an exception shows the retry panel,
                // while a null list on success leaves the grid as is.
                webdemo_loading.setVisibility(View.INVISIBLE);
                if (e == null) {
                    if (list != null) {
                        webDemos.addAll(list);
                        webDemoAdapter.notifyDataSetChanged();
                    }
                } else {
                    webdemo_rl_loadfail.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    private class OnGridClickListener implements AdapterView.OnItemClickListener {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // The position indexes webDemos directly, which is the list the adapter was built on.
            WebDemo webDemo = webDemos.get(position);
            startWebActivity(webDemo);
        }
    }

    private void startWebActivity(WebDemo webDemo) {
        Intent intent = new Intent(this, WebContainerActivity.class);
        TransWeb transWeb = new TransWeb();
        // The container URL gets the WhatId query, e.g. with whatId 42 a.html becomes
        // a.html?WhatId=42.
        transWeb.setUrl(webDemo.getUrl() + "?WhatId=" + whatId);
        transWeb.setTitle(webDemo.getTitle());
        transWeb.setObjectId(webDemo.getObjectId());
        transWeb.setType(webDemo.getType());
        // Free templates and ones whose id is in the stored buy ids get from 6 and the change
        // label; any other, e.g. priced 5 and not bought, gets from 5 and the buy label.
        if (webDemo.getPriceInt() == 0 || ListUtils.isHasStr(SharePreUtils.instance(this).getBuyIds(), webDemo.getObjectId())) {
            transWeb.setFrom(6);
            transWeb.setRight(getString(R.string.change));
        } else {
            transWeb.setFrom(5);
            transWeb.setRight(getString(R.string.buy));
        }
        transWeb.setWebDemo(webDemo);
        intent.putExtra("transWeb", transWeb);
        startActivity(intent);
    }


}
