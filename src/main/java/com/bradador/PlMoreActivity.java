/*
 * Shows a course's comments passed in by the caller, lets a logged-in user post a new comment, and
 * loads further pages from the server. initData reads kc_id and a PinglunBean from the launching
 * intent. The one list object pllist is shared with the adapter, so refresh and load-more change
 * it in place and then notify the adapter. The page field holds the next page to request: it
 * starts at 2, refreshData fetches page 1 and resets it to 2, and onLoadMore advances it after
 * each successful page. On back, the first comment in the list goes back to ArticleItemActivity
 * with result code 1.
 */
package com.bradador;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.bitmap.BitmapDisplayConfig;
import com.lidroid.xutils.bitmap.callback.BitmapLoadCallBack;
import com.lidroid.xutils.bitmap.callback.BitmapLoadFrom;
import com.lidroid.xutils.http.HttpHandler;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.bradador.base.BaseActivity;
import com.bradador.bean.PinglunBean;
import com.bradador.bean.UserBean;
import com.bradador.dialog.LoadingViewDialog;
import com.bradador.listener.MyOnCancelListener;
import com.bradador.manager.DialogManager;
import com.bradador.utils.BitmapHelp;
import com.bradador.utils.CommonUtil;
import com.bradador.utils.HttpUtils;
import com.bradador.utils.UserInfoUtil;
import com.bradador.utils.xlistview.XListView;
import com.bradador.view.img.CircleImageView;
import com.bradador.net.HttpAPI;

import java.util.List;

/**
 * 评论详情页面
 * */
public class PlMoreActivity extends BaseActivity implements XListView.IXListViewListener {

	@ViewInject(R.id.lv_pinglun)
	private XListView xListView;
	@ViewInject(R.id.pl_count_tv)
	private TextView pl_count_tv;
	@ViewInject(R.id.pinglun_et)
	private EditText pinglun_et;
	@ViewInject(R.id.pinglun_btn)
	private Button pinglun_btn;
	/**
	 * Set from UserInfoUtil only when a logged-in user presses send; getSendPinglunUrl reads it,
	 * so it must be filled before send runs.
	 */
	private UserBean userBean;
	private int kc_id;
	/**
	 * Next page number for getPinglunListUrl; it starts at 2 because the list from the intent is
	 * taken as page 1.
	 */
	private int page=2;
	/**
	 * Latest bean from the intent or server; onLoadMore compares page against its page_all.
	 */
	private PinglunBean pinglunBean;
	/**
	 * The same list instance the adapter holds; it is never reassigned after initData, so in-place
	 * updates show in the list view.
	 */
	private List<PinglunBean.PinglunItem>pllist;
	private MyListPingLunAdapter myListPingLunAdapter;
	@ViewInject(R.id.back_ll)
	private LinearLayout back_ll;
	@ViewInject(R.id.empty_rl)
	private RelativeLayout empty_rl;
	
	/**
	 * Value of page before a refresh, restored if that refresh fails.
	 */
	private int savedPage;
	/**
	 * Handle of the running post request; the loading dialog's cancel listener cancels it, and
	 * both callbacks clear it.
	 */
	private HttpHandler<String> send;

