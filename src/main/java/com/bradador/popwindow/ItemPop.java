/*
 * Shows three pages, DushuMuluPage, DushuShuqianPage and DushuBijiPage, stacked in one FrameLayout
 * and switches among them by toggling visibility; no views are added or removed after
 * construction. All three pages are built once in the constructor for the given kc_id and
 * bookContent. The three buttons and showItem then pick the visible page, repaint the buttons so
 * the chosen one looks selected, and call that page's load. isDark is the shared state:
 * updateTheme sets it, and each later switch reads it to choose dark or light drawables. dismiss
 * also clears the popup reference held by the hosting DushuYueduActivity.
 */
package com.bradador.popwindow;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.bradador.DushuItemActivity;
import com.bradador.DushuYueduActivity;
import com.bradador.R;
import com.bradador.base.CommonPopupWindows;
import com.bradador.page.DushuBijiPage;
import com.bradador.page.DushuMuluPage;
import com.bradador.page.DushuShuqianPage;

@SuppressLint("NewApi")
@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
public class ItemPop extends CommonPopupWindows {

	@ViewInject(R.id.shuqian_btn)
	private Button shuqianBtn;
	@ViewInject(R.id.mulu_btn)
	private Button muluBtn;
	@ViewInject(R.id.biji_btn)
	private Button bijiBtn;
	@ViewInject(R.id.frame)
	private FrameLayout frame;
	@ViewInject(R.id.item_top_ll)
	private LinearLayout item_top_ll;

	/**
	 * Page objects are kept so the click handlers and showItem can call load, setTheme and
	 * updateTheme on them later.
	 */
	private DushuShuqianPage dushuShuqianPage;
	private DushuMuluPage dushuMuluPage;
	private DushuBijiPage dushuBijiPage;
	/**
	 * Defaults to false, so until updateTheme(true) is called every switch uses the light
	 * drawables.
	 */
	private boolean isDark;
	private View muluView;
	private View shuqianView;
	private View bijiView;
	private Context context;
	private String kc_id;
	private DushuItemActivity.BookContent bookContent;

	/**
	 * context, not ac, is what the pages receive and what dismiss casts, so it must be a
	 * DushuYueduActivity.
	 */
	public ItemPop(Context context, View parent, Activity ac, String kc_id,
			DushuItemActivity.BookContent bookContent) {
		super(ac, R.layout.item_pop_layout);
		this.context = context;
		this.kc_id = kc_id;
		this.bookContent = bookContent;
		// init runs after super returns and uses frame and the buttons, so it relies on the base
		// constructor having already run initViews to inject them. kc_id and bookContent are
		// assigned first because the pages are built from them.
		init(context);
	}
	
	/**
	 * Only valid after construction, since dushuBijiPage is created in init.
	 */
	public void  loadBijiList(){
		dushuBijiPage.loadAgain();
	}

