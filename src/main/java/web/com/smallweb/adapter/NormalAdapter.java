/*
 * Builds a list of category sections. Each row shows a category name from classifies and a
 * GridView of that category's WebDemo entries from webs at the same index, so classifies needs an
 * entry for every index of webs. Each bind creates a HomeAdapter for the grid and an
 * OnGridClickListener over the same sub-list. A tapped grid cell is copied into a TransWeb and
 * opened in WebContainerActivity.
 */
package web.com.smallweb.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;

import java.util.List;

import web.com.smallweb.R;
import web.com.smallweb.activity.WebContainerActivity;
import web.com.smallweb.javabean.TransWeb;
import web.com.smallweb.javabean.WebDemo;

public class NormalAdapter extends MyBaseAdapter{

	private List<List<WebDemo>> webs;
	private List<String> classifies;
	
	class ViewHolder{
		TextView normal_tv_class;
		GridView normal_gridview;
		
	}
	public NormalAdapter(Context context, List<List<WebDemo>> webs, List<String> classifies) {
		super(context, webs);
		this.classifies = classifies;
		this.webs = webs;
	}
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder = null;
		if(convertView == null){
			viewHolder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.item_normal, null);
			viewHolder.normal_tv_class = (TextView) convertView.findViewById(R.id.normal_tv_class);
			viewHolder.normal_gridview = (GridView) convertView.findViewById(R.id.normal_gridview);
			convertView.setTag(viewHolder);
		}else{
			viewHolder = (ViewHolder) convertView.getTag();
		}
		viewHolder.normal_tv_class.setText(classifies.get(position));
		// A new grid adapter is made on each bind, so a recycled row always shows the sub-list for
		// its current position.
		HomeAdapter adapter = new HomeAdapter(context, webs.get(position));
		viewHolder.normal_gridview.setAdapter(adapter);
		viewHolder.normal_gridview.setOnItemClickListener(new OnGridClickListener(webs.get(position)));
		return convertView;
	}
	
	private class OnGridClickListener implements AdapterView.OnItemClickListener{

		private List<WebDemo> webDemos;
		public OnGridClickListener(List<WebDemo> webDemos){
			this.webDemos = webDemos;
		}
		@Override
		public void onItemClick(AdapterView<?> parent, View view,
				int position, long id) {
			WebDemo demo = webDemos.get(position);
			startWebActivity(demo);
		}
		
	}
	
	/**
	 * Copies the fields of the tapped entry into a TransWeb, with the create string as its right
	 * value, and passes it under the key transWeb to the started activity.
	 */
	private void startWebActivity(WebDemo demo) {
		Intent intent = new Intent(context,WebContainerActivity.class);
		TransWeb web = new TransWeb();
		web.setUrl(demo.getUrl());
		web.setTitle(demo.getTitle());
		web.setObjectId(demo.getObjectId());
		web.setType(demo.getType());
		web.setSpecial(demo.isSpecial());
		web.setRight(context.getString(R.string.create));
		web.setWebDemo(demo);
		intent.putExtra("transWeb", web);
		context.startActivity(intent);
	}

}