	@Override
	public void initViews() {
		
		// A post is sent only for a logged-in user with non-empty text containing no space
		// character; every other case shows a toast and makes no request.
		pinglun_btn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (!UserInfoUtil.isLogin()) {// 未登录
					Toast.makeText(PlMoreActivity.this, "请先登录", 3000).show();
				}else{
					//把用户数据取出了
					userBean = UserInfoUtil.getUser();
					final String send_str = pinglun_et.getText().toString();
					if (!TextUtils.isEmpty(send_str)) {
						if (!send_str.contains(" ")) {
							send(send_str);
						}else{
							Toast.makeText(PlMoreActivity.this, "输入内容不能有空格", 3000).show();
						}
					}else{
						Toast.makeText(PlMoreActivity.this, "请输入评论内容", 3000).show();
					}
				}
			}
		});
		
		back_ll.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// An empty list finishes without result data, so the caller receives no comment.
				if (pllist.size()>0) {
					Intent it = new Intent(PlMoreActivity.this, ArticleItemActivity.class);
					Bundle bu = new Bundle();
					bu.putSerializable("pl_item", pllist.get(0));
					it.putExtras(bu);
					setResult(1, it);
					finish();
				}else{
					finish();
				}
			}
		});
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean handled = false;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (pllist.size()>0) {
				Intent it = new Intent(this, ArticleItemActivity.class);
				Bundle bu = new Bundle();
				bu.putSerializable("pl_item", pllist.get(0));
				it.putExtras(bu);
				setResult(1, it);
				finish();
			}else{
				finish();
			}
			handled = true;
		}else{
			handled = super.onKeyDown(keyCode, event);
		}
		return handled;
	}

	@Override
	public void setContentView() {
		setContentView(R.layout.activity_pl_more);
		// Injection needs the layout already set so the @ViewInject fields find their views in
		// activity_pl_more.
		ViewUtils.inject(this);
	}

	@Override
	public void initData() {
		Intent intent = getIntent();
		Bundle bundle = intent.getExtras();
		// The extras must hold kc_id and pinglunBean; a missing bundle or bean makes the lines
		// below throw.
		kc_id = bundle.getInt("kc_id");
		//把评论信息对象取出来
		pinglunBean = (PinglunBean) bundle.getSerializable("pinglunBean");
		// The count is the size of the list passed in, i.e. the comments on hand, not a
		// server-wide total.
		pl_count_tv.setText("评论("+pinglunBean.pllist.size()+")");
		pllist = pinglunBean.pllist;
		myListPingLunAdapter = new MyListPingLunAdapter(this, pllist);
		xListView.setAdapter(myListPingLunAdapter);
		xListView.setPullLoadEnable(true);
		xListView.setXListViewListener(this);
		xListView.setDividerHeight(0);	
		
		// An empty first page shows empty_rl instead of the list; otherwise the list view is given
		// page_all and page_now.
		if (pinglunBean.pllist.size()==0) {
			xListView.setVisibility(View.GONE);
			empty_rl.setVisibility(View.VISIBLE);
		}else{
			xListView.setVisibility(View.VISIBLE);
			empty_rl.setVisibility(View.GONE);
			xListView.setIdLoadMore(pinglunBean.page_all, pinglunBean.page_now);
		}
	}
	
	/**
	 * 发表评论
	 * */
	private void send(String send_str) {
		// A new loading dialog is made only when DialogManager holds none; cancelling it dismisses
		// the dialog and cancels the pending request.
		if (DialogManager.isNull()) {
			MyOnCancelListener cancelListener = new MyOnCancelListener() {
				@Override
				public void cancel() {
					DialogManager.dismiss();
					if (send != null) {
						send.cancel();
						send = null;
					}
				}
			};
			LoadingViewDialog loadingViewDialog = new LoadingViewDialog(this,"评论中......", cancelListener);
			DialogManager.show(loadingViewDialog);
		}
		HttpUtils httpUtils = new HttpUtils();
		send = httpUtils.sendGet(this,getSendPinglunUrl(send_str), ResultBean.class,httpUtils.new HttpCallBack() {
			@Override
			public void LoadSuccess(Object result) {
				DialogManager.dismiss();
				send = null;
				ResultBean rs = (ResultBean) result;
				// Only a result of "success" counts as posted. Then the input is cleared and page
				// 1 is reloaded so the new comment appears. Any other result only dismisses the
				// dialog.
				if (rs!=null && "success".equals(rs.result)) {
					Toast.makeText(PlMoreActivity.this, "评论成功", 3000).show();
					//刷新评论内容
					page = 1;
					pinglun_et.setText("");
					xListView.setVisibility(View.VISIBLE);
					empty_rl.setVisibility(View.GONE);
					refreshData();
				}
			}
			
			@Override
			public void LoadError() {
				super.LoadError();
				DialogManager.dismiss();
				send = null;
			}
		});
	}
	
	//发表评论的返回结果
	class ResultBean{
		public String result;
	}
	
	/**
	 * Reloads page 1 and replaces the list contents. Example: after pages 2 and 3 are loaded, page
	 * is 4. A refresh saves 4 and requests page 1. On success the list is replaced and page
	 * becomes 2; on failure page goes back to 4.
	 */
	private void refreshData() {
		savedPage = page;
		page = 1;
		HttpUtils httpu = new HttpUtils();
		httpu.sendGet(this,getPinglunListUrl(), PinglunBean.class,httpu.new HttpCallBack() {
			public void LoadSuccess(Object result) {
				// A null result takes the same path as a network error: a toast, page restored and
				// the refresh indicator stopped.
				if (result == null) {
					// an empty answer, as send() takes it: the refresh failed
					LoadError();
					return;
				}
				pinglunBean = (PinglunBean) result;
				// clear and addAll keep the adapter's list reference valid; assigning a new list
				// would leave the adapter showing the old one.
				pllist.clear();
				pllist.addAll(pinglunBean.pllist);
				myListPingLunAdapter.notifyDataSetChanged();
				pl_count_tv.setText("评论("+pllist.size()+")");
				page=2;
				xListView.stopRefresh();
				xListView.setIdLoadMore(pinglunBean.page_all, pinglunBean.page_now);
			};
			
			public void LoadError() {
				super.LoadError();
				Toast.makeText(PlMoreActivity.this, "刷新失败", 3000).show();
				page=savedPage;
				xListView.stopRefresh();
			};
		});
	}
	
	//点击评论按钮之后的接口地址
	private String getSendPinglunUrl(String send_str){
		// Acode and uid come from userBean and cid from kc_id; only the comment text passes
		// through HttpAPI.encodeParam.
		return "http://api.learning.example/getval_utf8?Action=SaveCoursePL&Acode="
				+ CommonUtil.getUserAcode(userBean)+"&plcontent="
				+ HttpAPI.encodeParam(send_str) +"&uid="+userBean.username
				+ "&cid="+kc_id;
	}
	
	//加载评论列表的接口地址
	public String getPinglunListUrl(){
		// page is read when the URL is built, so callers set it first; refreshData sets 1 just
		// before calling.
		return "http://api.learning.example/getval_utf8?Action=GetCoursePL&cid="
				+ kc_id+"&page="+page;
	}
	
	@Override
	public void onRefresh() {
		refreshData();
	}

	@Override
	public void onLoadMore() {
		// With page_all 3, loading page 3 moves page to 4, so the next pull stops here with a
		// toast and no request.
		if (page > pinglunBean.page_all) {
			Toast.makeText(this, "没有更多数据", 3000).show();
			xListView.stopLoadMore();
			return;
		}
		HttpUtils httpu = new HttpUtils();
		httpu.sendGet(this,getPinglunListUrl(), PinglunBean.class,httpu.new HttpCallBack() {
			public void LoadSuccess(Object result) {
				if (result == null) {
					// an empty answer, as send() takes it: the load failed
					LoadError();
					return;
				}
				pinglunBean = (PinglunBean) result;
				// The new page is appended after existing items. page advances only on success, so
				// a failed load requests the same page next time.
				List<PinglunBean.PinglunItem>pageItems = pinglunBean.pllist;
				pllist.addAll(pageItems);
				myListPingLunAdapter.notifyDataSetChanged();
				xListView.stopLoadMore();
				page++;
				xListView.setIdLoadMore(pinglunBean.page_all, pinglunBean.page_now);
			};
			
			public void LoadError() {
				super.LoadError();
				Toast.makeText(PlMoreActivity.this, "加载失败", 3000).show();
				xListView.stopLoadMore();
			};
		});
	}
	
	//评论列表的适配器
	class MyListPingLunAdapter extends BaseAdapter{
		private Context context;
		private List<PinglunBean.PinglunItem>pinglunItems;
		public MyListPingLunAdapter(Context context, List<PinglunBean.PinglunItem> pinglunItems) {
			super();
			this.context = context;
			this.pinglunItems = pinglunItems;
		}
		@Override
		public int getCount() {
			return pinglunItems.size();
		}
		@Override
		public Object getItem(int position) {
			return pinglunItems.get(position);
		}
		@Override
		public long getItemId(int position) {
			return position;
		}
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			final PinglunBean.PinglunItem pinglunItem = pinglunItems.get(position);
			// A new row is inflated on every call and convertView is not used, so each row's icon
			// is loaded on a freshly inflated view.
			View view = View.inflate(context, R.layout.list_article_pinglun_item,null);
			TextView pl_content_tv = (TextView) view.findViewById(R.id.pl_content_tv);
			final CircleImageView pl_icon_iv = (CircleImageView) view.findViewById(R.id.pl_icon_iv);
			TextView pl_name_tv = (TextView) view.findViewById(R.id.pl_name_tv);
			TextView pl_time_tv = (TextView) view.findViewById(R.id.pl_time_tv);
			pl_content_tv.setText(pinglunItem.pc_content);
			
			BitmapUtils bitmapUtils = BitmapHelp.getBitmapUtils();
			ImageView imageView = new ImageView(context); 
			if(pl_icon_iv.getTag() == null){     
				 // The bitmap loads into a throwaway ImageView. The callback copies it into
				 // pl_icon_iv and tags the icon with the image URL. A failed load leaves the icon
				 // as inflated.
				 bitmapUtils.display(imageView,pinglunItem.userimg,new BitmapLoadCallBack<View>(){

					@Override
					public void onLoadCompleted(
							View container, String uri,
							Bitmap bitmap,
							BitmapDisplayConfig config,
							BitmapLoadFrom from) {
						pl_icon_iv.setImageBitmap(bitmap);
						pl_icon_iv.setTag(pinglunItem.userimg);
					}

					@Override
					public void onLoadFailed(View container,
							String url, Drawable drwables) {
					}
				 });
			}
					
			pl_name_tv.setText(pinglunItem.nickname);
			pl_time_tv.setText(pinglunItem.pl_time);
			
			return view;
		}
		
	}
}
