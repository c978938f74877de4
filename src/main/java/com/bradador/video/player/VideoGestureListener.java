/*
 * Turns drags on the player into brightness, volume and seek changes through a GestureDetector
 * built on this listener, which callers get from getGestureDetector and feed touch events. A steep
 * drag in the left third of the screen changes window brightness, one in the right third changes
 * music volume, and a flat drag in the top strip of height width*9/16 sends a seek fraction to the
 * OnSeekBarListener. Each brightness or volume step shows the center overlay in the given layout
 * with an icon and progress bar. Drags do nothing until setNeedGesture(true); single taps go to
 * the OnActionUpListener.
 */
package com.bradador.video.player;

import android.app.Activity;
import android.media.AudioManager;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bradador.R;
import com.bradador.video.utils.Constant;

@SuppressWarnings("deprecation")
public class VideoGestureListener implements GestureDetector.OnGestureListener {
	private Activity context;
	private AudioManager audio;
	private GestureDetector mGestureDetector;
	private RelativeLayout layout;
	private ImageView ivIcon;
	private ProgressBar prg;
	private TextView tvNum;

	/**
	 * Fractional volume change not yet applied, in volume steps; reset to 0 after each applied
	 * change.
	 */
	private float voiceRank = 0;
	private boolean autoBrightness = false;

	/**
	 * True after a handled scroll step and false after one outside all zones; onFling returns it.
	 */
	private boolean isGesture = true;
	private boolean isScroll = false;

	private boolean isNeedGesture = false;

	/**
	 * nowToward becomes ZONG for steep drags (ratio above 5) and HENG for flat ones (ratio below
	 * 0.2).
	 */
	private final int HENG = 0, ZONG = 1;
	/**
	 * The first direction detected is locked for the drag. The lock and isScroll are reset when a
	 * new touch starts (onDown) and in onFling.
	 */
	private int nowToward = -1;

	private OnSeekBarListener listener;

	public VideoGestureListener(Activity context, AudioManager audio, RelativeLayout layout) {
		init(context, audio, layout);
	}

	@Deprecated
	public VideoGestureListener(Activity context, AudioManager audio, RelativeLayout layout, OnSeekBarListener listener) {
		init(context, audio, layout);
		this.listener = listener;
	}

	protected void setIsGesture(boolean is) {
		isGesture = is;
	}

	/**
	 * The layout has to contain the three overlay views looked up here; a max of 100 matches the
	 * percent values the setters write.
	 */
	private void init(Activity context, AudioManager audio, RelativeLayout layout) {
		this.context = context;
		this.audio = audio;
		mGestureDetector = new GestureDetector(context, this);

		this.layout = layout;
		ivIcon = (ImageView) layout.findViewById(R.id.layout_videoplayer_centerimg);
		prg = (ProgressBar) layout.findViewById(R.id.layout_videoplayer_centerprogress);
		tvNum = (TextView) layout.findViewById(R.id.layout_videoplayer_centertv);

		prg.setMax(100);
	}

	private OnActionUpListener upListener;

	public void setOnActionUpListener(OnActionUpListener listener) {
		this.upListener = listener;
	}

	public void setOnSeekBarListener(OnSeekBarListener listener) {
		this.listener = listener;
	}

	public GestureDetector getGestureDetector() {
		return mGestureDetector;
	}

	public void restoreBrightness() {
	}

	@Override
	public boolean onDown(MotionEvent e) {
		// 每次按下开始新的手势，上一次拖动的方向不再锁定
		isScroll = false;
		nowToward = -1;
		// onDown is called for a down event, so this yields true, which GestureDetector reports
		// back from onTouchEvent as handled.
		return e.getAction() == MotionEvent.ACTION_DOWN;
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
		// A fling ends the drag, clearing the lock as onDown does.
		isScroll = false;
		nowToward = -1;
		return isGesture;
	}

