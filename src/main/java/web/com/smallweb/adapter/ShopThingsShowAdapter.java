/*
 * Lists ShopThing entries with a name, an introduction, a price, up to three pictures and a delete
 * button. getView reuses rows through a ViewHolder with three fixed image slots, clears every
 * slot, then adds tap handlers and network loads for as many pictures as the item has, up to
 * three. Tapping a picture opens BigPhotoMutiActivity with the item's whole picture list and the
 * tapped slot's index. Tapping delete calls showDeleteDialog on the hosting ShopThingsShowActivity
 * with the row position.
 */
package web.com.smallweb.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import web.com.smallweb.R;
import web.com.smallweb.activity.BigPhotoMutiActivity;
import web.com.smallweb.activity.ShopThingsShowActivity;
import web.com.smallweb.javabean.ShopThing;
import web.com.smallweb.utils.ImageUtils;

public class ShopThingsShowAdapter extends MyBaseAdapter{
	/**
	 * Holder of the row being bound, reassigned on each getView call.
	 */
	ViewHolder holder = null;
	private List<ShopThing> shopThings;

	public ShopThingsShowAdapter(Context context, List<ShopThing> shopThings) {
		super(context, shopThings);
		this.shopThings = shopThings;
	}
	
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		if(convertView == null){
			// Each row has exactly three picture slots. Pictures past the third are not shown.
			holder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.item_thingsshow, null);
			holder.show_tv_content = (TextView) convertView.findViewById(R.id.show_tv_content);
			holder.show_tv_price = (TextView) convertView.findViewById(R.id.show_tv_price);
			holder.show_tv_delete = (TextView) convertView.findViewById(R.id.show_tv_delete);
			holder.imgs[0] = (ImageView) convertView.findViewById(R.id.show_iv_thing1);
			holder.imgs[1] = (ImageView) convertView.findViewById(R.id.show_iv_thing2);
			holder.imgs[2] = (ImageView) convertView.findViewById(R.id.show_iv_thing3);
			holder.show_ll_thing = (LinearLayout) convertView.findViewById(R.id.show_ll_thing);
			holder.show_tv_name = (TextView) convertView.findViewById(R.id.show_tv_name);
			convertView.setTag(holder);
		}else{
			holder = (ViewHolder) convertView.getTag();
		}
		final ShopThing item = shopThings.get(position);
		// The item itself is stored as the picture area's tag and read back by the check before
		// the pictures load.
		holder.show_ll_thing.setTag(item);
		// Resource 0 and a null listener clear each slot. Without this, a recycled row would still
		// show the previous item's pictures while new ones load, and open them from an empty slot.
		holder.imgs[0].setImageResource(0);
		holder.imgs[1].setImageResource(0);
		holder.imgs[2].setImageResource(0);
		holder.imgs[0].setOnClickListener(null);
		holder.imgs[1].setOnClickListener(null);
		holder.imgs[2].setOnClickListener(null);
		if(item.getPics() != null && item.getPics().size()>0){
			// Both bounds are needed: a single picture gets a handler on slot 0 only, while five
			// pictures still stop at slot 2.
			for(int j=0;j<item.getPics().size() && j<holder.imgs.length;j++){
				holder.imgs[j].setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(context,BigPhotoMutiActivity.class);
						// The cast requires getPics to return an ArrayList, because
						// putStringArrayListExtra takes only that type.
						intent.putStringArrayListExtra("photos", (ArrayList<String>) item.getPics());
						// The index is chosen from the tapped view's id, so the second slot maps
						// to 1 and opens the viewer at the second picture.
						switch (v.getId()) {
						case R.id.show_iv_thing1:
							intent.putExtra("position", 0);
							break;
						case R.id.show_iv_thing2:
							intent.putExtra("position", 1);
							break;	
						case R.id.show_iv_thing3:
							intent.putExtra("position", 2);
							break;
						}
						context.startActivity(intent);
					}
				});                                 
            }
		}
		
		if(item.getPics() != null && item.getPics().size()>0){
			if(holder.show_ll_thing.getTag() != null && holder.show_ll_thing.getTag().equals(item)){// 检测该adapterView的tag判断该imageView的id是否改变了，如果改变了表示这个imageView已经用作其他图片的显示了，此处不应该在将图片设置给它，这样会导致图片错乱   

                holder.show_ll_thing.setVisibility(View.VISIBLE);
                for(int i=0;i<item.getPics().size() && i<holder.imgs.length;i++){
                	ImageUtils.loadNetPic(context, holder.imgs[i], item.getPics().get(i));
                }
            }
		}else{
			// An item whose pictures are null or empty hides the whole picture area.
			holder.show_ll_thing.setVisibility(View.GONE);
		}
		
		holder.show_tv_content.setText(item.getIntroduce());
		holder.show_tv_price.setText(context.getString(R.string.money) + item.getPrice());
		holder.show_tv_name.setText(item.getName());
		// Requires the adapter's context to be a ShopThingsShowActivity, because the click casts
		// it in order to call showDeleteDialog with this row's position.
		holder.show_tv_delete.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				((ShopThingsShowActivity)context).showDeleteDialog(position);
			}
		});
		return convertView;
	}

	class ViewHolder {
		LinearLayout show_ll_thing;
		TextView show_tv_name;
		TextView show_tv_content;
		TextView show_tv_price;
		TextView show_tv_delete;
		ImageView[] imgs = new ImageView[3];
	}
}
