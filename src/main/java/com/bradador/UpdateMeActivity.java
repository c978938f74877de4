/*
 * Shows and edits the signed-in user's profile. initData first fills nickname, account and avatar
 * from the locally stored user. A getUserInfo GET then fills sex, address and email, and replaces
 * the nickname. Most rows open another activity for result, and onActivityResult writes the
 * returned value back into the views; sex is saved directly with saveUserInfo, and a picked avatar
 * is uploaded. Every URL comes from getUrl and the stored user, so UserInfoUtil.getUser must
 * return a user before this screen opens; result code 5 with a "nickName" extra is kept current
 * for the caller.
 */
package com.bradador;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.provider.MediaStore;
import android.util.Base64;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.bradador.base.BaseActivity;
import com.bradador.bean.ResultUserBean;
import com.bradador.bean.UserBean;
import com.bradador.dialog.OnItemClickListener;
import com.bradador.dialog.SelectIconDialog;
import com.bradador.dialog.SelectSexDialog;
import com.bradador.manager.DialogManager;
import com.bradador.net.HttpAPI;
import com.bradador.net.HttpRequestAbstractCallBack;
import com.bradador.net.HttpRequestVo;
import com.bradador.net.JSONParser;
import com.bradador.utils.BitmapHelp;
import com.bradador.utils.CommonUtil;
import com.bradador.utils.HttpUtils;
import com.bradador.utils.UserInfoUtil;

import java.io.ByteArrayOutputStream;
import java.util.HashMap;

/**
 * 个人资料：头像、昵称、账号、性别、地址、邮箱、修改密码
 */
public class UpdateMeActivity extends BaseActivity implements OnClickListener {
	@ViewInject(R.id.back_ll)
	private LinearLayout back_ll;
	@ViewInject(R.id.select_icon_rl)
	private RelativeLayout select_icon_rl;
	@ViewInject(R.id.iv_head_portrait)
	private ImageView iv_head_portrait;
	@ViewInject(R.id.select_nickname_rl)
	private RelativeLayout select_nickname_rl;
	@ViewInject(R.id.nick_name_tv)
	private TextView nick_name_tv;
	@ViewInject(R.id.user_name_tv)
	private TextView user_name_tv;
	@ViewInject(R.id.select_sex_rl)
	private RelativeLayout select_sex_rl;
	@ViewInject(R.id.user_sex_tv)
	private TextView user_sex_tv;
	@ViewInject(R.id.select_address_rl)
	private RelativeLayout select_address_rl;
	@ViewInject(R.id.user_address_tv)
	private TextView user_address_tv;
	@ViewInject(R.id.select_email_rl)
	private RelativeLayout select_email_rl;
	@ViewInject(R.id.user_email_tv)
	private TextView user_email_tv;
	@ViewInject(R.id.select_pass_rl)
	private RelativeLayout select_pass_rl;

	/**
	 * onActivityResult tells camera and gallery results apart by these request codes. Nickname,
	 * email and address edits come back under REQUEST_CODE and are told apart by result code
	 * instead.
	 */
	private static final int REQUEST_CAMERA = 2;
	private static final int REQUEST_PHOTO = 3;

	@Override
	public void setContentView() {
		setContentView(R.layout.activity_update_me);
		ViewUtils.inject(this);
	}

	@Override
	public void initViews() {
		back_ll.setOnClickListener(this);
		select_icon_rl.setOnClickListener(this);
		select_nickname_rl.setOnClickListener(this);
		select_sex_rl.setOnClickListener(this);
		select_address_rl.setOnClickListener(this);
		select_email_rl.setOnClickListener(this);
		select_pass_rl.setOnClickListener(this);
	}

