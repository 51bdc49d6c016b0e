/*
 * Binds Find items, each an image resource id and a title, into list rows that reuse recycled
 * views through a ViewHolder. The list and the context reach MyBaseAdapter through the constructor
 * and are read back here as list and context.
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
import web.com.smallweb.javabean.Find;

@SuppressWarnings("ALL")
public class FindAdapter extends MyBaseAdapter{

    public FindAdapter(Context context, List<Find> list) {
        super(context, list);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A new holder is built only when a row is first inflated; recycled rows bring their
        // holder back through the view tag.
        ViewHolder viewHolder = null;
        if(convertView == null){
            convertView = LayoutInflater.from(context).inflate(R.layout.item_find, null);
            viewHolder = new ViewHolder();
            viewHolder.find_iv_pic = (ImageView) convertView.findViewById(R.id.find_iv_pic);
            viewHolder.find_tv_name = (TextView) convertView.findViewById(R.id.find_tv_name);
            convertView.setTag(viewHolder);
        }else{
            viewHolder = (ViewHolder) convertView.getTag();
        }
        final Find find = (Find) list.get(position);
        // getRes supplies a drawable resource id, so the picture is set from app resources instead
        // of being loaded over the network.
        viewHolder.find_iv_pic.setImageResource(find.getRes());
        viewHolder.find_tv_name.setText(find.getTitle());
        
        return convertView;
    }
    
    class ViewHolder {
        ImageView find_iv_pic;
        TextView find_tv_name;
    }
}
