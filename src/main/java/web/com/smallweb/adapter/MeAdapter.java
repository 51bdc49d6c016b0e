/*
 * Feeds the setting entries of the Me page: row i shows icons[i] beside titles[i]. The row count
 * comes from titles alone, so icons needs at least as many entries. Rows are recycled through a
 * ViewHolder kept in each view's tag.
 */
package web.com.smallweb.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import web.com.smallweb.R;

/**
 * “我的”页面的设置格子：titles和icons按下标一一对应
 */
public class MeAdapter extends BaseAdapter {

    private Context context;
    private String[] titles;
    private int[] icons;

    public MeAdapter(Context context, String[] titles, int[] icons) {
        this.context = context;
        this.titles = titles;
        this.icons = icons;
    }

    @Override
    public int getCount() {
        return titles.length;
    }

    @Override
    public Object getItem(int position) {
        return titles[position];
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        // A new row is inflated and its child views looked up once; a recycled row gets the same
        // views back from its tag, so both branches end with a holder.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_me, parent, false);
            viewHolder = new ViewHolder();
            viewHolder.me_iv_icon = (ImageView) convertView.findViewById(R.id.me_iv_icon);
            viewHolder.me_tv_title = (TextView) convertView.findViewById(R.id.me_tv_title);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        // Icon and title are set on every call, since a recycled row still shows the entry it last
        // held.
        viewHolder.me_iv_icon.setImageResource(icons[position]);
        viewHolder.me_tv_title.setText(titles[position]);
        return convertView;
    }

    class ViewHolder {
        ImageView me_iv_icon;
        TextView me_tv_title;
    }
}