	@Override
	public void initData() {
		// UserBean只有头像、昵称、账号；性别、地址、邮箱由getUserInfo取得
		UserBean userBean = UserInfoUtil.getUser();
		nick_name_tv.setText(userBean.Nickname);
		user_name_tv.setText(userBean.username);
		BitmapHelp.getBitmapUtils().display(iv_head_portrait, userBean.Pic);
		// 返回"我的"页面时带回昵称
		Intent intent = new Intent();
		intent.putExtra("nickName", userBean.Nickname);
		// Set before any edit, so the caller gets result code 5 with the current nickname even if
		// the user backs out without changing anything; a nickname edit replaces it.
		setResult(5, intent);
		HttpUtils httpUtils = new HttpUtils();
		// This callback runs after the local values are shown, so the server's Nicename overwrites
		// the stored Nickname when it arrives. On failure, HttpCallBack's default LoadError closes
		// dialogs and shows the error.
		httpUtils.sendGet(this, getUrl("getUserInfo"), ResultUserBean.class, httpUtils.new HttpCallBack() {
			@Override
			public void LoadSuccess(Object data) {
				ResultUserBean resultUserBean = (ResultUserBean) data;
				nick_name_tv.setText(resultUserBean.Nicename);
				user_sex_tv.setText(resultUserBean.Sex);
				user_address_tv.setText(resultUserBean.Address);
				user_email_tv.setText(resultUserBean.Email);
			}
		});
	}

