/*
 * Shows the chapter list of a course inside VideoPlayActivity, which owns the video player and the
 * course-list loading. It switches between the list, an error view and a loading state. The host
 * fills it through setCourseFile. A tap on a row either plays that file or, when the file has no
 * URL, asks the user to buy the course or log in. A range selector popup groups the files into
 * numbered blocks and scrolls the list to the chosen block. A download popup is built lazily and
 * receives the same file list.
 */
package com.bradador.page;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bradador.LoginUserActivity;
import com.bradador.R;
import com.bradador.VideoPlayActivity;
import com.bradador.adapter.XuanjiAdapter;
import com.bradador.base.BasePage;
import com.bradador.bean.CourseInfoBean;
import com.bradador.dialog.BuyDialog;
import com.bradador.listener.OnBuySuccessListener;
import com.bradador.manager.DialogManager;
import com.bradador.popwindow.DownloadPop;
import com.bradador.utils.CommonUtil;
import com.bradador.utils.UserInfoUtil;
import com.bradador.video.player.VideoPlayer;

import java.util.ArrayList;
import java.util.List;

public class MuluPage extends BasePage implements
		android.widget.AdapterView.OnItemClickListener {

	private ListView listView;
	private List<CourseInfoBean.CourseFile> courseFiles;
	private MuluAdapter muluAdapter;
	private int mScreenWidth;
	private LinearLayout xuanji_ll;
	private ImageView yinpin_xuanji_iv;
	private TextView yinpin_xuanji_tv;
	private RelativeLayout pop_above_rl;
	/**
	 * Rebuilt on every showXuanjiPop call; the grid click handler dismisses whichever instance is
	 * current.
	 */
	PopupWindow pop;
	int k = 0;
	private List<String> strings;
	private XuanjiAdapter xuanjiAdapter;
	private Context context;
	private View archView;
	private DownloadPop mPopup;
	private TextView mulu_title;
	private TextView mulu_total_jieshu;
	/**
	 * Files per selector range. It starts at 10 for loadXuanji, and showXuanjiPop recomputes it
	 * each time the selector opens.
	 */
	private int page_zhangjie = 10;
	private LinearLayout pl_xiazai_ll;
	private VideoPlayer player;
	private String courseId;
	/**
	 * Index of the last range picked in the selector, passed to XuanjiAdapter the next time the
	 * selector is built.
	 */
	private int xuanji_cu_position;
	private LinearLayout error_data_ll;
	private RelativeLayout main_rl;

	/**
	 * view is the anchor handed to DownloadPop; kc_id is used for both the download popup and the
	 * buy dialog.
	 */
	public MuluPage(Context context, VideoPlayer player, String kc_id,
			View view) {
		super(context, R.layout.mulu_page_layout);
		this.archView = view;
		this.context = context;
		this.player = player;
		this.courseId = kc_id;
	}

	@Override
	public void loadData() {
		// Reloads only when BasePage's loadSucess flag is false. The error view is hidden and the
		// host is asked to reload the course list with true; context must be a VideoPlayActivity.
		if (!loadSucess) {
			error_data_ll.setVisibility(View.INVISIBLE);
			((VideoPlayActivity) context).loadCourseList(true);
		}
	}

	public void loadSuccess() {
		error_data_ll.setVisibility(View.INVISIBLE);
		main_rl.setVisibility(View.VISIBLE);
	}

	public void loadError() {
		error_data_ll.setVisibility(View.VISIBLE);
		main_rl.setVisibility(View.INVISIBLE);
		// Each loadError call sets the listener again, and a tap hides the error view and repeats
		// the same reload as loadData.
		error_data_ll.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				error_data_ll.setVisibility(View.INVISIBLE);
				((VideoPlayActivity) context).loadCourseList(true);
			}
		});
	}

	@Override
	public void initViews() {
		// 获取屏幕宽度
		DisplayMetrics metrics = new DisplayMetrics();
		((VideoPlayActivity) ct).getWindowManager().getDefaultDisplay()
				.getMetrics(metrics);
		// Screen width is used as the selector popup's initial width.
		mScreenWidth = metrics.widthPixels;

		// Starts empty, so opening the selector before data arrives shows nothing and the download
		// popup gets an empty list.
		courseFiles = new ArrayList<CourseInfoBean.CourseFile>();
		listView = (ListView) mView.findViewById(R.id.lv_course_detail);
		mulu_title = (TextView) mView.findViewById(R.id.mulu_title);
		mulu_total_jieshu = (TextView) mView.findViewById(R.id.mulu_total_jieshu);
		listView.setOnItemClickListener(this);
		xuanji_ll = (LinearLayout) mView.findViewById(R.id.xuanji_ll);
		pl_xiazai_ll = (LinearLayout) mView.findViewById(R.id.pl_xiazai_ll);

		yinpin_xuanji_iv = (ImageView) mView
				.findViewById(R.id.yinpin_xuanji_iv);
		yinpin_xuanji_tv = (TextView) mView.findViewById(R.id.yinpin_xuanji_tv);
		pop_above_rl = (RelativeLayout) mView.findViewById(R.id.pop_above_rl);
		error_data_ll = (LinearLayout) mView.findViewById(R.id.error_data_ll);
		main_rl = (RelativeLayout) mView.findViewById(R.id.main_rl);
		xuanji_ll.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				showXuanjiPop();
			}
		});

		pl_xiazai_ll.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				showDownLoadPop();
			}
		});
	}
	
	@Override
	public void loadPre(){
		super.loadPre();
		// The main content stays hidden from loadPre until loadSuccess shows it.
		main_rl.setVisibility(View.INVISIBLE);
	}

	protected void showXuanjiPop() {
		int size = courseFiles.size();
		// Sizes from 16 up split into about four ranges, smaller ones into ranges of 4. For
		// example, 30 files give 30/4 = 7 per range and 10 files give 4.
		if (size >= 16) {
			page_zhangjie = size / 4;
		} else {
			page_zhangjie = 4;
		}
		if (courseFiles.size() > 0) {
			yinpin_xuanji_iv.setBackgroundResource(R.drawable.yinpin_xuanji_press);
			yinpin_xuanji_tv.setTextColor(Color.parseColor("#2E9F29"));
			View popView = LayoutInflater.from(ct).inflate(
					R.layout.xuanji_pop_layout, null);
			GridView gridView = (GridView) popView.findViewById(R.id.grid_view_xianji);
			strings = new ArrayList<String>();

			// With 30 files and 7 per range: 30 % 7 = 2 and geshu = 4, giving "1-7", "8-14",
			// "15-21", "22-28" and then a final partial range.
			if (courseFiles.size() % page_zhangjie == 0) {
				int geshu = courseFiles.size() / page_zhangjie;
				for (int i = 0; i < geshu; i++) {
					strings.add((i * page_zhangjie + 1) + "-" + (i + 1)
							* page_zhangjie);
				}
			} else {
				int geshu = courseFiles.size() / page_zhangjie;
				for (int i = 0; i < geshu + 1; i++) {
					if (i < geshu) {
						strings.add((i * page_zhangjie + 1) + "-" + (i + 1)
								* page_zhangjie);
					} else {
						// The final range reads as a single number when it holds one file. For
						// example, 9 files give "1-4", "5-8", "9", and 30 files end with "29-30".
						if (geshu * page_zhangjie + 1 == courseFiles.size()) {
							strings.add((geshu * page_zhangjie + 1) + "");
						} else {
							strings.add((geshu * page_zhangjie + 1) + "-"
									+ courseFiles.size());
						}
					}
				}
			}

			gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					// Scrolls to the first file of the chosen range. Position 2 with 7 per range
					// goes to index 14, the file labelled 15 in "15-21".
					listView.smoothScrollToPosition(page_zhangjie * position);
					pop.dismiss();
					xuanji_cu_position = position;
				}
			});
			xuanjiAdapter = new XuanjiAdapter(ct, strings, xuanji_cu_position);
			gridView.setAdapter(xuanjiAdapter);
			pop = new PopupWindow(popView, mScreenWidth, 600);
			pop.setOnDismissListener(new PopupWindow.OnDismissListener() {
				@Override
				public void onDismiss() {
					yinpin_xuanji_iv
							.setBackgroundResource(R.drawable.yinpin_xuanji_normal);
					yinpin_xuanji_tv.setTextColor(Color.parseColor("#000000"));
				}
			});
			// These calls replace the width and height passed to the constructor.
			pop.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
			pop.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
			pop.setTouchable(true);
			pop.setFocusable(true);
			pop.setOutsideTouchable(true);
			pop.setBackgroundDrawable(new BitmapDrawable());
			pop.setAnimationStyle(R.style.MenuPop);
			// 设置popwindow
			pop.showAsDropDown(pop_above_rl, 0, -CommonUtil.dip2px(ct, 2));
		}
	}

	public void setDownFile(List<CourseInfoBean.CourseFile> courseFiles) {
		// Does nothing until showDownLoadPop has built the popup once.
		if (mPopup != null) {
			mPopup.setListData(courseFiles);
		}
	}

	protected void showDownLoadPop() {
		// The popup is built once with the courseId current at that moment, so a later setCourseId
		// does not reach it. Each show refreshes it with the current courseFiles.
		if (mPopup == null) {
			mPopup = new DownloadPop(ct, archView, courseId, 0);
		}
		mPopup.setListData(this.courseFiles);
		mPopup.show();
	}

	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int position,
			long arg3) {
		// The row position indexes courseFiles directly, the same list setCourseFile gives the
		// adapter.
		CourseInfoBean.CourseFile courseFile = courseFiles.get(position);
		// A non-empty files_url makes the file playable. The activity's video data is set,
		// playback starts at 0, and the activity is told it is playing.
		if (!TextUtils.isEmpty(courseFile.files_url)) {
			VideoPlayActivity.VideoData videoData = ((VideoPlayActivity) context).new VideoData(
					courseFile);
			((VideoPlayActivity) context).setVideoData(videoData);
			player.setDataSource(videoData, 0);
			player.setAutoPlaying(true);
			player.startVideo(true);
			((VideoPlayActivity) context).setPlay(true);
		} else {
			if (UserInfoUtil.isLogin()) {
				// A buy dialog is only opened when DialogManager reports no dialog, so repeated
				// taps do not stack dialogs.
				if (DialogManager.isNull()) {
					BuyDialog buyDialog = new BuyDialog(context, courseId,
							new OnBuySuccessListener() {
								@Override
								public void success() {
									((VideoPlayActivity) ct).loadCourseList(false);
								}
							});
					DialogManager.show(buyDialog);
				}

			} else {
				((VideoPlayActivity) context).startActivityForResult(new Intent(
						context, LoginUserActivity.class), 1);
			}
		}
	}

	public void setCourseFile(List<CourseInfoBean.CourseFile> courseFiles, CourseInfoBean courseInfoBean) {
		// Replaces the list, shows the title and a "共N节" count, rebuilds the range labels, then
		// sets a new adapter on each call.
		this.courseFiles = courseFiles;
		mulu_title.setText(courseInfoBean.kc_title);
		mulu_total_jieshu.setText("共" + courseFiles.size() + "节");
		loadXuanji();
		muluAdapter = new MuluAdapter(context, courseFiles,
				courseInfoBean);
		listView.setAdapter(muluAdapter);
	}

	private void loadXuanji() {

		strings = new ArrayList<String>();
		// Uses the current page_zhangjie. For example, 25 files at 10 per range give "1-10",
		// "11-20", "21-25", and a single leftover file gives "21-21". showXuanjiPop later rebuilds
		// strings with its own range size.
		if (courseFiles.size() % page_zhangjie == 0) {
			int geshu = courseFiles.size() / page_zhangjie;
			for (int i = 0; i < geshu; i++) {
				strings.add((i * page_zhangjie + 1) + "-" + (i + 1)
						* page_zhangjie);
			}

		} else {
			int geshu = courseFiles.size() / page_zhangjie;
			for (int i = 0; i < geshu + 1; i++) {
				if (i < geshu) {
					strings.add((i * page_zhangjie + 1) + "-" + (i + 1)
							* page_zhangjie);
				} else {
					strings.add((geshu * page_zhangjie + 1) + "-"
							+ courseFiles.size());
				}
			}
		}

	}

	class MuluAdapter extends BaseAdapter {

		/**
		 * The initial empty list is replaced by the constructor argument.
		 */
		List<CourseInfoBean.CourseFile> sameCourseItems = new ArrayList<CourseInfoBean.CourseFile>();
		private Context context;
		CourseInfoBean courseInfoBean;

		public MuluAdapter(Context context, List<CourseInfoBean.CourseFile> sameCourseItems,
				CourseInfoBean courseInfoBean) {
			// 上下文对象
			this.context = context;
			this.sameCourseItems = sameCourseItems;
			this.courseInfoBean = courseInfoBean;
		}

		/**
		 * Swaps in the given list by reference rather than appending, then refreshes the rows.
		 */
		public void addAll(List<CourseInfoBean.CourseFile> courseFiles2) {
			this.sameCourseItems = courseFiles2;

			this.notifyDataSetChanged();
		}

		@Override
		public int getCount() {
			return sameCourseItems.size();
		}

		@Override
		public Object getItem(int position) {
			return sameCourseItems.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@SuppressLint("ViewHolder")
		@Override
		public View getView(int position, View arg1, ViewGroup arg2) {
			final CourseInfoBean.CourseFile courseFile = sameCourseItems.get(position);
			View view = View.inflate(context, R.layout.shipin_mulu_item, null);
			TextView zhangjie_item_title = (TextView) view
					.findViewById(R.id.zhangjie_item_title);
			zhangjie_item_title.setText(courseFile.files_title);
			LinearLayout shitin_back_ll = (LinearLayout) view
					.findViewById(R.id.shitin_back_ll);
			// shiting must be non-null. Only "1" shows the preview button, which plays this file
			// directly without calling setVideoData or setPlay as onItemClick does.
			if (courseFile.shiting.equals("1")) {
				shitin_back_ll.setVisibility(View.VISIBLE);
				shitin_back_ll.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						VideoPlayActivity.VideoData videoData = ((VideoPlayActivity) context).new VideoData(
								courseFile);
						player.setDataSource(videoData, 0);
						player.setAutoPlaying(true);
						player.startVideo(true);
					}
				});

			} else {
				shitin_back_ll.setVisibility(View.GONE);
			}
			return view;
		}
	}

	/**
	 * Updates the id for later buy dialogs and for a download popup not yet built.
	 */
	public void setCourseId(String kc_id) {
		this.courseId = kc_id;
	}
}
