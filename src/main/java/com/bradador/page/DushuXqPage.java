/*
 * Shows one course's detail page with two switchable sections: a description block with a row of
 * similar courses, and a list of comments. The host creates it with a course id, and BasePage
 * drives initViews, which injects the views and wires the more-comments button. After that the
 * host pushes data in through refresh for the text, setAdapter for similar courses and setList for
 * comments. setTab chooses which section is visible. Several handlers cast ct to a specific
 * activity, so the page only works inside DushuItemActivity.
 */
package com.bradador.page;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.bitmap.BitmapDisplayConfig;
import com.lidroid.xutils.bitmap.callback.BitmapLoadCallBack;
import com.lidroid.xutils.bitmap.callback.BitmapLoadFrom;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.bradador.DushuItemActivity;
import com.bradador.DushuMluActivity;
import com.bradador.R;
import com.bradador.base.BasePage;
import com.bradador.bean.PinglunBean;
import com.bradador.bean.TuijianBean;
import com.bradador.utils.BitmapHelp;
import com.bradador.view.MoreTextView;
import com.bradador.view.NonScrollListView;
import com.bradador.view.img.CircleImageView;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

/**
 * 功能：读书详情
 * 
 */
public class DushuXqPage extends BasePage {
	/**
	 * These fields are filled by ViewUtils.inject in initViews and stay null until then, so
	 * setTab, refresh, setAdapter and setList must run only after initViews.
	 */
	@ViewInject(R.id.lv_pinglun)
	private NonScrollListView lv_pinglun;
	@ViewInject(R.id.pinglun_more)
	private Button pinglun_more;
	@ViewInject(R.id.xihuan_gll)
	private LinearLayout xihuan_gll;
	@ViewInject(R.id.xq_ll)
	private LinearLayout xq_ll;
	@ViewInject(R.id.pl_rl)
	private RelativeLayout pl_rl;
	@ViewInject(R.id.empty_rl)
	private RelativeLayout empty_rl;
	@ViewInject(R.id.dushu_info)
	private MoreTextView dushu_info;
	/**
	 * After the first non-empty comment load this is the first pllist itself, shared with the
	 * adapter, and later loads refill it in place.
	 */
	private List<PinglunBean.PinglunItem> pinglunItems;
	private MyListPingLunAdapter myListPingLunAdapter;
	/**
	 * Course id from the constructor, sent as the "kc_id" extra when the more-comments button
	 * opens DushuMluActivity.
	 */
	private int kc_id;

	public DushuXqPage(Context context, int kc_id) {
		super(context, R.layout.dushu_xq_page);
		this.kc_id = kc_id;
	}

