/*
 * Builds the form for creating or editing a company site record stored through Bmob. Intent extras
 * choose the mode: from 0 creates and from 1 edits. In edit mode the existing Company is loaded
 * into the fields and into three lists: pictures, feature entries and news. Submitting first
 * uploads any local picture paths, then saves or updates the Company, and then saves or updates
 * the linked WebPerson record. A progress dialog shown at the start of submit is hidden on every
 * finishing or failing branch of that chain. The picture and feature lists keep a trailing blank
 * entry that the adapters show as an add slot.
 */
package web.com.smallweb.activity.company;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.RelativeLayout;

import cn.bmob.v3.BmobQuery;
import cn.bmob.v3.exception.BmobException;
import cn.bmob.v3.listener.QueryListener;
import cn.bmob.v3.listener.SaveListener;
import cn.bmob.v3.listener.UpdateListener;

import com.zhihu.matisse.Matisse;

import java.util.ArrayList;
import java.util.List;

import web.com.smallweb.R;
import web.com.smallweb.activity.ActivityBase;
import web.com.smallweb.activity.BigPhotoMutiActivity;
import web.com.smallweb.adapter.CompanyImageAdapter;
import web.com.smallweb.adapter.CompanyTeseAdapter;
import web.com.smallweb.javabean.Company;
import web.com.smallweb.javabean.WebPerson;
import web.com.smallweb.listener.OnDeleteListener;
import web.com.smallweb.listener.OnMutiSucessListener;
import web.com.smallweb.server.UploadFile;
import web.com.smallweb.utils.ImageUtils;
import web.com.smallweb.utils.ListUtils;
import web.com.smallweb.utils.WebUtils;
import web.com.smallweb.view.HorizontalListView;
import web.com.smallweb.view.StandardDialog;

/**
 * 企业
 */
public class WeiCompanyActivity extends ActivityBase {

    /**
     * Request code for CompanyTeseActivity results; the result extras carry the edited text and
     * the position it came from.
     */
    private static final int Tese_Return = 10;
    private static final int News_Return = 11;

    public static final String SplitStr = "@sep@";

    private EditText company_et_name;
    private EditText company_et_about;
    private EditText company_et_address;
    private EditText company_et_weichat;
    private EditText company_et_phone;
    private RelativeLayout company_rl_new;

    private HorizontalListView company_ll_sp;
    private HorizontalListView company_ll_images;
    /**
     * Picture entries are local paths, URLs containing "http", or the blank add slot.
     */
    private List<String> companyImages;
    private List<String> companyTeses;
    private CompanyImageAdapter companyImageAdapter;
    private CompanyTeseAdapter companyTeseAdapter;
    private List<String> companyNews;

    /**
     * Set only when the edit-mode query succeeds; updateCompany refuses to run while it is still
     * null.
     */
    private Company companyThis;

