/*
 * Lists company news rows, each stored as one string holding an image URL and a text joined by the
 * marker @sep@. getView reuses recycled rows through a ViewHolder kept in the row's tag. It splits
 * the string, loads the image over the network and sets the text.
 */
package web.com.smallweb.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

import web.com.smallweb.R;
import web.com.smallweb.utils.ImageUtils;

public class CompanyNewsAdapter extends BaseAdapter{

	private Context context;
	private List<String> companyNews;
	/**
	 * Holder of the row being bound; it is reassigned on every getView call, so it only has
	 * meaning within that call.
	 */
	ViewHolder viewHolder;
	private class ViewHolder{
		
		ImageView company_news_iv;
		TextView company_news_tv_content;
	}
	
	public CompanyNewsAdapter(Context context, List<String> companyNews){
		this.context = context;
		this.companyNews = companyNews;
	}

	@Override
	public int getCount() {
		return companyNews.size();
	}

	@Override
	public Object getItem(int position) {
		return companyNews.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if(convertView == null){
			convertView = LayoutInflater.from(context).inflate(R.layout.item_company_news, null);
			viewHolder = new ViewHolder();
			viewHolder.company_news_iv = (ImageView) convertView.findViewById(R.id.company_news_iv);
			viewHolder.company_news_tv_content = (TextView) convertView.findViewById(R.id.company_news_tv_content);
			convertView.setTag(viewHolder);
		}else{
			viewHolder = (ViewHolder) convertView.getTag();
		}
		String companyNe = companyNews.get(position);
		if(companyNe.contains("@sep@")){
			// Limit -1 keeps trailing empty parts, so "pic@sep@" still yields two entries and
			// info[1] exists as "". With "a@sep@b@sep@c" the row uses "a" and "b" and ignores "c".
			String[] info = companyNe.split("@sep@", -1);
			ImageUtils.loadNetPic(context, viewHolder.company_news_iv, info[0]);
			viewHolder.company_news_tv_content.setText(info[1]);
		}
		return convertView;
	}

}
