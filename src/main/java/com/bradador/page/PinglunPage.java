/*
 * Shows the comments for one course, identified by cid, in a paged pull-to-refresh list, and lets
 * a logged-in user post a new comment. The list is loaded first by loadData, reloaded from page 1
 * by refreshData, and extended by onLoadMore. All three build their request from the shared page
 * counter through getPinglunListUrl. Posting goes through send, which on success resets to page 1
 * and calls refreshData so the new comment appears. initViews must run before any load, since
 * every callback touches the views it looks up.
 */
package com.bradador.page;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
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
import com.lidroid.xutils.bitmap.BitmapDisplayConfig;
import com.lidroid.xutils.bitmap.callback.BitmapLoadCallBack;
import com.lidroid.xutils.bitmap.callback.BitmapLoadFrom;
import com.lidroid.xutils.http.HttpHandler;
import com.bradador.R;
import com.bradador.base.BasePage;
import com.bradador.bean.PinglunBean;
import com.bradador.bean.UserBean;
import com.bradador.dialog.LoadingViewDialog;
import com.bradador.listener.MyOnCancelListener;
import com.bradador.manager.DialogManager;
import com.bradador.utils.BitmapHelp;
import com.bradador.utils.CommonUtil;
import com.bradador.utils.Debug;
import com.bradador.utils.HttpUtils;
import com.bradador.utils.UserInfoUtil;
import com.bradador.utils.xlistview.XListView;
import com.bradador.view.img.CircleImageView;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

/**
 * 课程评论页
 * 
 */