	private void init(Context context) {
		// 背景半透明
		mMenuView.findViewById(R.id.top_rl).getBackground().setAlpha(200);

		dushuMuluPage = new DushuMuluPage(context, kc_id, bookContent);
		dushuShuqianPage = new DushuShuqianPage(context, kc_id, bookContent);
		dushuBijiPage = new DushuBijiPage(context, kc_id, bookContent);

		muluView = dushuMuluPage.getView();
		shuqianView = dushuShuqianPage.getView();
		bijiView = dushuBijiPage.getView();

		// Later children of a FrameLayout draw over earlier ones. Which page appears first
		// therefore depends on the visibility each page's view starts with, until a button or
		// showItem sets it.
		frame.addView(muluView);
		frame.addView(shuqianView);
		frame.addView(bijiView);
		// Each handler follows the same order. It makes one page VISIBLE and the other two
		// INVISIBLE, which keeps their layout. It then repaints all three buttons for the current
		// isDark, and finally loads the chosen page.
		muluBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				muluView.setVisibility(View.VISIBLE);
				shuqianView.setVisibility(View.INVISIBLE);
				bijiView.setVisibility(View.INVISIBLE);
				if (isDark) {
					muluBtn.setBackgroundResource(R.drawable.catalog_dark_sel);
					shuqianBtn.setBackgroundResource(R.drawable.mark_dark_nor);
					bijiBtn.setBackgroundResource(R.drawable.note_dark_nor);
				} else {
					muluBtn.setBackgroundResource(R.drawable.mulu_selector);
					shuqianBtn
							.setBackgroundResource(R.drawable.shuqian_un_selector);
					bijiBtn.setBackgroundResource(R.drawable.biji_un_selector);
				}
				// The DushuMuluPage theme is pushed through updateTheme in showItem(0); this
				// handler only loads it.
				dushuMuluPage.load();
			}
		});

		shuqianBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				muluView.setVisibility(View.INVISIBLE);
				shuqianView.setVisibility(View.VISIBLE);
				bijiView.setVisibility(View.INVISIBLE);
				// setTheme precedes load, so the page already has the current isDark when load
				// runs.
				dushuShuqianPage.setTheme(isDark);
				if (isDark) {
					muluBtn.setBackgroundResource(R.drawable.catalog_dark_nor);
					shuqianBtn.setBackgroundResource(R.drawable.mark_dark_sel);
					bijiBtn.setBackgroundResource(R.drawable.note_dark_nor);
				} else {
					muluBtn.setBackgroundResource(R.drawable.mulu_un_selector);
					shuqianBtn.setBackgroundResource(R.drawable.shuqian_selector);
					bijiBtn.setBackgroundResource(R.drawable.biji_un_selector);
				}
				dushuShuqianPage.load();
			}
		});

		bijiBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				muluView.setVisibility(View.INVISIBLE);
				shuqianView.setVisibility(View.INVISIBLE);
				bijiView.setVisibility(View.VISIBLE);
				dushuBijiPage.setTheme(isDark);
				if (isDark) {
					muluBtn.setBackgroundResource(R.drawable.catalog_dark_nor);
					shuqianBtn.setBackgroundResource(R.drawable.mark_dark_nor);
					bijiBtn.setBackgroundResource(R.drawable.note_dark_sel);
				} else {
					muluBtn.setBackgroundResource(R.drawable.mulu_un_selector);
					shuqianBtn.setBackgroundResource(R.drawable.shuqian_un_selector);
					bijiBtn.setBackgroundResource(R.drawable.biji_selector);
				}
				dushuBijiPage.load();
			}
		});

	}

	@Override
	protected void initViews(Context context) {

		ViewUtils.inject(this, mMenuView);
	}

	@Override
	protected View getChidView() {
		return item_top_ll;
	}

	@Override
	protected boolean isTop() {
		return false;
	}
	
	@SuppressLint("NewApi")
	@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
	public void updateTheme(boolean isDark){
		this.isDark = isDark;
		if (isDark) {
			item_top_ll.setBackground(context.getResources().getDrawable(R.drawable.note_dark_bg));
			muluBtn.setBackground(context.getResources().getDrawable(R.drawable.catalog_dark_sel));
			shuqianBtn.setBackground(context.getResources().getDrawable(R.drawable.mark_dark_nor));
			bijiBtn.setBackground(context.getResources().getDrawable(R.drawable.note_dark_nor));
		} else {
			// Light mode uses a fixed colour for the panel instead of a drawable.
			item_top_ll.setBackgroundColor(Color.parseColor("#FBF7F4"));
			muluBtn.setBackground(context.getResources().getDrawable(R.drawable.mulu_selector));
			shuqianBtn.setBackground(context.getResources().getDrawable(R.drawable.shuqian_un_selector));
			bijiBtn.setBackground(context.getResources().getDrawable(R.drawable.biji_un_selector));
		}
		
	}

	/**
	 * 0 shows DushuMuluPage and 1 shows DushuShuqianPage; any other value, 2 included, changes
	 * nothing. Example: showItem(1) with isDark true hides the other two views, gives shuqianBtn
	 * mark_dark_sel and loads DushuShuqianPage.
	 */
	public void showItem(int selectedItem) {
		switch (selectedItem) {
		case 0:
			muluView.setVisibility(View.VISIBLE);
			// Pushes the current isDark into the page before it loads.
			dushuMuluPage.updateTheme(isDark);
			shuqianView.setVisibility(View.INVISIBLE);
			bijiView.setVisibility(View.INVISIBLE);
			if (isDark) {
				muluBtn.setBackgroundResource(R.drawable.catalog_dark_sel);
				shuqianBtn.setBackgroundResource(R.drawable.mark_dark_nor);
				bijiBtn.setBackgroundResource(R.drawable.note_dark_nor);
			} else {
				muluBtn.setBackgroundResource(R.drawable.mulu_selector);
				shuqianBtn
						.setBackgroundResource(R.drawable.shuqian_un_selector);
				bijiBtn.setBackgroundResource(R.drawable.biji_un_selector);
			}
			dushuMuluPage.load();
			break;
		case 1:
			muluView.setVisibility(View.INVISIBLE);
			bijiView.setVisibility(View.INVISIBLE);
			shuqianView.setVisibility(View.VISIBLE);
			if (isDark) {
				muluBtn.setBackgroundResource(R.drawable.catalog_dark_nor);
				shuqianBtn.setBackgroundResource(R.drawable.mark_dark_sel);
				bijiBtn.setBackgroundResource(R.drawable.note_dark_nor);
			} else {
				muluBtn.setBackgroundResource(R.drawable.mulu_un_selector);
				shuqianBtn.setBackgroundResource(R.drawable.shuqian_selector);
				bijiBtn.setBackgroundResource(R.drawable.biji_un_selector);
			}
			dushuShuqianPage.load();
			break;
		default:
			break;
		}
	}
	
	@Override
	public void dismiss() {
		super.dismiss();
		((DushuYueduActivity)context).setPopNull();
	}

}
