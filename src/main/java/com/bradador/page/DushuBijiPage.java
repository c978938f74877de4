/*
 * Shows the reading notes for course kc_id inside a DushuYueduActivity. It fetches the note list
 * and builds one row per note with jump, edit and delete controls, switching between an
 * empty-state layout and the filled list. The Context is cast to DushuYueduActivity throughout, so
 * the page works only when hosted by that activity. loadData does the first fetch and sets
 * loadSucess; loadAgain refetches after changes. setTheme stores the dark flag that parseResult
 * reads for row separators, so it should be called before rows are built.
 */
package com.bradador.page;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.bradador.AddNotesActivity;
import com.bradador.DushuItemActivity;
import com.bradador.DushuYueduActivity;
import com.bradador.R;
import com.bradador.base.BasePage;
import com.bradador.bean.BijiBean;
import com.bradador.bean.UserBean;
import com.bradador.dialog.ConfirmDialog;
import com.bradador.manager.DialogManager;
import com.bradador.utils.CommonUtil;
import com.bradador.utils.Debug;
import com.bradador.utils.HttpUtils;
import com.bradador.utils.UserInfoUtil;
import com.bradador.view.MoreTextView;

import java.util.List;
import java.util.Random;

/**
 * 阅读笔记页面
 */
public class DushuBijiPage extends BasePage {
	private static final String TAG = "DushuBijiPage";
	// 主题背景
	private Boolean isDark = null;
	private boolean mDark;
	@ViewInject(R.id.no_shuqian_ll)
	private RelativeLayout no_shuqian_ll;
	@ViewInject(R.id.scroll_view)
	private ScrollView scroll_view;
	@ViewInject(R.id.shuqian_hasdata)
	private LinearLayout shuqian_hasdata;
	@ViewInject(R.id.add_biji)
	private Button add_biji_btn;
	private String kc_id;

	private UserBean userBean;
	List<BijiBean.BjiiItem> bijiItems;

	/**
	 * Its zhang_id is compared with a note's aid to tell whether the note is on the chapter being
	 * read.
	 */
	private DushuItemActivity.BookContent bookContent;

	public DushuBijiPage(Context ct, String kc_id, DushuItemActivity.BookContent bookContent) {
		super(ct, R.layout.dushu_biji_page);
		this.kc_id = kc_id;
		this.bookContent = bookContent;
	}

