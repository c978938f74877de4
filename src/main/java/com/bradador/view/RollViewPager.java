/*
 * Builds a self-advancing image pager. startRoll installs an adapter whose pages show images from
 * either the URL list or the slides' pic fields. A Handler then reposts rollTask every ROLL_DELAY
 * milliseconds, stepping one page forward with wrap-around. Every page change repaints the dot
 * views and the title through showPosition. The setters must run before the first startRoll,
 * because the adapter is created once and reads the lists live. Touches, detach and re-attach
 * cancel or reschedule that same task, and the rolling flag records whether startRoll was called.
 */
package com.bradador.view;

import android.content.Context;
import android.os.Handler;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bradador.MainActivity;
import com.bradador.bean.SlidesList;
import com.bradador.utils.BitmapHelp;

import java.util.List;

/**
 * The home banner: shows one image per slide, rolls to the next one every few seconds and marks
 * the current slide's dot. Touching pauses the rolling. A click hands the slide to
 * HomeFragment.clickScoll.
 */
public class RollViewPager extends ViewPager {

	/**
	 * Milliseconds between automatic steps. It is also the wait before rolling resumes after a
	 * touch ends or the view re-attaches.
	 */
	private static final long ROLL_DELAY = 4000;

	private List<View> dots;
	private int focusRes;
	private int normalRes;
	private List<String> imageUrlList;
	private TextView titleView;
	private List<String> titleList;
	private List<SlidesList.Slides> slides;
	/**
	 * Set by startRoll and never cleared. Touch-up and re-attach check it to decide whether to
	 * reschedule rollTask.
	 */
	private boolean rolling;
	/**
	 * Created on the constructing thread's looper, so rollTask and all its reposts run on that
	 * thread.
	 */
	private Handler handler = new Handler();

	private Runnable rollTask = new Runnable() {

		@Override
		public void run() {
			// The modulo wraps the last page to the first: with 3 images, page 2 goes to (2+1)%3 =
			// 0. With no pages the step is skipped, but the task still reposts itself.
			int count = getCount();
			if (count > 0) {
				setCurrentItem((getCurrentItem() + 1) % count);
			}
			handler.postDelayed(this, ROLL_DELAY);
		}
	};

	public RollViewPager(Context context, List<View> dots, int focusRes, int normalRes) {
		super(context);
		this.dots = dots;
		this.focusRes = focusRes;
		this.normalRes = normalRes;
		// onPageSelected fires for both timed steps and swipes, so the dots and the title follow
		// the shown page either way.
		setOnPageChangeListener(new SimpleOnPageChangeListener() {

			@Override
			public void onPageSelected(int position) {
				showPosition(position);
			}
		});
	}

	public void setImageUrlList(List<String> imageUrlList) {
		this.imageUrlList = imageUrlList;
	}

	public void setTitleList(TextView titleView, List<String> titleList) {
		this.titleView = titleView;
		this.titleList = titleList;
	}

	public void setSlides(List<SlidesList.Slides> slides) {
		this.slides = slides;
	}

	/** 开始轮播 */
	public void startRoll() {
		// The adapter is built only on the first call; later calls just restart the timer. Setting
		// an adapter does not report page 0 as selected, so showPosition(0) is called by hand.
		if (getAdapter() == null) {
			setAdapter(new RollAdapter());
			showPosition(0);
		}
		rolling = true;
		// Removing before posting keeps only one pending rollTask, so repeated startRoll calls do
		// not make pages advance faster.
		handler.removeCallbacks(rollTask);
		handler.postDelayed(rollTask, ROLL_DELAY);
	}

	/** 图片地址：没有 imageUrlList 时用幻灯片的 pic */
	private String getImageUrl(int position) {
		// imageUrlList is used whenever it is set. Otherwise slides must be non-null, which holds
		// because getCount gives a nonzero page count only then.
		if (imageUrlList != null) {
			return imageUrlList.get(position);
		}
		return slides.get(position).pic;
	}

	/**
	 * Uses the same source choice as getImageUrl, so the page count and the image lookup always
	 * read the same list. Returns 0 when neither list is set.
	 */
	private int getCount() {
		if (imageUrlList != null) {
			return imageUrlList.size();
		}
		return slides == null ? 0 : slides.size();
	}

	private void showPosition(int position) {
		// Every dot is reset each time, leaving exactly one focused dot. A position past the end
		// of the dot list focuses none.
		if (dots != null) {
			for (int i = 0; i < dots.size(); i++) {
				dots.get(i).setBackgroundResource(i == position ? focusRes : normalRes);
			}
		}
		// The size check allows a title list shorter than the pages: on a later page the title
		// keeps its previous text.
		if (titleView != null && titleList != null && position < titleList.size()) {
			titleView.setText(titleList.get(position));
		}
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// Dispatch sees the touch before the pager handles it. A press cancels the pending step;
		// release or cancel restarts the full delay, but only if startRoll was called.
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			handler.removeCallbacks(rollTask);
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			if (rolling) {
				handler.removeCallbacks(rollTask);
				handler.postDelayed(rollTask, ROLL_DELAY);
			}
			break;
		}
		return super.dispatchTouchEvent(ev);
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		// Detach removes the task. Re-attaching restores it only once rolling has started, so a
		// pager that was never started stays still.
		if (rolling) {
			handler.removeCallbacks(rollTask);
			handler.postDelayed(rollTask, ROLL_DELAY);
		}
	}

	@Override
	protected void onDetachedFromWindow() {
		// Stops the Handler from stepping pages of a pager that is no longer in a window.
		handler.removeCallbacks(rollTask);
		super.onDetachedFromWindow();
	}

	private class RollAdapter extends PagerAdapter {

		@Override
		public int getCount() {
			return RollViewPager.this.getCount();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public Object instantiateItem(ViewGroup container, final int position) {
			// Each page gets a new ImageView. The view itself is the key object, so
			// isViewFromObject matches by identity and destroyItem removes that same view.
			ImageView imageView = new ImageView(getContext());
			imageView.setScaleType(ImageView.ScaleType.FIT_XY);
			BitmapHelp.getBitmapUtils().display(imageView, getImageUrl(position));
			imageView.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					// position is captured per page. The click does nothing when no slides are
					// set, as with a pager fed only by imageUrlList, or when the index is past the
					// slides list.
					if (slides != null && position < slides.size()) {
						MainActivity.getInstance().getHomeFragment().clickScoll(slides.get(position));
					}
				}
			});
			container.addView(imageView);
			return imageView;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}
	}
}
