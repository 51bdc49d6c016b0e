/*
 * Creates or edits a WebPerson entry with a title and logo, together with the Menu classes grouped
 * under its whatId. A null whatId extra means create mode: the title button runs uploadPhoto,
 * which uploads the chosen logo if there is one, and updateCreateWeb then saves a new WebPerson
 * with a fresh whatId and keeps the activity open in edit mode. In edit mode initData shows the
 * title and logo and loads the Menu rows with the matching whatId, and the same button updates the
 * WebPerson and finishes. Classes are saved and deleted on the backend at once; tapping one opens
 * MenuClassActivity with request 15, and a RESULT_OK reply clears and reloads the list. The logo
 * flow goes from image picking (request 8) to cropping (UCrop.REQUEST_CROP), which stores the
 * cropped path in filePath.
 */
package web.com.smallweb.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import cn.bmob.v3.BmobQuery;
import cn.bmob.v3.exception.BmobException;
import cn.bmob.v3.listener.FindListener;
import cn.bmob.v3.listener.SaveListener;
import cn.bmob.v3.listener.UpdateListener;

import com.yalantis.ucrop.UCrop;
import com.yalantis.ucrop.util.FileUtils;
import com.zhihu.matisse.Matisse;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import web.com.smallweb.R;
import web.com.smallweb.adapter.MenuClassAdapter;
import web.com.smallweb.constant.FileConstant;
import web.com.smallweb.javabean.Menu;
import web.com.smallweb.javabean.WebPerson;
import web.com.smallweb.listener.OnAddListener;
import web.com.smallweb.listener.OnDeleteListener;
import web.com.smallweb.listener.OnFileUploadListener;
import web.com.smallweb.server.UploadFile;
import web.com.smallweb.utils.ImageUtils;
import web.com.smallweb.utils.WebUtils;
import web.com.smallweb.view.DialogAddClass;
import web.com.smallweb.view.RoundImageView;
import web.com.smallweb.view.StandardDialog;

public class MenuCreateActivity extends ActivityBase {
    private EditText menucreate_edt;
    private GridView menucreate_gv;
    private TextView menucreate_tv_add;
    private RoundImageView menucreate_iv_logo;
    private List<Menu> menus;
    private MenuClassAdapter adapter;
    private DialogAddClass dialogAddClass;