	@Override
	public void initViews() {
		ViewUtils.inject(this, mView);
		add_biji_btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(DushuBijiPage.this.ct,
						AddNotesActivity.class);
				intent.putExtra("kc_id", kc_id);
				// The page is read when the button is tapped, so a new note is tied to the page
				// the reader is on at that moment.
				intent.putExtra("page_i", String
						.valueOf(((DushuYueduActivity) ct).getPage_i()));
				intent.putExtra("aid", ((DushuYueduActivity) ct).getB_id());
				((DushuYueduActivity) ct).startActivityForResult(intent, 1);
			}
		});
	}

	@Override
	public void loadData() {
		HttpUtils httpUtils = new HttpUtils();
		httpUtils.sendGet(ct, getBijiUrl(), BijiBean.class,
				httpUtils.new HttpCallBack() {

					@Override
					public void LoadSuccess(Object object) {
						loadSucess = true;
						loadEnd();
						parseResult((BijiBean) object);
					}

					public void LoadError() {
						super.LoadError();
						loadEnd();
					};

				});
	}

	/**
	 * 重新加载笔记列表
	 */
	public void loadAgain() {
		// loadPre's loading state is shown only when no notes are held yet, so refreshing a
		// non-empty list runs without it.
		if (bijiItems == null || bijiItems.size() <= 0) {
			loadPre();
		}

		HttpUtils httpUtils = new HttpUtils();
		httpUtils.sendGet(ct, getBijiUrl(), BijiBean.class,
				httpUtils.new HttpCallBack() {

					@Override
					public void LoadSuccess(Object object) {
						// Unlike loadData, this path does not set loadSucess.
						loadEnd();
						parseResult((BijiBean) object);
					}

					public void LoadError() {
						super.LoadError();
						loadEnd();
					};

				});
	}

	protected void parseResult(BijiBean o) {
		bijiItems = o.noteslist;
		// The add button becomes visible once any result arrives, even an empty one.
		add_biji_btn.setVisibility(View.VISIBLE);
		Debug.d(TAG, "bijiItems.size():" + bijiItems.size());
		if (bijiItems.size() == 0) {
			// 无数据
			no_shuqian_ll.setVisibility(View.VISIBLE);
			shuqian_hasdata.setVisibility(View.INVISIBLE);
		} else {
			// 有数据
			no_shuqian_ll.setVisibility(View.INVISIBLE);
			shuqian_hasdata.setVisibility(View.VISIBLE);
			// Old rows are removed before rebuilding so that repeated loads do not duplicate
			// notes.
			shuqian_hasdata.removeAllViews();
			for (int i = 0; i < bijiItems.size(); i++) {
				final BijiBean.BjiiItem bijiItem = bijiItems.get(i);
				View view = View.inflate(ct, R.layout.dushu_biji_item, null);

				TextView biji_title = (TextView) view.findViewById(R.id.biji_title);
				MoreTextView biji_info = (MoreTextView) view.findViewById(R.id.biji_info);
				TextView biji_time = (TextView) view.findViewById(R.id.biji_time);

				Button update_biji_btn = (Button) view.findViewById(R.id.update_biji_btn);
				Button delete_biji_btn = (Button) view.findViewById(R.id.delete_biji_btn);

				biji_title.setText(bijiItem.title);
				biji_info.setText(bijiItem.notes);
				biji_info.refreshText();
				biji_time.setText(bijiItem.addtime);
				View buttom_line = view.findViewById(R.id.buttom_line);
				// mDark is read as each row is built, so rows built before a later setTheme call
				// keep their old separator.
				if(mDark){
					buttom_line.setBackgroundResource(R.drawable.line_dark);
				}else{
					buttom_line.setBackgroundColor(Color.parseColor("#DFDBD8")); 
				}

				biji_time.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// A jump is refused only when both chapter and page match the reader's
						// position; for example, a note with aid 7 and page_i "3" while the reader
						// is on chapter "7" page 3 shows the toast. Otherwise the activity loads
						// that chapter and page and closes its popup.
						if(bookContent.zhang_id.equals(String.valueOf(bijiItem.aid)) && 
								bijiItem.page_i.equals(String.valueOf(((DushuYueduActivity) ct).getPage_i()))) {
							Toast.makeText(ct, "当前已经在该页，无法跳转", 3000).show();
						}else {
							((DushuYueduActivity) ct).loadCurrentBook(String.valueOf(bijiItem.aid) , bijiItem.page_i);
							((DushuYueduActivity) ct).getItemPop().dismiss();
						}
					}
				});

				update_biji_btn.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(DushuBijiPage.this.ct,AddNotesActivity.class);
						intent.putExtra("kc_id", kc_id);
						// Editing sends the note's own page_i, text and aid, unlike the add
						// button, which sends the reader's current page.
						intent.putExtra("page_i", bijiItem.page_i);
						intent.putExtra("content", bijiItem.notes);
						intent.putExtra("aid", String.valueOf(bijiItem.aid));
						((DushuYueduActivity) ct).startActivityForResult(intent, 1);
					}
				});

				delete_biji_btn.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// A ConfirmDialog for this note's nid and kc_id is shown only when
						// DialogManager.isNull returns true.
						if(DialogManager.isNull()){
							ConfirmDialog confirmDialog = new ConfirmDialog(ct , bijiItem.nid , kc_id);
							DialogManager.show(confirmDialog);
						}
					}
				});

				shuqian_hasdata.addView(view);
			}
		}
	}

	/**
	 * 设置主题背景
	 * @param isDark
	 */
	public void setTheme(boolean isDark) {
		mDark = isDark;
		if (this.isDark == null) {
			this.isDark = isDark;
			if (isDark) {
				add_biji_btn.setTextColor(Color.parseColor("#68696d"));
			} else {
				add_biji_btn.setTextColor(Color.parseColor("#000000"));
			}
		}
	}
	
	private String getBijiUrl() {
		// The user is reread each time the URL is built; the trailing random value from 0 to 999
		// makes successive URLs differ, for example ending "&uid=u&417".
		userBean = UserInfoUtil.getUser();
		// 末尾附加随机数
		return "http://api.course-service.example/getval_utf8?Action=getNoteLists&Acode="
				+ CommonUtil.getUserAcode(userBean) + "&kc_id=" + kc_id
				+ "&uid=" + userBean.username + "&" + new Random().nextInt(1000);
	}

}
