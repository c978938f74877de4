/*
 * Popup menu over the reading screen with share, question and note actions. Every action casts the
 * context to DushuYueduActivity, so the popup must be opened from that activity. The question and
 * note actions close the menu and start an activity for result with request code 1, and the note
 * action passes the current page and aid.
 */
package com.bradador.popwindow;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.bradador.AddDYActivity;
import com.bradador.AddNotesActivity;
import com.bradador.DushuItemActivity.BookContent;
import com.bradador.DushuYueduActivity;
import com.bradador.R;
import com.bradador.base.CommonPopupWindows;
import com.bradador.video.share.SharePopupWindow;

public class DushuMorePop extends CommonPopupWindows {
	@ViewInject(R.id.top_rl)
	private RelativeLayout top_rl;
	@ViewInject(R.id.top_ll)
	private LinearLayout top_ll;
	@ViewInject(R.id.fenxiang_rl)
	private RelativeLayout fenxiang_rl;
	@ViewInject(R.id.dayi_rl)
	private RelativeLayout dayi_rl;
	@ViewInject(R.id.biji_rl)
	private RelativeLayout biji_rl;
	private SharePopupWindow mShare;
	private BookContent bookContent;
	/**
	 * The click listeners read bookContent only when tapped, so setting it after super() is enough
	 * for them.
	 */
	public DushuMorePop(Activity context, BookContent bookContent) {
		super(context, R.layout.dushu_more_pop);
		this.bookContent = bookContent;
	}

	@Override
	protected void initViews(final Context context) {
		ViewUtils.inject(this, mMenuView);
		// Alpha 200 of 255 leaves the top bar about 78% opaque.
		top_rl.getBackground().setAlpha(200);
		fenxiang_rl.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				mShare = new SharePopupWindow((DushuYueduActivity) context, ((DushuYueduActivity) context).getParent_view(), false);
				// The share link is built from the book's teacher_id and kc_id, and the book title
				// becomes the share title.
				String url = "http://www.courses.example/wm/WmShow_" + bookContent.teacher_id + "_" + bookContent.kc_id + ".html";
				String content = "分享知识 创造快乐，我在示例课堂...";
				String imageUrl = "http://www.courses.example/aaa/images/a_03.png";
				String title = bookContent.kc_title;
				mShare.initShareContent(url, content, imageUrl, title, false, false);
				mShare.show();
				// The menu is closed after the share window opens, so only the share window stays
				// on screen.
				DushuMorePop.this.dismiss();
			}
		});
		
		dayi_rl.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				DushuMorePop.this.dismiss();
				Intent intent = new Intent(context, AddDYActivity.class);
				intent.putExtra("kc_id", bookContent.kc_id);
				((DushuYueduActivity) context).startActivityForResult(intent, 1);
			}
		});
		biji_rl.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				DushuMorePop.this.dismiss();
				Intent intent = new Intent(context, AddNotesActivity.class);
				intent.putExtra("kc_id", bookContent.kc_id);
				// Page index is sent as a String extra, and aid comes from the activity's getB_id.
				intent.putExtra("page_i", String.valueOf(((DushuYueduActivity) context).getPage_i()));
				intent.putExtra("aid", ((DushuYueduActivity) context).getB_id());
				((DushuYueduActivity) context).startActivityForResult(intent, 1);
			}
		});
	}

	@Override
	protected View getChidView() {
		// Hands the base class the top_ll panel that was injected in initViews.
		return top_ll;
	}

	@Override
	protected boolean isTop() {
		return false;
	}

}
