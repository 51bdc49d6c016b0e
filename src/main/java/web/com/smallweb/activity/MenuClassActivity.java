/*
 * Edits one menu class that arrives as a serialized Menu extra. Its name is shown in an edit field
 * and its MenuThing items in a grid. Items are added by opening MenuFoodAddActivity with request
 * 14 and appending the returned item, and are removed by tapping one and confirming. Every save
 * turns the whole item list back into the menu's JSON through JsonUtils and calls update on the
 * menu; a successful save sets RESULT_OK so the caller can reload. Both back paths go through
 * showExitDialog, which offers to save when items were added or the name was changed.
 */
package web.com.smallweb.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import cn.bmob.v3.exception.BmobException;
import cn.bmob.v3.listener.UpdateListener;

import java.util.List;

import web.com.smallweb.R;
import web.com.smallweb.adapter.MenuThingsAdapter;
import web.com.smallweb.javabean.Menu;
import web.com.smallweb.javabean.MenuThing;
import web.com.smallweb.utils.JsonUtils;
import web.com.smallweb.view.DialogThree;
import web.com.smallweb.view.StandardDialog;

public class MenuClassActivity extends ActivityBase {
    private EditText menu_edt_class;
    private TextView menu_tv_add;
    private GridView menu_gv_food;
    private Menu menu;
    /**
     * Taken from menu at start and handed to the adapter; this is the list serialized back into
     * the menu on every save.
     */
    private List<MenuThing> things;
    private MenuThingsAdapter adapter;
    private DialogThree dialogThree;

    /**
     * Set to true in onActivityResult when an item is added, or in showExitDialog when the name
     * differs; nothing resets it. Removing an item does not set it, because a removal is saved at
     * once.
     */
    private boolean isChange = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_menuthings);
        // The "menu" extra is required; without it menu is null and the next line throws.
        menu = (Menu) getIntent().getSerializableExtra("menu");
        things = menu.getMenuThing();
        initTitleWithRight(getString(R.string.title_menuclass), getString(R.string.upload), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                uploadClass();
            }
        });
        title_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showExitDialog();
            }
        });
        initView();

    }

    private void initView() {
        menu_edt_class = (EditText) findViewById(R.id.menu_edt_class);
        menu_edt_class.setText(menu.getName());
        menu_tv_add = (TextView) findViewById(R.id.menu_tv_add);
        menu_gv_food = (GridView) findViewById(R.id.menu_gv_food);
        adapter = new MenuThingsAdapter(this, things);
        menu_gv_food.setAdapter(adapter);
        menu_tv_add.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(MenuClassActivity.this, MenuFoodAddActivity.class);
                intent.putExtra("classId", menu.getObjectId());
                // Request code 14 is the one onActivityResult checks before appending the returned
                // item.
                startActivityForResult(intent, 14);
            }
        });
        menu_gv_food.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
                // Tapping any grid item only offers to delete it; there is no edit action here.
                removeFood(position);
            }
        });
        dialogThree=new DialogThree(this);
    }

    private void removeFood(final int position) {
        showTwoBtnDialog(R.string.tip_food_delete, new StandardDialog.OnConfirmClickListener() {
            @Override
            public void onConfirmCLick(View view) {
                // The item is dropped from the local list first. The whole remaining list is then
                // serialized again and the menu updated; a failed update puts the item back.
                final MenuThing removed = things.remove(position);
                showProgress50(R.string.progress_delete);
                menu.setJson(JsonUtils.getMenuThingsJson(things));
                menu.update(menu.getObjectId(), new UpdateListener() {
                    @Override
                    public void done(BmobException e) {
                        hideProgress50();
                        if (e == null) {
                            showToast(R.string.tip_delete_success);
                            MenuClassActivity.this.setResult(RESULT_OK, null);
                            // The grid is refreshed only on success. On failure the removed item
                            // is reinserted at the same position, so the list matches what the
                            // grid still shows.
                            adapter.notifyDataSetChanged();
                        } else {
                            things.add(position, removed);
                            showOneBtnDialog(R.string.tip_upload_fail);
                        }
                    }
                });
            }
        });
    }

    private void showExitDialog() {
        if (!isChange) {
            String input = menu_edt_class.getText().toString();
            // The name is compared only while nothing else has marked a change. For example, menu
            // name "Drinks" and field text "Drink" gives true, so the save prompt appears.
            isChange = !menu.getName().equals(input);
        }
        if (isChange) {
            dialogThree.show();
            dialogThree.setTip(getString(R.string.tip_change_save));
            dialogThree.setConfirmClick(getString(R.string.save), new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialogThree.dismiss();
                    // uploadClass finishes the activity only when the update succeeds, so a failed
                    // save leaves the user on this screen.
                    uploadClass();
                }
            });
            dialogThree.setDismissClick(getString(R.string.exit), new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialogThree.dismiss();
                    MenuClassActivity.this.finish();
                }
            });
        } else
            MenuClassActivity.this.finish();
    }

    /**
     * An empty name stops the save before the menu is touched. Otherwise the JSON and name are
     * written onto the local menu before update, so they stay changed on it even if the update
     * fails.
     */
    private void uploadClass() {
        String singleName = menu_edt_class.getText().toString();
        if (TextUtils.isEmpty(singleName)) {
            showOneBtnDialog(R.string.tip_class_empty);
            return;
        }
        showProgress50(R.string.progress_uploading);
        menu.setJson(JsonUtils.getMenuThingsJson(things));
        menu.setName(singleName);
        menu.update(menu.getObjectId(), new UpdateListener() {
            @Override
            public void done(BmobException e) {
                hideProgress50();
                if (e == null) {
                    showToast(R.string.tip_uploadfood_success);
                    setResult(RESULT_OK, null);
                    finish();
                } else
                    showOneBtnDialog(R.string.tip_upload_fail);
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a RESULT_OK reply to request 14 is handled, and the returned MenuThing is read from
        // the "menu" key. The new item is only added locally; it is saved with the next
        // uploadClass.
        if (requestCode == 14 && resultCode == RESULT_OK) {
            isChange = true;
            MenuThing menuThing = (MenuThing) data.getSerializableExtra("menu");
            things.add(menuThing);
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onBackPressed() {
        showExitDialog();
    }
}
