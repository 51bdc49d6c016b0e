/*
 * Lists Menu entries by name, each row with a delete icon whose click reports the row position to
 * the OnDeleteListener set through setDeleteListener. Rows reuse recycled views through a
 * ViewHolder kept in the tag, and the list and the context come from MyBaseAdapter.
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
import web.com.smallweb.javabean.Menu;
import web.com.smallweb.listener.OnDeleteListener;

/**
 * 菜谱分类adapter
 */
public class MenuClassAdapter extends MyBaseAdapter {

    /**
     * Must be set before a delete icon is tapped, because the click handler calls it directly.
     */
    private OnDeleteListener onDeleteListener;

    public void setDeleteListener(OnDeleteListener onDeleteListener) {
        this.onDeleteListener = onDeleteListener;
    }

    public MenuClassAdapter(Context context, List<Menu> list) {
        super(context, list);
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder = null;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_menuclass, null);
            viewHolder = new ViewHolder();
            viewHolder.menuclass_tv_name = (TextView) convertView.findViewById(R.id.menuclass_tv_name);
            viewHolder.menuclass_iv_delete = (ImageView) convertView.findViewById(R.id.menuclass_iv_delete);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        Menu menu = (Menu)list.get(position);
        viewHolder.menuclass_tv_name.setText(menu.getName());
        // A new listener is attached on every bind, so a recycled row reports its current position
        // instead of the position it was first built for.
        viewHolder.menuclass_iv_delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onDeleteListener.onDelete(position);
            }
        });
        return convertView;
    }

    class ViewHolder {
        TextView menuclass_tv_name;
        ImageView menuclass_iv_delete;
    }
}