    /**
     * Key that links the WebPerson to its Menu rows. It is null on entry in create mode and is
     * generated in updateCreateWeb just before the save.
     */
    private String whatId;
    private String webId;
    /**
     * After a failed create save, whatId is already assigned but this stays true, so the next
     * attempt builds a new whatId.
     */
    private boolean isCreate;
    /**
     * Local path of the cropped logo. Null means no new logo, so the upload is skipped and the
     * existing picture is kept. It is never cleared, so every later submit uploads the same file
     * again.
     */
    private String filePath;
    private String urlMain;
    private WebPerson webPerson;
    /**
     * Last title read from the edit field by uploadPhoto and updateCreateWeb.
     */
    String name;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_menucreate);
        whatId = getIntent().getStringExtra("whatId");
        urlMain = getIntent().getStringExtra("webUrl");
        webId = getIntent().getStringExtra("webId");
        webPerson = (WebPerson) getIntent().getSerializableExtra("webPerson");
        String title = getIntent().getStringExtra("title");
        // The mode is decided only by whether the whatId extra was supplied.
        isCreate = whatId == null;
        dialogAddClass = new DialogAddClass(this);
        initView();
        if (isCreate) {
            initTitleWithRight(title, getString(R.string.create), new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    uploadPhoto();
                }
            });
        } else {
            initTitleWithRight(getString(R.string.edit), getString(R.string.commit), new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    uploadPhoto();
                }
            });
            // Only edit mode loads data, because it relies on the webPerson and whatId extras;
            // webPerson must be non-null here.
            initData();
        }
    }

    private void initView() {
        menus = new ArrayList<>();
        menucreate_edt = (EditText) findViewById(R.id.menucreate_edt);
        menucreate_gv = (GridView) findViewById(R.id.menucreate_gv);
        menucreate_tv_add = (TextView) findViewById(R.id.menucreate_tv_add);
        menucreate_iv_logo = (RoundImageView) findViewById(R.id.menucreate_iv_logo);
        adapter = new MenuClassAdapter(this, menus);
        menucreate_gv.setAdapter(adapter);
        menucreate_iv_logo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ImageUtils.chooseOnePic(MenuCreateActivity.this);
            }
        });
        adapter.setDeleteListener(new OnDeleteListener() {
            @Override
            public void onDelete(int position) {
                deleteClass(position);
            }
        });
        menucreate_tv_add.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                addClass();
            }
        });
        menucreate_gv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(MenuCreateActivity.this, MenuClassActivity.class);
                intent.putExtra("menu", menus.get(position));
                // Request 15 is handled in onActivityResult by reloading all classes.
                startActivityForResult(intent, 15);
            }
        });
    }

    private void addClass() {
        // No class can be added in create mode because no whatId exists yet. Confirming runs the
        // whole create flow, and after it succeeds isCreate is false, so the next tap opens the
        // add dialog instead.
        if (isCreate) {
            showTwoBtnDialog(getString(R.string.create), getString(R.string.tip_create_menu_first), new StandardDialog.OnConfirmClickListener() {
                @Override
                public void onConfirmCLick(View view) {
                    uploadPhoto();
                }
            });
        } else {
            dialogAddClass.show();
            dialogAddClass.setAddClick(new OnAddListener() {
                @Override
                public void onAdd(String className) {
                    addClassNet(className);
                }
            });
        }

    }

    /**
     * Saves a new Menu row with the current user's id, the class name and the current whatId. It
     * is appended to the grid only after the save reports no error; a failure shows a toast and
     * leaves the list unchanged.
     */
    private void addClassNet(final String className) {
        showProgress50(R.string.progress_upload);
        final Menu menu = new Menu();
        menu.setUserId(me.getObjectId());
        menu.setName(className);
        menu.setWhatId(whatId);
        menu.save(new SaveListener<String>() {
            @Override
            public void done(String s, BmobException e) {
                hideProgress50();
                if (e==null){
                    MenuCreateActivity.this.menus.add(menu);
                    MenuCreateActivity.this.adapter.notifyDataSetChanged();
                }else
                    showToast(R.string.tip_upload_fail);
            }
        });
    }

    /**
     * The position is captured when the dialog opens. The item is removed locally only after the
     * backend delete succeeds.
     */
    private void deleteClass(final int position) {
        showTwoBtnDialog(getString(R.string.delete), getString(R.string.tip_delete_menu), new StandardDialog.OnConfirmClickListener() {
            @Override
            public void onConfirmCLick(View view) {
                final Menu menu = menus.get(position);
                showProgress50(R.string.progress_delete);
                menu.delete(menu.getObjectId(), new UpdateListener() {
                    @Override
                    public void done(BmobException e) {
                        hideProgress50();
                        if (e==null){
                            menus.remove(position);
                            adapter.notifyDataSetChanged();
                        }else
                            showToast(R.string.tip_delete_fail);
                    }
                });
            }
        });
    }

    /**
     * Appends the results to menus without clearing it, so a reload must clear the list first, as
     * request 15 does. Progress is shown until the query returns.
     */
    private void initData() {
        menucreate_edt.setText(webPerson.getTitle());
        ImageUtils.loadNetPic(this, menucreate_iv_logo, webPerson.getPic());
        showProgress50(R.string.progress_loading);
        BmobQuery<Menu> bmobQuery = new BmobQuery<>();
        // Only classes whose whatId equals this entry's whatId are loaded.
        bmobQuery.addWhereEqualTo("whatId", whatId);
        bmobQuery.findObjects(new FindListener<Menu>() {
            @Override
            public void done(List<Menu> list, BmobException e) {
                hideProgress50();
                if (e == null && list != null) {
                    menus.addAll(list);
                    adapter.notifyDataSetChanged();
                } else
                    showToast(R.string.tip_load_fail);
            }
        });
    }


    /**
     * Shows progress and validates the name before any network work. With a logo chosen, the file
     * is uploaded first and its URL is passed on; otherwise updateCreateWeb runs with null.
     */
    private void uploadPhoto() {
        name = menucreate_edt.getText().toString();
        if (TextUtils.isEmpty(name)) {
            showOneBtnDialog(getString(R.string.tip_no_name));
            return;
        }
        showProgress50(R.string.progress_uploading);
        if (filePath != null) {

            UploadFile.uploadSingleFile(filePath, new OnFileUploadListener() {
                @Override
                public void onSucess(String url) {
                    hideProgress50();
                    updateCreateWeb(url);

                }

                @Override
                public void onFail() {
                    hideProgress50();
                    showOneBtnDialog(R.string.upload_fail);

                }
            });
        } else {

            updateCreateWeb(null);
        }
    }

    /**
     * A null url keeps the current picture. In edit mode the existing WebPerson is updated and
     * returned to the caller under "webPerson". In create mode a new one is built and saved.
     */
    private void updateCreateWeb(String url) {
        name = menucreate_edt.getText().toString();
        if (TextUtils.isEmpty(name)) {
            showToast("菜单名称不能为空");
            return;
        }
        if (!isCreate) {
            //编辑页面
            webPerson.setTitle(name);
            // Only a newly uploaded logo replaces the stored picture URL.
            if (url != null)
                webPerson.setPic(url);
            webPerson.update(webPerson.getObjectId(), new UpdateListener() {
                @Override
                public void done(BmobException e) {
                    hideProgress50();
                    if (e == null) {
                        Intent intent = new Intent();
                        intent.putExtra("webPerson", webPerson);
                        setResult(RESULT_OK, intent);
                        updateMyWeiWeb();
                        finish();
                    } else
                        showToast(R.string.tip_update_fail);
                }
            });
        } else {
            //创建页面
            whatId = me.getObjectId()+System.currentTimeMillis();
            // whatId is the user's objectId followed by the current time in milliseconds; for
            // example, id "u1" at 12345 ms gives "u112345".
            webPerson = new WebPerson();
            webPerson.setTitle(name);
            if (url != null) {
                webPerson.setPic(url);
            }
            webPerson.setUserId(me.getObjectId());
            webPerson.setWebDemoId(webId);
            webPerson.setIsSpecial("normal");
            webPerson.setType("rest");
            // The page URL is built by WebUtils.myUrl from the webUrl extra and the new whatId.
            webPerson.setUrl(WebUtils.myUrl(urlMain, whatId));
            webPerson.setWhatId(whatId);
            webPerson.save(new SaveListener<String>() {
                @Override
                public void done(String objectId, BmobException e) {
                    if (e == null) {
                        // The activity stays open after creation, so classes can now be added. A
                        // later submit takes the edit branch and updates this same webPerson
                        // object.
                        isCreate = false;
                        hideProgress50();
                        sendNotifyBroadCast("update");
                        showToast(R.string.tip_create_menu_success);
                        updateMyWeiWeb();
                    } else {
                        hideProgress50();
                        showToast(R.string.tip_create_fail);
                    }
                }
            });
        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case UCrop.REQUEST_CROP:
                // A cancelled crop or missing data leaves filePath unchanged.
                if (data == null || resultCode != RESULT_OK) {
                    return;
                }
                // The crop output URI is turned into a file path, which is what uploadPhoto later
                // uploads.
                filePath = FileUtils.getPath(MenuCreateActivity.this, UCrop.getOutput(data));
                ImageUtils.loadLocImage(this, menucreate_iv_logo, filePath);
                break;
            // Request 8 carries the picker result. Only the first selected image is cropped, and
            // only when external storage is mounted.
            case 8:
                if (data == null) {
                    return;
                }
                if (resultCode == RESULT_OK) {
                    if (!Environment.getExternalStorageState().equals(
                            Environment.MEDIA_MOUNTED)) {
                        showToast(R.string.sd_null);
                        return;
                    }
                    Uri uri = Matisse.obtainResult(data).get(0);
                    startCrop(uri);
                }
                break;
            // A RESULT_OK reply from MenuClassActivity means a class changed, so the whole list is
            // cleared and queried again.
            case 15:
                if (resultCode == RESULT_OK) {
                    menus.clear();
                    initData();
                }
                break;
        }
    }


    private void startCrop(Uri sourceUri) {
        // The directory is created if needed. Each crop writes to the same menuavatar.jpg file,
        // replacing the previous one.
        String path = FileConstant.AVATAR_FILE_PATH;
        web.com.smallweb.utils.FileUtils.existFile(path);
        File dir = new File(path);
        ImageUtils.startCrop(this, sourceUri, new File(dir, "menuavatar.jpg"), 2, 2);
    }


}
