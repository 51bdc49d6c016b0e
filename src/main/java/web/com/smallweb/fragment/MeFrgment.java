/*
 * Shows the signed-in user's profile header and a grid of eight settings entries. The header's
 * avatar, nickname, username and tip all come from getMe() in initUserInfo. Grid taps are
 * dispatched by position in onItemClickListener: they start activities, share a link, clear the
 * cache or log out after a confirm dialog. The edit icon starts ChangeMeActivity with request code
 * 10, and a RESULT_OK reply to that code re-runs initUserInfo so the header picks up the changes.
 * All views are bound in onCreateView before initData runs.
 */
package web.com.smallweb.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import web.com.smallweb.R;
import web.com.smallweb.activity.AboutActivity;
import web.com.smallweb.activity.ChangeMeActivity;
import web.com.smallweb.activity.PrivateActivity;
import web.com.smallweb.activity.SpecialActivity;
import web.com.smallweb.activity.SuggestActivity;
import web.com.smallweb.adapter.MeAdapter;
import web.com.smallweb.constant.Constants;
import web.com.smallweb.server.NormalModel;
import web.com.smallweb.utils.ClearCacheUtils;
import web.com.smallweb.utils.ImageUtils;
import web.com.smallweb.view.StandardDialog;

public class MeFrgment extends FragmentBase{

	private GridView me_gv_set;
	private ImageView me_tv_avatar;
	private TextView me_tv_nick;
	private TextView me_tv_username;
	private TextView me_tv_tip;
	private ImageView me_iv_edit;

	@Override
	public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		View view=inflater.inflate(R.layout.fragment_me,null);
		me_tv_avatar = view.findViewById(R.id.me_tv_avatar);
		me_tv_nick = view.findViewById(R.id.me_tv_nick);
		me_tv_username = view.findViewById(R.id.me_tv_username);
		me_tv_tip = view.findViewById(R.id.me_tv_tip);
		me_gv_set = view.findViewById(R.id.me_gv_set);
		me_iv_edit = view.findViewById(R.id.me_iv_edit);
		me_iv_edit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getContext(), ChangeMeActivity.class);
				// Request code 10 must match the check in onActivityResult, or the header will not
				// refresh after an edit.
				startActivityForResult(intent, 10);
			}
		});
		// Called last because initData and initUserInfo write into the views bound above.
		initData();
		return view;
	}

	private void initData() {
		// The order of this array fixes the positions handled in onItemClick, and the icon array
		// is matched to it by index, so both arrays must keep the same length and order.
		String[] titles = {"分享APP", "我要定制", "清理空间", "意见反馈", "遇到问题", "用户协议", "隐私政策", "退出登录"};
		MeAdapter adapter =new MeAdapter(getContext(), titles, new int[]{R.mipmap.me_share, R.mipmap.me_spical, R.mipmap.me_clean, R.mipmap.me_suggest, R.mipmap.me_about, R.mipmap.me_private, R.mipmap.me_private, R.mipmap.me_logout});
		me_gv_set.setAdapter(adapter);
		me_gv_set.setOnItemClickListener(onItemClickListener);
		initUserInfo();
	}

	private void initUserInfo() {
		// default_avatar is passed as the fallback image for the avatar URL.
		ImageUtils.loadNetPic(getContext(), me_tv_avatar, getMe().getAvatar(), R.mipmap.default_avatar);
		me_tv_nick.setText(getMe().getNick());
		me_tv_username.setText("账号:" + getMe().getUsername());
		// A null tip leaves the current text unchanged, so a refresh after an edit keeps any
		// earlier tip.
		if (getMe().getTip() != null) {
			me_tv_tip.setText(getMe().getTip());
		}
	}

	AdapterView.OnItemClickListener onItemClickListener =new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// The position is the index into the titles array; a position outside 0 to 7 does
			// nothing.
			switch (position) {
			case 0:
				// Builds a plain-text ACTION_SEND carrying Constants.Share_Url and wraps it in a
				// chooser, so the user picks the target app.
				Intent intent1 = new Intent();
				intent1.setAction(Intent.ACTION_SEND);
				intent1.setType("text/plain");
				intent1.putExtra(Intent.EXTRA_TEXT, "免费帮您推广产品，个人名片，微商商城，饭店菜单，文章，各种模板网页一键生成："+Constants.Share_Url);
				intent1 = Intent.createChooser(intent1, "分享“微页”给您的好友");
				startActivity(intent1);
				break;
			case 1:
				Intent intent = new Intent(getContext(), SpecialActivity.class);
				startActivity(intent);
				break;
			case 2:
				showClearDialog();
				break;
			case 3:
				Intent suggestIntent = new Intent(getContext(), SuggestActivity.class);
				startActivity(suggestIntent);
				break;
			case 4:
				Intent intent2 = new Intent(getContext(), AboutActivity.class);
				startActivity(intent2);
				break;
			case 5:
				// Cases 5 and 6 open the same PrivateActivity and differ only in the title and
				// content extras they pass.
				Intent private_intent1 = new Intent(getContext(), PrivateActivity.class);
				private_intent1.putExtra("title", "用户协议");
				private_intent1.putExtra("content", getString(R.string.show_private));
				startActivity(private_intent1);
				break;
			case 6:
				Intent private_intent2 = new Intent(getContext(), PrivateActivity.class);
				private_intent2.putExtra("title", "隐私政策");
				private_intent2.putExtra("content", getString(R.string.show_private_yinsi));
				startActivity(private_intent2);
				break;
			case 7:
				// Logout runs only when the dialog is confirmed, and the host activity is handed
				// to NormalModel for it.
				showTwoBtnDialog(R.string.msg_logout, new StandardDialog.OnConfirmClickListener() {
					@Override
					public void onConfirmCLick(View view) {
						NormalModel.getInstance(getContext()).logout(getActivity());
					}
				});
				break;
			}
		}
	};

	private void showClearDialog() {
		showTwoBtnDialog(getString(R.string.clear), getString(R.string.tip_me_clear), new StandardDialog.OnConfirmClickListener() {
			@Override
			public void onConfirmCLick(View view) {
				// The success toast is shown once clearAllCache returns, after the user has
				// confirmed.
				ClearCacheUtils.clearAllCache(getContext());
				showToast(R.string.tip_me_clear_success);
			}
		});
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled edit or any other request code leaves the header unchanged.
		if (resultCode == Activity.RESULT_OK && requestCode == 10) {
			initUserInfo();
		}
	}
}