	@Override
	public void onLongPress(MotionEvent e) {
	}

	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
		boolean isScrolled = false;
		if (isNeedGesture && e1 != null && e2 != null) {
			// Vertical over horizontal travel from the touch start: dy 300 and dx 50 give 6,
			// counted as steep; dy 20 and dx 200 give 0.1, counted as flat. A zero dx with nonzero
			// dy gives infinity, which counts as steep.
			double anix = (double) Math.abs(e1.getY() - e2.getY()) / Math.abs(e1.getX() - e2.getX());

			boolean zong = anix > 5 ? true : false;
			// Only the first qualifying step locks the direction; later steps must still match
			// their own ratio to act.
			if (!isScroll && zong) {
				nowToward = ZONG;
				isScroll = true;
			}

			// distanceY is the move since the last callback and is positive when the finger goes
			// up, so sliding up raises the value; with SCREEN_HEIGHT 1920 the divisor is 1440, so
			// 144 px up is +0.1.
			float percent = distanceY / (Constant.SCREEN_HEIGHT / 4 * 3);
			// Both the start and the current point must lie in the left third, e.g. x below 360 on
			// a 1080-wide screen.
			if (nowToward == ZONG && zong && e1.getX() < Constant.SCREEN_WIDTH / 3 && e2.getX() < Constant.SCREEN_WIDTH / 3) {
				setBrightness(percent);
				isGesture = true;
				isScrolled = true;
			} else if (nowToward == ZONG && zong && e1.getX() > Constant.SCREEN_WIDTH / 3 * 2 && e2.getX() > Constant.SCREEN_WIDTH / 3 * 2) {
				setVoice(percent);
				isGesture = true;
				isScrolled = true;
			} else {
				// For a width of 1080 this is 607, so seeks only count when both points lie above
				// y 607.
				int height = Constant.SCREEN_WIDTH * 9 / 16;
				boolean heng = anix < 0.2 ? true : false;
				if (!isScroll && heng) {
					nowToward = HENG;
					isScroll = true;
				}

				if (nowToward == HENG && heng && e1.getY() < height && e2.getY() < height && listener != null) {
					// Rightward move since the last step as a fraction of width: 108 px right on a
					// 1080 screen sends +0.1, each step sending its own increment rather than a
					// total.
					double perc = -distanceX / Constant.SCREEN_WIDTH;
					listener.onSeekTo(perc);
					isGesture = true;
					isScrolled = true;
				} else {
					// Marks the step as unhandled so a following fling reports false.
					isGesture = false;
				}
			}
		}
		return isScrolled;
	}

	@Override
	public void onShowPress(MotionEvent e) {
	}

	@Override
	public boolean onSingleTapUp(MotionEvent e) {
		// Every single tap is forwarded; returning false leaves the tap unhandled for the
		// detector.
		if (upListener != null) {
			upListener.setOnActionUp();
		}
		return false;
	}

	public void setBrightness(float percent) {
		WindowManager.LayoutParams lp = context.getWindow().getAttributes();
		// The result is clamped to 0.01..1; screenBrightness is -1 while the window follows the
		// system setting, so a first small step from there clamps to 0.01.
		float alpha = lp.screenBrightness + percent;
		if (alpha > 1) {
			alpha = 1;
		}
		if (alpha < 0.01f) {
			alpha = 0.01f;
		}

		lp.screenBrightness = alpha;

		context.getWindow().setAttributes(lp);

		if (layout != null) {
			layout.setVisibility(View.VISIBLE);
			ivIcon.setImageResource(R.drawable.ic_videoplayer_brightness);
			ivIcon.setVisibility(View.VISIBLE);
			prg.setVisibility(View.VISIBLE);
			tvNum.setVisibility(View.GONE);
			// Shows brightness as a percent, e.g. 0.45 shows 45.
			prg.setProgress((int) (100 * alpha));
		}
	}

	public void setVoice(float percent) {
		int current = audio.getStreamVolume(AudioManager.STREAM_MUSIC);
		int max = audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
		int cur = current;
		// Scales the drag fraction to volume steps: with max 15 a step of 0.02 adds 0.3, so four
		// such steps total 1.2 and trigger a change.
		voiceRank = voiceRank + percent * max;
		// apply the change only once the accumulated amount reaches a whole step
		if (voiceRank > 1 || voiceRank < -1) {
			// The cast truncates toward zero, so 1.2 on a current volume of 7 sets 8 and the 0.2
			// remainder is dropped when voiceRank resets.
			cur = (int) (voiceRank + current);
			if (cur > max) {
				cur = max;
			}
			if (cur <= 0) {
				cur = 0;
			}
			audio.setStreamVolume(AudioManager.STREAM_MUSIC, cur, AudioManager.FLAG_SHOW_UI);
			voiceRank = 0;
		}

		if (layout != null) {
			layout.setVisibility(View.VISIBLE);
			ivIcon.setImageResource(R.drawable.ic_videoplayer_voice);
			ivIcon.setVisibility(View.VISIBLE);
			prg.setVisibility(View.VISIBLE);
			tvNum.setVisibility(View.GONE);
			// cur stays the current volume when nothing was applied this step; 8 of 15 shows 53.
			prg.setProgress(cur * 100 / max);
		}
	}

	/**
	 * While false, onScroll does nothing and returns false.
	 */
	public void setNeedGesture(boolean isNeedGesture) {
		this.isNeedGesture = isNeedGesture;
	}

	public interface OnActionUpListener {
		void setOnActionUp();
	}

	public interface OnSeekBarListener {
		void onSeekTo(double percent);
	}

}
