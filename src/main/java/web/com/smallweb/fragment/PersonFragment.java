/*
 * Loads every WebDemo record from Bmob and splits them by type into a card list and a news list,
 * which NormalAdapter shows under the matching classify headings. Each query response also caches
 * the full list on WebApp and broadcasts the "mynews" action, which WeiWebFragment listens for to
 * reload. The same load runs on creation and on pull-to-refresh. Before reloading, a refresh also
 * calls UpdateApp for a logged-in user.
 */
package web.com.smallweb.fragment;

import android.app.Activity;
import android.content.Intent;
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
import web.com.smallweb.WebApp;
import web.com.smallweb.adapter.NormalAdapter;
import web.com.smallweb.javabean.User;
import web.com.smallweb.javabean.WebDemo;
import web.com.smallweb.listener.OnRefreshListener;
import web.com.smallweb.server.UpdateApp;

public class PersonFragment extends FragmentBase {

	private Activity activity;
	private ListView normal_elv_web;
	private List<List<WebDemo>> webs;
	private NormalAdapter adapter;
	private View view;
	private UpdateApp updateApp;
	private List<String> classifies;
	private List<WebDemo> webCards;
	private List<WebDemo> webNews;

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		activity = getActivity();
		// Index 0 of webs holds cards and index 1 holds news, matching the order of classifies.
		// The adapter holds these same list objects, so later loads clear and refill them in place
		// and then notify the adapter.
		webs = new ArrayList<>();
		classifies = new ArrayList<>();
		webCards = new ArrayList<>();
		webNews = new ArrayList<>();
		webs.add(webCards);
		webs.add(webNews);

		classifies.add(getString(R.string.tip_card));
		classifies.add(getString(R.string.tip_news));

		view = LayoutInflater.from(activity).inflate(R.layout.fragment_normal, null);
		normal_elv_web = view.findViewById(R.id.normal_elv_web);
		adapter = new NormalAdapter(activity, webs, classifies);
		normal_elv_web.setAdapter(adapter);

		updateApp = new UpdateApp(activity);

		initRefresh(view, new OnRefreshListener() {
			@Override
			public void onRefresh() {
				if (isLogin()) {
					// Only a logged-in user triggers the UpdateApp call with the current Bmob
					// user; the catalog reload below runs either way.
					updateApp.updateData(BmobUser.getCurrentUser(User.class));
				}
				initOrRefresh();
			}
		});

		initOrRefresh();
		return view;
	}

	private void initOrRefresh() {
		startRefresh();
		// The query has no conditions, so it asks for every WebDemo row.
		BmobQuery<WebDemo> bmobQuery = new BmobQuery<>();
		bmobQuery.findObjects(new FindListener<WebDemo>() {
			@Override
			public void done(List<WebDemo> webDemoList, BmobException e) {

				// The app-wide cache is replaced only when a list came back, so a failed query
				// keeps the previous cache.
				if (webDemoList != null) ((WebApp) activity.getApplication()).webDemos = webDemoList;

				// The lists are cleared and the broadcast is sent on every response, including
				// errors.
				webCards.clear();
				webNews.clear();
				Intent intent = new Intent();
				intent.putExtra("from", "first");
				intent.setAction("mynews");
				activity.sendBroadcast(intent);
				if (e == null && webDemoList != null) {
					for (WebDemo webDemo : webDemoList) {
						// Records whose type is neither "card" nor "news" are left out of both
						// lists.
						if (webDemo.getType().equals("card")) {
							webCards.add(webDemo);
						} else if (webDemo.getType().equals("news")) {
							webNews.add(webDemo);
						}
					}
					adapter.notifyDataSetChanged();
				}
				// Runs on both success and failure, so the refresh indicator always stops.
				stopRefresh();
			}
		});
	}
}
