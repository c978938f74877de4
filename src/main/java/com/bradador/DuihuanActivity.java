/*
 * Lets the user exchange between two balances, xuebi and jifen, and sends the exchange to the
 * server. isChange records the direction: false multiplies the amount by 100, true divides it by
 * 200, and typeString holds the exchangeType sent, naming the result side. The swap icon flips the
 * direction, relabels the two balance rows and swaps their values. The text watcher recomputes the
 * converted figure and enables ok only while the input does not exceed the balance shown in
 * my_xuebi_tv. ok sends the converted figure through HttpUtils, and on success the new balances
 * are saved in the stored user.
 */
package com.bradador;

import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.http.HttpHandler;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.bradador.base.BaseActivity;
import com.bradador.bean.UserBean;
import com.bradador.dialog.DuihuanDialog;
import com.bradador.dialog.LoadingViewDialog;
import com.bradador.listener.MyOnCancelListener;
import com.bradador.manager.DialogManager;
import com.bradador.utils.CommonUtil;
import com.bradador.utils.HttpUtils;
import com.bradador.utils.UserInfoUtil;

public class DuihuanActivity extends BaseActivity {
	protected static final String TAG = "DuihuanActivity";
	
	@ViewInject(R.id.back_ll)
	private LinearLayout back_ll;

	@ViewInject(R.id.tv_xuebi)
	private TextView tv_xuebi;

	@ViewInject(R.id.tv_jifen)
	private TextView tv_jifen;

	@ViewInject(R.id.tv_type)
	private TextView tv_type;

	@ViewInject(R.id.my_xuebi_tv)
	private TextView my_xuebi_tv;

	@ViewInject(R.id.my_jifen_tv)
	private TextView my_jifen_tv;

	@ViewInject(R.id.duihuan_change_iv)
	private ImageView duihuan_change_iv;

	@ViewInject(R.id.change_ed)
	private EditText change_ed;

	@ViewInject(R.id.from_tv)
	private TextView from_tv;

	@ViewInject(R.id.to_tv)
	private TextView to_tv;

	@ViewInject(R.id.ok)
	private Button ok;

	private UserBean userBean;

	private String xuebi;

	private String jifen;

	/**
	 * False while xuebi is converted to jifen (times 100); flipped by each tap on
	 * duihuan_change_iv.
	 */
	private boolean isChange = false;

	/**
	 * exchangeType for the request; it starts as jifen to match isChange being false and is reset
	 * on every swap.
	 */
	private String typeString = "jifen";