	/**
	 * Signs every request with acode (md5 of username+zcode) and uid. Example: action
	 * "saveUserInfo" gives ...Action=saveUserInfo&acode=<32 hex>&uid=<username>; callers append
	 * extra parameters with "&".
	 */
	private String getUrl(String action) {
		UserBean userBean = UserInfoUtil.getUser();
		return "http://api.service.example/getval_utf8?Action=" + action + "&acode=" + CommonUtil.getUserAcode(userBean) + "&uid=" + userBean.username;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_ll:
			finish();
			break;
		case R.id.select_icon_rl:
			// 拍照或相册选图，上传后"我的"页面也显示
			DialogManager.show(new SelectIconDialog(this, new OnItemClickListener() {
				@Override
				public void firstClick() {
					DialogManager.dismiss();
					startActivityForResult(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), REQUEST_CAMERA);
				}

				@Override
				public void secondClick() {
					DialogManager.dismiss();
					Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
					startActivityForResult(intent, REQUEST_PHOTO);
				}
			}));
			break;
		case R.id.select_nickname_rl:
			update("update_nick_name", nick_name_tv);
			break;
		case R.id.select_sex_rl:
			// 0男 1女，通过saveUserInfo保存
			String sex = user_sex_tv.getText().toString();
			// Turns the shown text into the dialog's preselected index: "男" gives 0, "女" gives 1.
			// Anything else, such as empty text before getUserInfo returns, gives -1.
			int sex_tag = "男".equals(sex) ? 0 : ("女".equals(sex) ? 1 : -1);
			DialogManager.show(new SelectSexDialog(sex_tag, this, new OnItemClickListener() {
				@Override
				public void firstClick() {
					// The label is not changed here; saveSex changes it only when the server call
					// succeeds.
					saveSex("男");
					DialogManager.dismiss();
				}

				@Override
				public void secondClick() {
					saveSex("女");
					DialogManager.dismiss();
				}
			}));
			break;
		case R.id.select_address_rl:
			Intent intent = new Intent(this, UpdateAddressActivity.class);
			intent.putExtra("data", user_address_tv.getText().toString());
			// The new address comes back through onActivityResult under result_update_address.
			startActivityForResult(intent, REQUEST_CODE);
			break;
		case R.id.select_email_rl:
			update("update_email", user_email_tv);
			break;
		case R.id.select_pass_rl:
			startActivity(UpdatePasswordActivity.class);
			break;
		default:
			break;
		}
	}

	// 修改昵称/邮箱，"data"不能为null
	private void update(String action, TextView tv) {
		Intent intent = new Intent(this, UpdateSomeThingActivity.class);
		// The action string tells UpdateSomeThingActivity which field it edits; the reply arrives
		// under the matching result_update_* code.
		intent.setAction(action);
		intent.putExtra("data", tv.getText().toString());
		startActivityForResult(intent, REQUEST_CODE);
	}

	private void saveSex(final String sex) {
		HttpUtils httpUtils = new HttpUtils();
		// The reply is parsed as UpdateSomeThingActivity.UpdateBean, but its content is not read;
		// success alone sets the label. sex is final so the anonymous callback can capture it.
		httpUtils.sendGet(this, getUrl("saveUserInfo") + "&sex=" + sex, UpdateSomeThingActivity.UpdateBean.class, httpUtils.new HttpCallBack() {
			@Override
			public void LoadSuccess(Object data) {
				user_sex_tv.setText(sex);
			}
		});
	}

	// 头像(PNG)以POST上传，返回的地址交给"我的"页面显示
	private void uploadIcon(Bitmap bitmap) {
		// Compresses the image into memory; PNG is lossless, so the quality value has no effect.
		// NO_WRAP keeps line breaks out of the Base64 text sent as the "icon" form field.
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		HttpRequestVo requestVo = new HttpRequestVo();
		requestVo.context = this;
		requestVo.requestMethod = HttpAPI.METHOD_POST;
		requestVo.requestUrl = getUrl("uploadIcon");
		requestVo.requestDataMap = new HashMap<String, String>();
		requestVo.requestDataMap.put("icon", Base64.encodeToString(out.toByteArray(), Base64.NO_WRAP));
		// The reply is parsed as a UserBean whose Pic holds the new avatar address.
		requestVo.parser = new JSONParser(UserBean.class);
		HttpAPI.getInstance(this).doHttpRequest(requestVo, new HttpRequestAbstractCallBack(this) {
			@Override
			public void onSuccessCallBack(Object result) {
				// Sends the new address straight to the "my" fragment through MainActivity's
				// static instance, so that instance must exist while this screen is open.
				MainActivity.getInstance().getMyCenterFragment().loadSuccess(((UserBean) result).Pic);
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// These edit results are matched by resultCode alone, before the RESULT_OK check, so they
		// run whatever requestCode was used. Each reads the "data" extra.
		if (resultCode == UpdateSomeThingActivity.result_update_nickname) {
			// 本地用户的昵称也改，"我的"和"我的课程"显示新昵称
			UserBean userBean = UserInfoUtil.getUser();
			userBean.Nickname = data.getStringExtra("data");
			UserInfoUtil.saveUser(userBean);
			nick_name_tv.setText(userBean.Nickname);
			setResult(5, new Intent().putExtra("nickName", userBean.Nickname));
		} else if (resultCode == UpdateSomeThingActivity.result_update_address) {
			user_address_tv.setText(data.getStringExtra("data"));
		} else if (resultCode == UpdateSomeThingActivity.result_update_email) {
			user_email_tv.setText(data.getStringExtra("data"));
		}
		// Below here only camera or gallery picks matter; a cancelled pick, or one with no data,
		// stops here.
		if (resultCode != RESULT_OK || data == null) {
			return;
		}
		if (requestCode == REQUEST_CAMERA) {
			// Without EXTRA_OUTPUT, the camera returns only a small thumbnail bitmap in the "data"
			// extra.
			iv_head_portrait.setImageBitmap((Bitmap) data.getExtras().get("data"));
		} else if (requestCode == REQUEST_PHOTO) {
			iv_head_portrait.setImageURI(data.getData());
		}
		// The bitmap is read back from the view, so both paths upload whatever the view now shows.
		// Only a BitmapDrawable is uploaded.
		if (iv_head_portrait.getDrawable() instanceof BitmapDrawable) {
			uploadIcon(((BitmapDrawable) iv_head_portrait.getDrawable()).getBitmap());
		}
	}
}
