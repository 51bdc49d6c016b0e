/*
 * Supplies grid cells from a list of image URL strings, where an empty string marks an add-picture
 * cell instead of a picture. Each getView call inflates a fresh cell and shows either the add icon
 * or the picture container. A picture is loaded from the network through ImageUtils. A tap on a
 * cell's delete icon is passed, with the row index, to the listener registered through
 * setOnDeleteListener.
 */
package web.com.smallweb.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import java.util.List;

import web.com.smallweb.R;
import web.com.smallweb.listener.OnDeleteListener;
import web.com.smallweb.utils.ImageUtils;

/**
 * 公司图片
 */
public class CompanyImageAdapter extends BaseAdapter {

    private Context context;
    private List<String> images;
    /**
     * Set through setOnDeleteListener; it must be registered before any delete icon is tapped,
     * because the click handler calls it directly.
     */
    private OnDeleteListener deleteListener;

    public void setOnDeleteListener(OnDeleteListener deleteListener) {
        this.deleteListener = deleteListener;
    }

    public CompanyImageAdapter(Context context, List<String> images) {
        this.context = context;
        this.images = images;
    }

    @Override
    public int getCount() {
        return images.size();
    }

    @Override
    public Object getItem(int i) {
        return images.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(final int i, View view, ViewGroup viewGroup) {

        // No convertView reuse: every call inflates a new cell, so no earlier cell's visibility or
        // picture carries over to this one.
        View itemView = LayoutInflater.from(context).inflate(R.layout.item_company_image, null);

        ImageView imageView = (ImageView) itemView.findViewById(R.id.company_iv_image);
        ImageView addImage = (ImageView) itemView.findViewById(R.id.company_iv_image_add);
        ImageView delete = (ImageView) itemView.findViewById(R.id.company_iv_image_delete);

        RelativeLayout container = (RelativeLayout) itemView.findViewById(R.id.company_rl_image_container);

        delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                deleteListener.onDelete(i);
            }
        });

        // Example: with the list ["", url], row 0 shows only the add icon, and row 1 hides the add
        // icon and shows the container with the picture loaded from url.
        if(TextUtils.isEmpty(images.get(i))) {
            addImage.setVisibility(View.VISIBLE);
            container.setVisibility(View.GONE);
        } else {
            addImage.setVisibility(View.GONE);
            container.setVisibility(View.VISIBLE);
            ImageUtils.loadNetPic(context, imageView, images.get(i));
        }

        return itemView;
    }
}