public class PinglunPage extends BasePage implements
		XListView.IXListViewListener {
	private XListView lv_pinglun;
	private EditText pinglun_et;
	private Button pinglun_btn;

	private MyListPingLunAdapter myListPingLunAdapter;

	/**
	 * Course id, sent with both the list request and the post request.
	 */
	private int cid;
	/**
	 * Comments shown so far, shared with the current adapter; load-more appends to it in place.
	 */
	private List<PinglunBean.PinglunItem> pllist;
	private PinglunBean pinglunBean;
	/**
	 * Next page to request: 1 before any load, 2 after a first or refreshed load, then raised by
	 * one on each successful load-more.
	 */
	private int page = 1;

	private LinearLayout error_data_ll;
	private RelativeLayout main_rl;
	private RelativeLayout empty_rl;

	private UserBean userBean;// 登录用户信息
	/**
	 * Request in flight for a post, kept so the loading dialog's cancel can abort it; cleared when
	 * the request ends or is cancelled.
	 */
	private HttpHandler<String> sendHandler;
 

	private static final String TAG = "PinglunPage";

	public PinglunPage(Context context, int cid) {
		super(context, R.layout.pinglin_page_layout);
		this.cid = cid;
	}

	@Override
	public void loadData() {
		// Hides the error area before each attempt, so a retry starts from a clean state.
		error_data_ll.setVisibility(View.INVISIBLE);

		HttpUtils httpUtils = new HttpUtils();
		httpUtils.sendGet(ct, getPinglunListUrl(),
				PinglunBean.class, httpUtils.new HttpCallBack() {

					@Override
					public void LoadSuccess(Object data) {
						loadSucess = true;
						loadEnd();
						
						pinglunBean = (PinglunBean) data;
						pllist = pinglunBean.pllist;
						error_data_ll.setVisibility(View.INVISIBLE);
						main_rl.setVisibility(View.VISIBLE);

						// A null list leaves the list area as it was; an empty list shows the
						// empty-record view instead of the list.
						if (pllist != null) {
							if (pllist.size() == 0) {
								// 没有数据,显示没有记录
								myListPingLunAdapter = new MyListPingLunAdapter(
										ct, pllist);
								lv_pinglun.setAdapter(myListPingLunAdapter);
								lv_pinglun.setVisibility(View.INVISIBLE);
								empty_rl.setVisibility(View.VISIBLE);
							} else {
								empty_rl.setVisibility(View.INVISIBLE);
								myListPingLunAdapter = new MyListPingLunAdapter(
										ct, pllist);
								lv_pinglun.setAdapter(myListPingLunAdapter);
								// Page 1 has just been shown, so the next load-more asks for page
								// 2.
								page = 2;
								lv_pinglun.setVisibility(View.VISIBLE);
								lv_pinglun.setIdLoadMore(pinglunBean.page_all,
										pinglunBean.page_now);
							}

						}
					}

					@Override
					public boolean isLoadErrorDialog() {
						return false;
					}

					@Override
					public void LoadError() {
						super.LoadError();
						loadEnd();
						error_data_ll.setVisibility(View.VISIBLE);
						main_rl.setVisibility(View.INVISIBLE);

						// Tapping the error area hides it and retries through load().
						error_data_ll.setOnClickListener(new View.OnClickListener() {

							@Override
							public void onClick(View v) {
								error_data_ll.setVisibility(View.INVISIBLE);
								load();// 再次加载
							}
						});
					}

				});
	}

	/**
	 * Builds the list request for the current cid and page, with a random number from 0 to 999
	 * appended so each request URL differs. For example, cid 7 and page 2 give "...cid=7&page=2&"
	 * plus that number.
	 */
	public String getPinglunListUrl() {
		return "http://api.courses.example/"
				+ "getval_utf8?Action=GetCoursePL&cid="+cid
				+ "&page="
				+ page
				+ "&"
				+ new Random().nextInt(1000);
	}
 
	/**
	 * Posts one comment, showing a cancellable loading dialog only if none is already showing.
	 */
	private void send(String send_str) {
		// 显示dialog
		if (DialogManager.isNull()) {
			MyOnCancelListener cancelListener = new MyOnCancelListener() {

				@Override
				public void cancel() {
					DialogManager.dismiss();
					if (sendHandler != null) {
						sendHandler.cancel();
						sendHandler = null;
					}
				}
			};
			LoadingViewDialog loadingViewDialog = new LoadingViewDialog(ct, "评论中......", cancelListener);
			DialogManager.show(loadingViewDialog);
		}
		
		HttpUtils httpUtils = new HttpUtils();
		sendHandler = httpUtils.sendGet(ct, getSendPinglunUrl(send_str),
				PinglunPage.ResultBean.class, httpUtils.new HttpCallBack() {

					@Override
					public void LoadSuccess(Object data) {
						DialogManager.dismiss();
						sendHandler = null;

						PinglunPage.ResultBean resultBean = (PinglunPage.ResultBean) data;
						// Only the exact result "success" clears the input and reloads; any other
						// result just closes the dialog.
						if (resultBean.result.equals("success")) {
							Toast.makeText(ct, "评论成功", 3000).show();
							// Resets paging before refreshData, which then saves 1 as the page to
							// restore if the reload fails.
							page = 1;

							pinglun_et.setText("");
							lv_pinglun.setVisibility(View.VISIBLE);

							refreshData();

						}
					}

					@Override
					public void LoadError() {
						super.LoadError();
						DialogManager.dismiss();
						sendHandler = null;
					}
				});
		
	}

	/**
	 * Reads userBean, so the button handler must set it before send builds this URL; the comment
	 * text and username are URL-encoded, and cid is appended as a plain number.
	 */
	private String getSendPinglunUrl(String send_str) {
		return "http://api.courses.example/"
				+ "getval_utf8?Action=SaveCoursePL&Acode="
				+ CommonUtil.getUserAcode(userBean)
				+ "&plcontent="
				+ encodeParam(send_str)
				+ "&uid="
				+ encodeParam(userBean.username)
				+ "&cid="
				+ cid;
	}

	/**
	 * Encodes a value as UTF-8 form data. String.valueOf turns null into the text "null", so a
	 * null value is sent as that word.
	 */
	private static String encodeParam(String value) {
		try {
			return URLEncoder.encode(String.valueOf(value), "UTF-8");
		} catch (UnsupportedEncodingException e) {
			// Java always supports UTF-8, so this exception is only rethrown unchecked.
			throw new IllegalStateException(e);
		}
	}

	@Override
	public void initViews() {
		lv_pinglun = (XListView) mView.findViewById(R.id.lv_pinglun);
		pinglun_et = (EditText) mView.findViewById(R.id.pinglun_et);
		pinglun_btn = (Button) mView.findViewById(R.id.pinglun_btn);
		error_data_ll = (LinearLayout) mView.findViewById(R.id.error_data_ll);
		main_rl = (RelativeLayout) mView.findViewById(R.id.main_rl);
		empty_rl = (RelativeLayout) mView.findViewById(R.id.empty_rl);

		lv_pinglun.setDividerHeight(0);
		// Enables pull-up loading and routes both refresh and load-more gestures to this page.
		lv_pinglun.setPullLoadEnable(true);
		lv_pinglun.setXListViewListener(this);

		pinglun_btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Checks run in this order: logged in, then non-empty text, then no space
				// characters. Only input that passes all three reaches send.
				if (!UserInfoUtil.isLogin()) {
					Toast.makeText(ct, "请先登录", 3000).show();
				} else {
					// Takes the user at click time, so a login after the page opened is used for
					// the post.
					userBean = UserInfoUtil.getUser();
					String send_str = pinglun_et.getText().toString();

					if (TextUtils.isEmpty(send_str)) {
						Toast.makeText(ct, "请输入评论内容",3000).show();
					} else if (send_str.contains(" ")) {
						Toast.makeText(ct, "输入内容不能有空格", 3000).show();
					} else {
						send(send_str);
					}
				}
			}

		});
	}

	@Override
	public void onRefresh() {
		Debug.d(TAG, "onRefresh()---------->");
		refreshData();
	}

	/**
	 * Page value held before a refresh, so a failed refresh can put paging back where it was.
	 */
	private int savedPage;
	private void refreshData() {
		savedPage = page;
		page = 1;
		HttpUtils httpUtils = new HttpUtils();
		httpUtils.sendGet(ct, getPinglunListUrl(),
				PinglunBean.class, httpUtils.new HttpCallBack() {

					@Override
					public void LoadSuccess(Object data) {
						// A null response is handled like a network failure, which restores
						// savedPage and stops the refresh spinner.
						if (data == null) {// 空的回答：同刷新失败
							LoadError();
							return;
						}
						loadEnd();
						pinglunBean = (PinglunBean) data;

						// Clears the old list in place, since the previous adapter still refers to
						// it, before switching to the new list and a new adapter.
						if (pllist != null) {// 首次加载没有评论列表时为空
							pllist.clear();
						}
						// A missing list from the server becomes an empty list, so later load-more
						// calls always have a list to append to.
						pllist = pinglunBean.pllist != null ? pinglunBean.pllist
								: new ArrayList<PinglunBean.PinglunItem>();
						myListPingLunAdapter = new MyListPingLunAdapter(ct, pllist);
						lv_pinglun.setAdapter(myListPingLunAdapter);

						page = 2;

						lv_pinglun.stopRefresh();
						DialogManager.dismiss();

						empty_rl.setVisibility(View.INVISIBLE);
						lv_pinglun.setIdLoadMore(pinglunBean.page_all,
								pinglunBean.page_now);
					}

					@Override
					public boolean isLoadErrorDialog() {
						return false;
					}

					@Override
					public void LoadError() {
						super.LoadError();
						DialogManager.dismiss();
						Toast.makeText(ct, "刷新失败", 3000).show();
						page = savedPage;
						lv_pinglun.stopRefresh();
					}

				});
	}

	@Override
	public void onLoadMore() {
		Debug.d(TAG, "onLoadMore()---------->");
		// Compares the next page with the total from the last response. With page_all 3: the first
		// load sets page to 2, two load-mores fetch pages 2 and 3 and leave page at 4, and the
		// next attempt stops here.
		if (page > pinglunBean.page_all) {
			Toast.makeText(ct, "没有更多评论", 3000).show();
			lv_pinglun.stopLoadMore();
		} else {
			HttpUtils httpUtils = new HttpUtils();
			httpUtils.sendGet(ct, getPinglunListUrl(),
					PinglunBean.class, httpUtils.new HttpCallBack() {

						@Override
						public void LoadSuccess(Object data) {
							if (data == null) {// 空的回答：同加载失败
								LoadError();
								return;
							}
							loadEnd();
							pinglunBean = (PinglunBean) data;
							// Appends to the shared list and notifies the adapter, so earlier rows
							// stay in place.
							pllist.addAll(pinglunBean.pllist);
							myListPingLunAdapter.notifyDataSetChanged();
							// Advanced only on success, so a failed load-more asks for the same
							// page next time.
							page++;
							lv_pinglun.stopLoadMore();
							lv_pinglun.setIdLoadMore(pinglunBean.page_all,
									pinglunBean.page_now);
						}

						@Override
						public boolean isLoadErrorDialog() {
							return false;
						}

						@Override
						public void LoadError() {
							super.LoadError();
							Toast.makeText(ct, "加载失败", 3000).show();
							lv_pinglun.stopLoadMore();
						}

					});
		}
	}

	/**
	 * Binds comment items to rows, reading from the list it was given; changes to that list show
	 * after notifyDataSetChanged.
	 */
	class MyListPingLunAdapter extends BaseAdapter {
		private List<PinglunBean.PinglunItem> pinglunItems;
		private Context context;

		public MyListPingLunAdapter(Context context, List<PinglunBean.PinglunItem> pinglunItems) {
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
			PinglunBean.PinglunItem pinglunItem = pinglunItems.get(position);

			// Inflates a fresh row on every call instead of reusing convertView.
			View view = View.inflate(context, R.layout.list_pinglun_item, null);
			TextView content = (TextView) view
					.findViewById(R.id.pl_content_tv);
			final CircleImageView img = (CircleImageView) view
					.findViewById(R.id.pl_icon_iv);
			TextView name = (TextView) view.findViewById(R.id.pl_name_tv);
			TextView time = (TextView) view.findViewById(R.id.pl_time_tv);

			content.setText(pinglunItem.pc_content);
			
			BitmapUtils bitmapUtils = BitmapHelp.getBitmapUtils();
			// The avatar loads into an ImageView that is never shown, and the callback copies the
			// bitmap into the round image. If loading fails, the row keeps the image from its
			// layout.
			ImageView imageView = new ImageView(context);
			bitmapUtils.display(imageView,pinglunItem.userimg,new BitmapLoadCallBack<View>() {

				@Override
				public void onLoadCompleted(View container, String uri,
						Bitmap bitmap, BitmapDisplayConfig config,
						BitmapLoadFrom from) {
					img.setImageBitmap(bitmap);
				}

				@Override
				public void onLoadFailed(View container, String uri,
						Drawable drawable) {
					
				}
			});

			name.setText(pinglunItem.nickname);
			time.setText(pinglunItem.pl_time);

			return view;
		}

	}

	/**
	 * Response of a post request; only its result field is read.
	 */
	class ResultBean {
		public String result;
	}
}