	@Override
	public void initViews() {
		ok.setEnabled(false);

		back_ll.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

		duihuan_change_iv.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// For a typed value of 5 and isChange false before the tap, the new direction
				// gives 5 / 200 = 0 in integer division; with isChange true it gives 5 * 100 =
				// 500.
				String change_ed_text = change_ed.getText().toString().trim();
				if (!TextUtils.isEmpty(change_ed_text)) {
					// 按切换后的方向计算（与输入为空时一致）
					if (isChange) {
						int amount = Integer.parseInt(change_ed_text);
						int jifen = amount * 100;
						from_tv.setText("学币");
						to_tv.setText(jifen + "");
						tv_type.setText("积分");
						typeString = "jifen";
					} else {
						int amount = Integer.parseInt(change_ed_text);
						int xuebi = amount / 200;
						from_tv.setText("积分");
						to_tv.setText(xuebi + "");
						tv_type.setText("学币");
						typeString = "xuebi";

					}
				} else {
					if (!isChange) {
						from_tv.setText("积分");
						tv_type.setText("学币");
						to_tv.setText("");
						typeString = "xuebi";
					} else {
						
						from_tv.setText("学币");
						tv_type.setText("积分");
						to_tv.setText("");
						typeString = "jifen";

					}
				}

				// Relabels the rows and puts the cached balance strings into the opposite views,
				// so my_xuebi_tv always holds the balance being spent in the new direction, which
				// is the value the text watcher checks against.
				if (isChange) {
					tv_xuebi.setText("学币");
					tv_jifen.setText("积分");
					my_jifen_tv.setText(jifen);
					my_xuebi_tv.setText(xuebi);
					

				} else {
					tv_xuebi.setText("积分");
					tv_jifen.setText("学币");
					my_jifen_tv.setText(xuebi);
					my_xuebi_tv.setText(jifen);
				}

				// Flipped last, because both blocks above read the value from before the tap.
				isChange = !isChange;

			}
		});

		ok.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				// The amount sent is the converted figure in to_tv, not the typed text; to_tv is
				// empty when the input is empty.
				String change_ed_text = to_tv.getText().toString().trim();
				if(!TextUtils.isEmpty(change_ed_text)){
					// The loading dialog is shown only when DialogManager reports none open;
					// cancelling it aborts the pending request through sendGet.
					if(DialogManager.isNull()){
						
						DialogManager.show(new LoadingViewDialog(DuihuanActivity.this, "兑换中...", new MyOnCancelListener() {
							
							@Override
							public void cancel() {
								if(sendGet !=null ){
									sendGet.cancel();
									sendGet = null;
								}
							}
						}));
						
						
					}
					
					
					HttpUtils httpUtils = new HttpUtils();
					
					 sendGet = httpUtils.sendGet(DuihuanActivity.this, getDuihuan(typeString, change_ed_text), DuihuanResult.class, httpUtils.new HttpCallBack() {
						 @Override
							public void LoadSuccess(Object result) {
								DuihuanResult duihuanResult = (DuihuanResult) result;
								DialogManager.dismiss();
								sendGet = null;
								if (duihuanResult != null) {
									// Stores the server's balances in the user and in the cached
									// strings, so the next swap shows these values instead of the
									// ones read in initData.
									userBean.Jifen = String.valueOf(duihuanResult.jifen);
									userBean.Money = String.valueOf(duihuanResult.xuebi);
									UserInfoUtil.saveUser(userBean);
									// 切换兑换方向时显示新余额
									jifen = userBean.Jifen;
									xuebi = userBean.Money;
									// Writes the two balances into whichever views hold them for
									// the current direction: with isChange false my_xuebi_tv shows
									// xuebi, and with true it shows jifen.
									if (!isChange) {
										my_xuebi_tv.setText(String
												.valueOf(duihuanResult.xuebi));
										my_jifen_tv.setText(String
												.valueOf(duihuanResult.jifen));
									} else {
										my_xuebi_tv.setText(String
												.valueOf(duihuanResult.jifen));
										my_jifen_tv.setText(String
												.valueOf(duihuanResult.xuebi));
									}
									 if(DialogManager.isNull()){
										 DuihuanDialog duihuanDialog = new DuihuanDialog(DuihuanActivity.this, String.valueOf(duihuanResult.xuebi), String.valueOf(duihuanResult.jifen));
										 DialogManager.show(duihuanDialog);
									   }
								}
								
							}
						 
						 @Override
						public void LoadError() {
							 super.LoadError();
							 // Cleared on both outcomes, so a later cancel does not act on a
							 // finished request.
							 sendGet = null;
						}
					});
					
				}else{
					Toast.makeText(DuihuanActivity.this, "请输入数量", 3000).show();
				}
				
			}
		});
		
		
		
		change_ed.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				int jifen;
				int xuebi;
				// The balance compared is my_xuebi_tv, which after each swap holds the side being
				// spent; typing 2.5 with isChange false yields (int) 250.0 = 250.
				if(!TextUtils.isEmpty(s)){
					if (!isChange) {
						String editText = String.valueOf(s);
						float amount = Float.parseFloat(editText);
						float balance = Float.parseFloat(my_xuebi_tv.getText().toString());
						if(amount > balance){
							ok.setEnabled(false);
						}else{
							ok.setEnabled(true);
						}
						jifen = (int) (amount * 100) ;
						to_tv.setText(jifen + "");
						tv_type.setText("积分");
					} else {
						String editText = String.valueOf(s);
						float amount = Float.parseFloat(editText);
						float balance = Float.parseFloat(my_xuebi_tv.getText().toString());
						if(amount > balance){
							ok.setEnabled(false);
						}else{
							ok.setEnabled(true);
						}
						// For 450 this gives (int) 2.25 = 2, and any amount below 200 gives 0.
						xuebi = (int) (amount / 200);
						to_tv.setText(xuebi+ "");
						tv_type.setText("学币");

					}
				}else{
					if(!isChange){
						to_tv.setText("");	
					}else {
						to_tv.setText("");
					}
					ok.setEnabled(false);
				}
				
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				
				
			}
		});
		

	}
	
	/**
	 * Handle of the request in flight, or null when there is none; set from sendGet and cleared on
	 * success, error and cancel.
	 */
	HttpHandler<String> sendGet;

	@Override
	public void setContentView() {
		setContentView(R.layout.activity_duihuan_layout);
		ViewUtils.inject(this);

	}

	@Override
	public void initData() {
		userBean = UserInfoUtil.getUser();
		// Cached as strings so the swap handler can move them between the two balance views
		// without reading the user again.
		jifen = userBean.Jifen;
		xuebi = userBean.Money;

		my_jifen_tv.setText(jifen);
		my_xuebi_tv.setText(xuebi);

	}

	/**
	 * Response type handed to sendGet; jifen and xuebi carry the new balances that LoadSuccess
	 * reads.
	 */
	class DuihuanResult {
		public float jifen;
		public float xuebi;
        public String result;
	}
	
	
	
	/**
	 * Builds the GET request for the exchange action from the user's Acode and username, the
	 * exchangeType and the converted amount, all appended as given.
	 */
	private String getDuihuan(String type, String money){
		
		return "http://api.courseapp.example/getval_utf8?Action=exchangeMoney&"
				+ "Acode=" + CommonUtil.getUserAcode(userBean) + "&uid=" + userBean.username + "&exchangeType=" + type + "&Money=" + money;
		
	}
	

}
