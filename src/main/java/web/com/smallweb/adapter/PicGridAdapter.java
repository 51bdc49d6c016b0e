/*
 * Fills a grid with pictures named by the strings in pics, each loaded into its cell through
 * ImageUtils.loadLocImage.
 */
package web.com.smallweb.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import java.util.List;

import web.com.smallweb.R;
import web.com.smallweb.utils.ImageUtils;

public class PicGridAdapter extends MyBaseAdapter {
	private List<String> pics;
	public PicGridAdapter(Context context, List<String> pics) {
		super(context, pics);
		this.pics = pics;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if(convertView == null){
			convertView = LayoutInflater.from(context).inflate(R.layout.item_pic_grid, null);
		}
		// No holder is kept, so the image view is looked up again on every bind, and a recycled
		// cell gets the new picture set over the old one.
		ImageView img = (ImageView) convertView.findViewById(R.id.pic_grid_iv);
		ImageUtils.loadLocImage(context, img, pics.get(position));
		return convertView;
	}

}
