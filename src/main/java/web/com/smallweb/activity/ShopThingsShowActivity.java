/*
 * Lists a shop's items fetched from the Bmob backend by shopId, and deletes one after the user
 * confirms in a dialog. initView builds the ListView and adapter over the shared shopThings list,
 * then initData fills it. A tap on the failure panel hides it and runs the query again. Deleting
 * runs deleteShopThing and then updateShop: the item is removed from the backend and the local
 * list, the shop's item count is lowered by one and saved, and the updated shop is handed back as
 * the "result" extra.
 */
package web.com.smallweb.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;

import cn.bmob.v3.BmobQuery;
import cn.bmob.v3.exception.BmobException;
import cn.bmob.v3.listener.FindListener;
import cn.bmob.v3.listener.UpdateListener;

import java.util.ArrayList;
import java.util.List;

import web.com.smallweb.R;
import web.com.smallweb.adapter.ShopThingsShowAdapter;
import web.com.smallweb.javabean.Shop;
import web.com.smallweb.javabean.ShopThing;
import web.com.smallweb.listener.OnParamListener;
import web.com.smallweb.server.UploadFile;
import web.com.smallweb.utils.ListUtils;
import web.com.smallweb.view.StandardDialog;
import web.com.smallweb.view.SwingIndicator;

public class ShopThingsShowActivity extends ActivityBase{
    private SwingIndicator show_loading;
    private LinearLayout show_rl_loadfail;
    private ListView show_lv_things;
    private ShopThingsShowAdapter adapter;
    private List<ShopThing> shopThings;

    private Shop shop;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_shopthingsshow);
        initTitle(R.string.title_thing_edit);
        // The shop must arrive as a Serializable extra under "shop"; initData reads its objectId,
        // so a missing extra fails there.
        shop=(Shop)getIntent().getSerializableExtra("shop");
        initView();
    }

    private void initView(){
        // The adapter holds this same list object, so editing it and then calling
        // notifyDataSetChanged is how the ListView changes.
        shopThings=new ArrayList<>();
        show_lv_things=(ListView) findViewById(R.id.show_lv_things);
        adapter=new ShopThingsShowAdapter(this,shopThings);
        show_lv_things.setAdapter(adapter);

        show_loading=(SwingIndicator) findViewById(R.id.show_loading);

        show_rl_loadfail=(LinearLayout)findViewById(R.id.show_rl_loadfail);
        show_rl_loadfail.setOnClickListener(new View.OnClickListener(){

            @Override
            public void onClick(View v) {
                // Swaps the failure panel for the loading indicator before querying again.
                show_rl_loadfail.setVisibility(View.INVISIBLE);
                show_loading.setVisibility(View.VISIBLE);
                initData();
            }

        });

        initData();
    }

    private void initData(){
        BmobQuery<ShopThing> query = new BmobQuery<>();
        // Matches only items whose shopId equals this shop's objectId.
        query.addWhereEqualTo("shopId",shop.getObjectId());
        query.findObjects(new FindListener<ShopThing>() {
            @Override
            public void done(List<ShopThing> list, BmobException e) {
                // Hidden on both outcomes; on failure the tappable failure panel takes its place.
                show_loading.setVisibility(View.INVISIBLE);
                if(e==null){
                    // Appends to whatever the list already holds.
                    shopThings.addAll(list);
                    adapter.notifyDataSetChanged();
                }else{
                    show_rl_loadfail.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    /**
     * The position is an index into shopThings and must still point at the same item when the user
     * confirms.
     */
    public void showDeleteDialog(final int position){
        showTwoBtnDialog(R.string.tip_delete_thing, new StandardDialog.OnConfirmClickListener() {
            @Override
            public void onConfirmCLick(View v) {
                deleteShopThing(position);
            }
        });
    }

    private void deleteShopThing(final int position){
        // The progress stays up until updateShop's callback hides it on success, or until the else
        // branch hides it on failure.
        showProgress50(R.string.progress_delete);
        // Captured before removal so its pictures can still be found after it leaves the list.
        final ShopThing thing=shopThings.get(position);
        thing.delete(thing.getObjectId(), new UpdateListener() {
            @Override
            public void done(BmobException e) {
                if(e==null){
                    // Removal is by index, so the list must not have changed between the dialog
                    // and this callback.
                    shopThings.remove(position);
                    updateShop();
                    adapter.notifyDataSetChanged();
                    showToast(R.string.tip_delete_success);

                    // Picture files are deleted only after the record is gone, and neither
                    // callback changes the screen.
                    UploadFile.deleteMutiFile(ListUtils.listToArray(thing.getPics()),new OnParamListener() {
                        @Override
                        public void onFail() {

                        }

                        @Override
                        public void onSucess() {

                        }
                    });
                }else{
                    hideProgress50();
                    showOneBtnDialog(R.string.tip_delete_fail);
                }
            }
        });
    }

    private void updateShop(){
        // Decrements the local count before saving, e.g. 5 becomes 4, and that value is what
        // update sends.
        shop.setThings(shop.getThings()-1);
        shop.update(shop.getObjectId(), new UpdateListener() {
            @Override
            public void done(BmobException e) {
                hideProgress50();
                if(e==null){
                    showToast(R.string.tip_upload_success);
                    Intent intent = new Intent();
                    intent.putExtra("result",shop);
                    // The activity stays open here, so the result is delivered when the user
                    // leaves, and each later deletion replaces it with the newer shop.
                    setResult(RESULT_OK,intent);
                }else{
                    showOneBtnDialog(R.string.tip_upload_fail);
                }
            }
        });
    }
}