    /**
     * 0 means create and 1 means edit; any other value sets no title action.
     */
    private int from = 0;
    private String webUrl;
    private String webId;
    private WebPerson webPerson;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_weicompany);

        webPerson = (WebPerson) getIntent().getSerializableExtra("webPerson");
        webId = getIntent().getStringExtra("webId");
        from = getIntent().getIntExtra("from", 0);
        webUrl = getIntent().getStringExtra("webUrl");

        // initEditData runs before initView assigns the views and lists. Its query callback fills
        // them, so it relies on arriving after onCreate has returned.
        if (from == 0) {
            initTitleWithRight("创建官网", getString(R.string.create), new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    uploadImages();
                }
            });
        } else if (from == 1) {
            initEditData();
            initTitleWithRight("编辑官网", getString(R.string.commit), new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    uploadImages();
                }
            });
        }
        initView();
    }

    private void initView() {
        company_et_name = (EditText) findViewById(R.id.company_et_name);
        company_et_about = (EditText) findViewById(R.id.company_et_about);
        company_et_address = (EditText) findViewById(R.id.company_et_address);
        company_et_weichat = (EditText) findViewById(R.id.company_et_weichat);
        company_et_phone = (EditText) findViewById(R.id.company_et_phone);
        company_rl_new = (RelativeLayout) findViewById(R.id.company_rl_new);


        company_ll_sp = (HorizontalListView) findViewById(R.id.company_ll_sp);
        company_ll_images = (HorizontalListView) findViewById(R.id.company_ll_images);
        // Each list starts with only the blank add slot. In edit mode these entries are cleared
        // and replaced once the stored record loads.
        companyImages = new ArrayList<>();
        companyTeses = new ArrayList<>();
        companyImages.add("");
        companyTeses.add("");
        companyImageAdapter = new CompanyImageAdapter(this, companyImages);
        company_ll_images.setAdapter(companyImageAdapter);
        company_ll_images.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // A tap on an item's delete control first runs onDelete, which sets isDeleteClick.
                // This handler then skips opening the picker or the viewer and resets the flag for
                // the next tap.
                if (!isDeleteClick) {
                    if (TextUtils.isEmpty(companyImages.get(i))) {
                        // The size includes the blank slot. With only that slot, size is 1, so up
                        // to 3 pictures may be picked. Three picks make size 4, and
                        // reloadTopImages then drops the last entry, which is the slot.
                        ImageUtils.chooseMutiPic(WeiCompanyActivity.this, 4 - companyImages.size());
                    } else {
                        // The cast works because companyImages is created as an ArrayList. The
                        // viewer receives the whole list, blank slot included, plus the tapped
                        // index.
                        ArrayList<String> copys = (ArrayList<String>) companyImages;
                        Intent intent = new Intent(WeiCompanyActivity.this, BigPhotoMutiActivity.class);
                        intent.putExtra("position", i);
                        intent.putStringArrayListExtra("photos", copys);
                        startActivity(intent);
                    }
                }
                isDeleteClick = false;
            }
        });
        companyImageAdapter.setOnDeleteListener(new OnDeleteListener() {

            @Override
            public void onDelete(int position) {
                isDeleteClick = true;
                companyImages.remove(position);
                reloadTopImages();
            }
        });


        companyTeseAdapter = new CompanyTeseAdapter(this, companyTeses);
        company_ll_sp.setAdapter(companyTeseAdapter);
        company_ll_sp.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                Intent intent = new Intent(WeiCompanyActivity.this, CompanyTeseActivity.class);
                intent.putExtra("data", companyTeses.get(i));
                intent.putExtra("position", i);
                // The position is passed so the result can replace that entry in place. A result
                // with position -1 is instead inserted at the front.
                startActivityForResult(intent, Tese_Return);
            }
        });

        companyNews = new ArrayList<>();
        company_rl_new.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(WeiCompanyActivity.this, CompanyNewsActivity.class);
                // Only edit mode passes the current news list; in create mode the news screen
                // opens without it.
                if (from == 1) {
                    intent.putStringArrayListExtra("news", (ArrayList<String>) companyNews);
                }
                startActivityForResult(intent, News_Return);
            }
        });
    }

    private void initEditData() {
        showProgress50(R.string.progress_loading);
        BmobQuery<Company> sBmobQuery = new BmobQuery<>();
        sBmobQuery.getObject(webPerson.getWhatId(), new QueryListener<Company>() {
            @Override
            public void done(Company serviceBean, BmobException e) {
                hideProgress50();
                if (e != null) {
                    showToast("加载失败！");
                } else {
                    // Clearing removes the blank slots added by initView. reloadTeses and
                    // reloadTopImages then restore at most one slot each.
                    companyImages.clear();
                    companyTeses.clear();
                    companyNews.clear();

                    companyThis = serviceBean;
                    company_et_name.setText(companyThis.getName());
                    company_et_about.setText(companyThis.getAbout());
                    company_et_address.setText(companyThis.getAddress());
                    company_et_weichat.setText(companyThis.getWeichat());
                    company_et_phone.setText(companyThis.getPhone());

                    if (companyThis.getImages() != null)
                        companyImages.addAll(companyThis.getImages());

                    if (companyThis.getSpeicals() != null)
                        companyTeses.addAll(companyThis.getSpeicals());

                    if (companyThis.getShows() != null)
                        companyNews.addAll(companyThis.getShows());

                    reloadTeses();
                    reloadTopImages();
                }
            }
        });
    }

    /**
     * The upload step has already replaced local paths with URLs, and its progress dialog is still
     * showing. That is why the empty-name branch hides it.
     */
    private void createCompany() {
        final String name = getStringFromView(company_et_name);
        if (TextUtils.isEmpty(name)) {
            showToast("请输入公司名称");
            hideProgress50();
            return;
        }
        final Company mCompany = new Company();
        mCompany.setAbout(getStringFromView(company_et_about));
        mCompany.setAddress(getStringFromView(company_et_address));
        mCompany.setWeichat(getStringFromView(company_et_weichat));
        mCompany.setPhone(getStringFromView(company_et_phone));
        mCompany.setName(getStringFromView(company_et_name));
        // The lists are stored as they stand, including a blank slot if one is present.
        mCompany.setSpeicals(companyTeses);
        mCompany.setImages(companyImages);
        mCompany.setShows(companyNews);

        mCompany.save(new SaveListener<String>() {
            @Override
            public void done(String objectId, BmobException e) {
                if (e == null) {
                    // The new Company's objectId is needed to build the WebPerson link, so that
                    // record is saved only after this save succeeds.
                    createWeb(objectId, name);
                } else {
                    hideProgress50();
                    showToast("创建失败");
                }
            }
        });
    }

    /**
     * The edit path keeps the loaded record's objectId and overwrites its fields from the form.
     * After the update it renames the WebPerson that came in the intent.
     */
    private void updateCompany() {
        if (companyThis == null) {
            hideProgress50();
            showToast("加载失败！");
            return;
        }
        companyThis.setAbout(getStringFromView(company_et_about));
        companyThis.setAddress(getStringFromView(company_et_address));
        companyThis.setWeichat(getStringFromView(company_et_weichat));
        companyThis.setPhone(getStringFromView(company_et_phone));
        companyThis.setName(getStringFromView(company_et_name));
        companyThis.setSpeicals(companyTeses);
        companyThis.setImages(companyImages);
        companyThis.setShows(companyNews);

        companyThis.update(new UpdateListener() {
            @Override
            public void done(BmobException e) {
                if (e == null) {
                    updatePerson();
                } else {
                    hideProgress50();
                    showToast("创建失败");
                }
            }
        });
    }

    /**
     * Creates the site entry that points at the saved Company: owner id, the Company objectId,
     * type "company", template id webId, and a URL built by WebUtils.myUrl from webUrl and the
     * objectId.
     */
    private void createWeb(String objectId, String name) {
        webPerson = new WebPerson();
        webPerson.setUserId(me.getObjectId());
        webPerson.setWhatId(objectId);
        webPerson.setTitle(name);
        webPerson.setType("company");
        webPerson.setWebDemoId(webId);
        webPerson.setUrl(WebUtils.myUrl(webUrl, objectId));

        webPerson.save(new SaveListener<String>() {
            @Override
            public void done(String s, BmobException e) {
                hideProgress50();
                if (e == null) {
                    // A null listener leaves the title without a click action before the screen
                    // finishes.
                    initTitleWithRight(getString(R.string.title_create_shop), getString(R.string.created), null);
                    showToast("创建成功，可以到APP首页编辑");
                    sendNotifyBroadCast("update");
                    hideProgress50();
                    finish();

                } else {
                    hideProgress50();
                    showOneBtnDialog(R.string.tip_create_fail);
                }
            }
        });
    }

    private void updatePerson() {
        // Only the title is refreshed, so the entry's name follows the edited company name.
        webPerson.setTitle(getStringFromView(company_et_name));
        webPerson.update(new UpdateListener() {
            @Override
            public void done(BmobException e) {
                hideProgress50();
                if (e == null) {
                    showToast("更新成功");
                    sendNotifyBroadCast("update");
                    hideProgress50();
                    finish();
                } else {
                    hideProgress50();
                    showOneBtnDialog(R.string.tip_update_fail);
                }
            }
        });
    }


    /**
     * Collects local paths, meaning entries that contain neither "http" nor are the "" slot, and
     * removes them from companyImages. On success the uploaded URLs go to the front, where the
     * picks were; on failure the paths go back there. Removing by value also removes duplicate
     * paths, because mList holds each copy.
     */
    private List<String> getUploadImages() {
        List<String> mList = new ArrayList<>();
        for (String path : companyImages) {
            if (!path.contains("http") && !path.equals("")) {
                mList.add(path);
            }
        }

        for (String path : mList) {
            companyImages.remove(path);
        }
        return mList;
    }

    /**
     * Exactly one of createCompany or updateCompany follows, chosen by from, once any local
     * pictures are uploaded. When nothing is local, that call happens at once.
     */
    private void uploadImages() {
        showProgress50("请稍后...");
        final List<String> mList = getUploadImages();
        if (mList.size() > 0) {
            UploadFile.uploadMutiFile(ListUtils.listToArray(mList), new OnMutiSucessListener() {

                @Override
                public void onFail() {
                    showToast("上传图片失败");
                    hideProgress50();
                    // The progress dialog is hidden here and nothing is saved; the restored paths
                    // let the user submit again.
                    companyImages.addAll(0, mList);
                }

                @Override
                public void onSucess(List<String> strings) {
                    companyImages.addAll(0, strings);
                    if (from == 0) {
                        createCompany();
                    } else {
                        updateCompany();
                    }
                }
            });
        } else {
            if (from == 0) {
                createCompany();
            } else {
                updateCompany();
            }
        }
    }

    /**
     * The result is never null, so the setters always receive a string, at worst an empty one.
     */
    private String getStringFromView(EditText filed) {
        String str = filed.getText().toString();
        if (TextUtils.isEmpty(str)) {
            str = "";
        }
        return str;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled results are ignored. isChange is set only here, so edits typed into the text
        // fields alone do not trigger the exit prompt.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                // This case handles the Matisse picker result. The chosen paths go through
                // ListUtils.loadAllCompressFile and are put in front of the existing entries,
                // keeping the blank slot last.
                case 7:
                    if (data != null) {
                        List<String> list = Matisse.obtainPathResult(data);
                        companyImages.addAll(0, ListUtils.loadAllCompressFile(list));
                        reloadTopImages();
                        isChange = true;
                    }
                    break;
                case Tese_Return:
                    String teState = data.getStringExtra("data");
                    int position = data.getIntExtra("position", -1);
                    // A tap on the blank slot sends "" with its real index, so it is a normal
                    // position. In that case set fills the slot in place; reloadTeses is not
                    // called and no new blank slot is added.
                    if (position == -1) {
                        companyTeses.add(0, teState);
                        reloadTeses();
                    } else {
                        companyTeses.set(position, teState);
                        companyTeseAdapter.notifyDataSetChanged();
                    }
                    isChange = true;
                    break;
                case News_Return:
                    // The returned list replaces the reference that createCompany and
                    // updateCompany later save.
                    companyNews = data.getStringArrayListExtra("news");
                    isChange = true;
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Caps the grid at 4 entries by dropping the last one. Added picks go to the front, so the
     * dropped entry is normally the blank slot. Below the cap the slot is added back if none
     * exists. For example, after a delete leaves 2 pictures and no slot, one "" is added.
     */
    private void reloadTopImages() {
        if (companyImages.size() >= 4) {
            companyImages.remove(companyImages.size() - 1);
        } else {
            if (!companyImages.contains(""))
                companyImages.add("");
        }
        companyImageAdapter.notifyDataSetChanged();
    }

    /**
     * Set by the delete listener and cleared by the next item click.
     */
    private boolean isDeleteClick = false;

    /**
     * The same rule as reloadTopImages with a cap of 5. Four entries plus a front insertion give
     * 5, and the last entry, normally the blank slot, is removed.
     */
    private void reloadTeses() {
        if (companyTeses.size() >= 5) {
            companyTeses.remove(companyTeses.size() - 1);
        } else {
            if (!companyTeses.contains(""))
                companyTeses.add("");
        }
        companyTeseAdapter.notifyDataSetChanged();
    }

    private boolean isChange = false;

    @Override
    public void onBackPressed() {
        // When a picker or sub-screen result changed the data, a confirm dialog must be accepted
        // before the screen closes without saving.
        if (isChange) {
            showTwoBtnDialog("退出", "您的修改还未保存，确定退出？", new StandardDialog.OnConfirmClickListener() {
                @Override
                public void onConfirmCLick(View view) {
                    finish();
                }
            });
        } else finish();
    }
}
