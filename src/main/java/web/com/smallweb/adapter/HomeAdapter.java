/*
 * Shows WebDemo entries as rows with a picture, a title and a price, reusing recycled views
 * through a ViewHolder stored in the tag. It keeps its own reference to the list and overrides the
 * count, item and id methods to read from it. NormalAdapter creates one of these for each category
 * grid.
 */
package web.com.smallweb.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

import web.com.smallweb.R;
import web.com.smallweb.javabean.WebDemo;
import web.com.smallweb.utils.ImageUtils;

public class HomeAdapter extends MyBaseAdapter {
	private List<WebDemo> webs;
	/**
	 * Holder of the row currently being bound, replaced on each getView call.
	 */
	ViewHolder viewHolder;
	public HomeAdapter(Context context, List<WebDemo> webs) {
		super(context, webs);
		this.webs = webs;
	}
	@Override
	public int getCount() {
		return webs.size();
	}
	@Override
	public Object getItem(int position) {
		return webs.get(position);
	}
	@Override
	public long getItemId(int position) {
		return position;
	}
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if(convertView == null){
			convertView = LayoutInflater.from(context).inflate(R.layout.item_home, null);
			viewHolder = new ViewHolder();
			viewHolder.view_iv_pic = (ImageView) convertView.findViewById(R.id.home_iv_pic);
			viewHolder.view_tv_title = (TextView) convertView.findViewById(R.id.home_tv_title);
			viewHolder.home_tv_price = (TextView) convertView.findViewById(R.id.home_tv_price);
			convertView.setTag(viewHolder);
		}else{
			viewHolder = (ViewHolder) convertView.getTag();
		}
		WebDemo demo = webs.get(position);
		// The picture comes from the URL in getPic through ImageUtils, while the title and the
		// price are set as plain text.
		ImageUtils.loadNetPic(context, viewHolder.view_iv_pic, demo.getPic());
		viewHolder.view_tv_title.setText(demo.getTitle());
		viewHolder.home_tv_price.setText(demo.getPrice());
        
		return convertView;
	}
	private class ViewHolder{
		ImageView view_iv_pic;
		TextView view_tv_title;
		TextView home_tv_price;
	}
	
}
