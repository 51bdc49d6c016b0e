/*
 * Shows MenuThing entries as rows with a name, a price and a network picture, reusing recycled
 * views through a ViewHolder kept in the view tag. The list and the context are held by
 * MyBaseAdapter and read here as list and context.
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
import web.com.smallweb.javabean.MenuThing;
import web.com.smallweb.utils.ImageUtils;

public class MenuThingsAdapter extends MyBaseAdapter {


    public MenuThingsAdapter(Context context, List<MenuThing> list) {
        super(context, list);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The holder is built only on first inflation and recycled rows return it from the tag, so
        // findViewById runs once per row view.
        MenuThingsAdapter.ViewHolder viewHolder = null;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_menu_things, null);
            viewHolder = new MenuThingsAdapter.ViewHolder();
            viewHolder.item_food_tv_price = (TextView) convertView.findViewById(R.id.item_food_tv_price);
            viewHolder.item_food_tv_name = (TextView) convertView.findViewById(R.id.item_food_tv_name);
            viewHolder.item_food_iv = (ImageView) convertView.findViewById(R.id.item_food_iv);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (MenuThingsAdapter.ViewHolder) convertView.getTag();
        }
        MenuThing thing = (MenuThing)list.get(position);
        viewHolder.item_food_tv_name.setText(thing.getName());
        // The price is prefixed with the money string resource: for a price of 12 the text is that
        // string followed by 12.
        viewHolder.item_food_tv_price.setText(context.getString(R.string.money)+thing.getPrice());
        ImageUtils.loadNetPic(context, viewHolder.item_food_iv, thing.getImg());
        return convertView;
    }

    class ViewHolder {
        TextView item_food_tv_price;
        TextView item_food_tv_name;
        ImageView item_food_iv;
    }

}
