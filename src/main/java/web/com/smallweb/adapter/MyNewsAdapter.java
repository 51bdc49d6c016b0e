/*
 * Binds MyNews entries into RecyclerView rows showing the title, type, author, a formatted time
 * and the first image found in the entry's HTML. onCreateViewHolder inflates a row, and
 * MViewHolder looks up its views once. onBindViewHolder fills the views from the list and attaches
 * click and long-click handlers that pass the position to the listeners. The listeners must be set
 * before rows are bound, because each handler is attached only when its listener is non-null at
 * bind time.
 */
package web.com.smallweb.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

import web.com.smallweb.R;
import web.com.smallweb.javabean.MyNews;
import web.com.smallweb.listener.OnRecyItemClickListener;
import web.com.smallweb.listener.OnRecyItemLongClickListener;
import web.com.smallweb.utils.ImageUtils;
import web.com.smallweb.utils.TimeUtil;
import web.com.smallweb.utils.WebUtils;

public class MyNewsAdapter extends RecyclerView.Adapter<MyNewsAdapter.MViewHolder>{
	
	private List<MyNews> list;
	private Context context;
	private OnRecyItemClickListener onRecyItemClickListener;

	private OnRecyItemLongClickListener onRecyItemLongClickListener;

	public void setOnItemClickListener(OnRecyItemClickListener listener) {
		this.onRecyItemClickListener = listener;  
    }
	
	public void setOnItemLongClickListener(OnRecyItemLongClickListener listener) {
		this.onRecyItemLongClickListener = listener;  
    }
	
	public MyNewsAdapter(Context context, List<MyNews> list){
		this.context = context;
		this.list = list;
		
	}

	@Override
	public MViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		// Passing parent with attachToRoot false gives the row layout parameters from the
		// RecyclerView without adding it there; the RecyclerView adds the row itself.
		View view = LayoutInflater.from(context).inflate(R.layout.item_mynews, parent, false);
		return new MViewHolder(view);
	}

	@Override
	public void onBindViewHolder(MViewHolder holder, final int position) {
		MyNews news = list.get(position);
		holder.mynews_tv.setText(news.getTitle());
		holder.mynews_type.setText(news.getType());
		holder.mynews_author.setText(news.getAuthor());
		// The time field is a number held as a string. It is parsed to a long, turned into a date
		// string by TimeUtil.longToString, then reshaped by TimeUtil.formatTime.
		holder.mynews_time.setText(TimeUtil.formatTime(TimeUtil.longToString(Long.parseLong(news.getTime()))));
		// The picture is the first image that WebUtils.getFirstImg finds in the entry's HTML.
		ImageUtils.loadNetPic(context, holder.mynews_iv, WebUtils.getFirstImg(news.getEditHtml()));
		if(onRecyItemClickListener != null){
			holder.itemView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View view) {
					onRecyItemClickListener.onItemClick(position);
				}
			});
		}
		if(onRecyItemLongClickListener != null){
			holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
				@Override
				public boolean onLongClick(View view) {
					onRecyItemLongClickListener.onItemClick(position);
					// Returning true marks the long press as consumed, so no ordinary click is
					// delivered after it.
					return true;
				}
			});
		}
	}

	@Override
	public int getItemCount() {
		return list.size();
	}
	
	class MViewHolder extends RecyclerView.ViewHolder{		
		TextView mynews_tv;
		TextView mynews_type;
		TextView mynews_author;
		TextView mynews_time;
		ImageView mynews_iv;
		public MViewHolder(View view) {
			super(view);
			mynews_tv = (TextView) view.findViewById(R.id.mynews_tv);
			mynews_type = (TextView) view.findViewById(R.id.mynews_type);
			mynews_author = (TextView) view.findViewById(R.id.mynews_author);
			mynews_time = (TextView) view.findViewById(R.id.mynews_time);
			mynews_iv = (ImageView) view.findViewById(R.id.mynews_iv);
		}
	}

}