	/**
	 * Tab 0 shows the description section and hides comments; any other value, including
	 * negatives, shows comments instead.
	 */
	public void setTab(int i) {
		if (i == 0) {
			pl_rl.setVisibility(View.GONE);
			xq_ll.setVisibility(View.VISIBLE);
		} else {
			xq_ll.setVisibility(View.GONE);
			pl_rl.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void initViews() {
		ViewUtils.inject(this, mView);
		pinglun_more.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The more-comments button starts DushuMluActivity from ct for this same course.
				Intent intent = new Intent(ct, DushuMluActivity.class);
				intent.putExtra("kc_id", kc_id);
				ct.startActivity(intent);
			}
		});
	}

	@Override
	public void loadData() {

	}

	public void refresh(String info) {
		// refreshText is called after setText so the MoreTextView lays out again with the new
		// content.
		dushu_info.setText(info);
		dushu_info.refreshText();

	}

	/**
	 * 加载相似课程
	 */
	public void setAdapter(final List<TuijianBean.SameCourseItem> sameCourse) {
		// A reload (the error view's retry) replaces the views, so the similar courses show once.
		xihuan_gll.removeAllViews();
		for (int i = 0; i < sameCourse.size(); i++) {
			// Each item keeps its own index, so a tap on the second item calls jumpTo with
			// sameCourse.get(1); ct must be a DushuItemActivity or the cast fails.
			final int index = i;
			View convertView = View.inflate(ct, R.layout.item_gallery_dushu,
					null);
			TextView tuijian_name = (TextView) convertView
					.findViewById(R.id.tuijian_name);
			ImageView dushuImg = (ImageView) convertView
					.findViewById(R.id.dushu_img);
			convertView.findViewById(R.id.tuijian_ll).setOnClickListener(
					new View.OnClickListener() {
						@Override
						public void onClick(View arg0) {
							((DushuItemActivity) ct).jumpTo(sameCourse
									.get(index));
						}
					});

			tuijian_name.setText(sameCourse.get(i).title);
			// The shared BitmapUtils from BitmapHelp loads the cover asynchronously into this
			// item's ImageView.
			BitmapUtils bitmapUtils = BitmapHelp.getBitmapUtils();
			bitmapUtils.display(dushuImg, sameCourse.get(i).img);
			xihuan_gll.addView(convertView);
		}
	}

	public void loadPl() {
		// pinglunBean must already be set, which setList does just before calling this.
		List<PinglunBean.PinglunItem> pllist = pinglunBean.pllist;
		// With no comments the empty view is shown and the list becomes INVISIBLE, so it keeps its
		// space in the layout.
		if (pllist.size() == 0) {
			empty_rl.setVisibility(View.VISIBLE);
			lv_pinglun.setVisibility(View.INVISIBLE);
		} else {
			empty_rl.setVisibility(View.INVISIBLE);
			lv_pinglun.setVisibility(View.VISIBLE);
			// The first non-empty load builds the adapter on pllist; later loads clear that list,
			// copy in the new items and notify, so the ListView keeps one adapter. For example, 3
			// comments followed by 5 leave the adapter showing the 5.
			if (myListPingLunAdapter == null) {
				pinglunItems = pllist;
				myListPingLunAdapter = new MyListPingLunAdapter(ct,
						pinglunItems);
				lv_pinglun.setAdapter(myListPingLunAdapter);
			} else {
				pinglunItems.clear();
				pinglunItems.addAll(pllist);
				myListPingLunAdapter.notifyDataSetChanged();
			}
		}
	}

	private PinglunBean pinglunBean;

	/**
	 * 加载评论
	 */
	public void setList(PinglunBean pinglunBean) {
		// The bean is stored first because loadPl reads its pllist field rather than taking a
		// parameter.
		this.pinglunBean = pinglunBean;
		loadPl();
	}

	/**
	 * Builds a fresh row for every position and ignores convertView, so no row state carries over
	 * between positions.
	 */
	class MyListPingLunAdapter extends BaseAdapter {
		private Context context;
		private List<PinglunBean.PinglunItem> pinglunItems;

		public MyListPingLunAdapter(Context context,
				List<PinglunBean.PinglunItem> pinglunItems) {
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
			View view = View.inflate(context, R.layout.voice_pl_item, null);
			TextView content = (TextView) view
					.findViewById(R.id.pl_content_tv);

			final CircleImageView img = (CircleImageView) view
					.findViewById(R.id.pl_icon_iv);
			TextView name = (TextView) view.findViewById(R.id.pl_name_tv);
			TextView time = (TextView) view.findViewById(R.id.pl_time_tv);
			content.setText(pinglunItem.pc_content);
			BitmapUtils bitmapUtils = BitmapHelp.getBitmapUtils();
			// The avatar is loaded into a new ImageView that is never added to the row.
			// onLoadCompleted copies the bitmap into the circular icon, and a failed load leaves
			// the icon as inflated.
			ImageView imageView = new ImageView(context);
			bitmapUtils.display(imageView, pinglunItem.userimg,
					new BitmapLoadCallBack<View>() {
						@Override
						public void onLoadFailed(View arg0, String arg1,
								Drawable arg2) {
						}

						@Override
						public void onLoadCompleted(View arg0, String arg1,
								Bitmap arg2, BitmapDisplayConfig arg3,
								BitmapLoadFrom arg4) {
							img.setImageBitmap(arg2);
						}
					});
			name.setText(pinglunItem.nickname);
			// pl_time goes through formatTime, so it must be non-null.
			time.setText(formatTime(pinglunItem.pl_time));
			return view;
		}
	}

	/**
	 * pl_time must be non-null. It is compared as plain text against today's date formatted as
	 * MM-dd: today's shows as 今天 and any other value is returned unchanged.
	 */
	private String formatTime(String time) {
		Date date = new Date();
		SimpleDateFormat formatter = new SimpleDateFormat("MM-dd");
		String cur = formatter.format(date);
		if (time.equals(cur)) {
			return "今天"; // pl_time 只有月-日
		} else {
			return time;
		}
	}
}
