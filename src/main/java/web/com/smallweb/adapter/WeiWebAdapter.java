/*
 * Fills the My pages list: each WeiWeb row shows a background picture, its type text and a title.
 * The title comes from the item's WebPerson when it has one, otherwise from its MyNews, so each
 * item needs one of the two. Rows are recycled through a ViewHolder kept in each view's tag.
 */
package web.com.smallweb.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;

import java.util.List;

import web.com.smallweb.R;
import web.com.smallweb.javabean.WeiWeb;
import web.com.smallweb.utils.ImageUtils;

/**
 * 我的网页：背景图、类型标签，以及网页（WebPerson）或文章（MyNews）的标题
 */
public class WeiWebAdapter extends MyBaseAdapter {

    public WeiWebAdapter(Context context, List<WeiWeb> list) {
        super(context, list);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_weiweb, parent, false);
            viewHolder = new ViewHolder();
            viewHolder.weiweb_iv_bg = (ImageView) convertView.findViewById(R.id.weiweb_iv_bg);
            viewHolder.weiweb_tv_type = (TextView) convertView.findViewById(R.id.weiweb_tv_type);
            viewHolder.weiweb_tv_title = (TextView) convertView.findViewById(R.id.weiweb_tv_title);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        // The raw list from MyBaseAdapter holds WeiWeb items, as this adapter's constructor
        // requires.
        WeiWeb weiWeb = (WeiWeb) list.get(position);
        // 找不到模板图时显示默认背景，并取消复用格子上未完成的加载
        if (TextUtils.isEmpty(weiWeb.getBg())) {
            Glide.clear(viewHolder.weiweb_iv_bg);
            viewHolder.weiweb_iv_bg.setImageResource(R.mipmap.weiweb_bg_default);
        } else {
            ImageUtils.loadNetPic(context, viewHolder.weiweb_iv_bg, weiWeb.getBg(), R.mipmap.weiweb_bg_default);
        }
        // Type and title are set on every call, since a recycled row still holds the previous
        // item's text.
        viewHolder.weiweb_tv_type.setText(weiWeb.getType());
        // When both are set, the page's title wins; the article's title is used only when
        // WebPerson is null.
        if (weiWeb.getWebPerson() != null) {
            viewHolder.weiweb_tv_title.setText(weiWeb.getWebPerson().getTitle());
        } else {
            viewHolder.weiweb_tv_title.setText(weiWeb.getMyNews().getTitle());
        }
        return convertView;
    }

    class ViewHolder {
        ImageView weiweb_iv_bg;
        TextView weiweb_tv_type;
        TextView weiweb_tv_title;
    }
}
