/*
 * Drives a Vitamio VideoView inside a caller-supplied RelativeLayout, together with its top,
 * bottom and center overlay controls, a playlist popup, touch gestures and subtitles. A caller
 * loads items with setDataSource and then calls startVideo, which picks the current item, prefers
 * a completed local download recorded in the database, and posts WHAT_VIDEO_PATH. The Handler then
 * sets the URI and starts or pauses according to the play switcher. Once the source is prepared,
 * onPrepared seeks to the saved position, takes the duration and starts a WHAT_PROGRESS loop that
 * refreshes the time label, seek bar and captions every 500 ms. Gestures, seek bar drags, buttons
 * and completion all move through the same shared state (currentVideo, currentPosition,
 * currentProgress, totalVideoLength, isLock, isLandscape) and report to the optional
 * OnPlayerListener.
 */
package com.bradador.video.player;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;
import android.widget.TextView;
import android.widget.Toast;

import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.exception.DbException;
import com.lidroid.xutils.http.HttpHandler;
import com.bradador.LoginUserActivity;
import com.bradador.R;
import com.bradador.VideoPlayActivity;
import com.bradador.dialog.BuyDialog;
import com.bradador.listener.OnBuySuccessListener;
import com.bradador.manager.DialogManager;
import com.bradador.utils.CommonUtil;
import com.bradador.utils.UserInfoUtil;
import com.bradador.video.download.TableDownload;
import com.bradador.video.player.VideoGestureListener.OnActionUpListener;
import com.bradador.video.player.VideoGestureListener.OnSeekBarListener;
import com.bradador.video.player.VideoListAdapter.OnVideoItemClickListener;
import com.bradador.video.utils.TextProgressBar;
import com.bradador.video.utils.Utils;

import io.vov.vitamio.MediaPlayer;
import io.vov.vitamio.MediaPlayer.OnCompletionListener;
import io.vov.vitamio.MediaPlayer.OnErrorListener;
import io.vov.vitamio.MediaPlayer.OnInfoListener;
import io.vov.vitamio.MediaPlayer.OnPreparedListener;
import io.vov.vitamio.widget.VideoView;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * One instance serves as the click listener for the control buttons, the touch listener for the
 * player layout, the gesture and seek callback target for VideoGestureListener, and the item
 * listener for the playlist popup.
 */
public class VideoPlayer implements OnTouchListener,OnClickListener,OnActionUpListener,OnSeekBarListener,OnVideoItemClickListener {
	/**
	 * Mirrors the play or pause icon on the center button; setPlayState sets it and the center
	 * button's click toggles it.
	 */
	public boolean isPlay;
	private RelativeLayout layout;
	private VideoView videoPlayer;
	private LinearLayout topLayout,bottomLayout;
	private LinearLayout layoutBattery;
	private DbUtils db;
	// 布局顶部
	private CheckBox chxCollect;
	private ImageView ivBack,ivShare,ivMore,ivBattery;
	private TextView tvTime,tvTitle,tvList;
	// 布局底部
	private ImageView ivNext,ivDownload,chxResize;
	private CheckBox chxSwitcher;
	private TextView tvPastTime,tvTotalTime;
	private SeekBar seekBar;
	// 中间位置的布局
	private RelativeLayout centerLayout,otherLayout;
	private CheckBox chxLock;
	private ImageView chxSwitcherCenter,ivBrightness;
	private ProgressBar prgBrightness;
	private TextProgressBar prgCenter;
	private TextView tvSpeed,tvErrorHint,tvCaption;
	// 横竖屏的标识
	private boolean isLandscape = false;
	
	
	private VideoGestureListener gesture;
	private MediaPlayer mediaPlayer = null;
	
	private CustomBatteryManager batteryManager;
	
	// 是否锁定屏幕
	private boolean isLock = false;
	
	private VideoListPopupWindow windowVideoList;

	/**
	 * The playlist, which currentVideo indexes; the data setters replace its contents in place
	 * rather than swapping the list.
	 */
	private List<OnVideoDataInterface> videoList = new ArrayList<OnVideoDataInterface>();
	private HashMap<Integer, TableDownload> downloadMap = new HashMap<Integer, TableDownload>();
	
	/**
	 * Duration of the current item in milliseconds; it starts at -1, the data setters and every
	 * new source reset it to 0, and onPrepared fills it in while it is 0 or less.
	 */
	private long totalVideoLength = -1;
	
	private int currentVideo = 0;
	/**
	 * Set to true in onPrepared and back to false whenever a new URI is loaded.
	 */
	private boolean viewComplete = false;
	/**
	 * True while the user holds the seek bar thumb, so the progress loop does not overwrite the
	 * dragged value.
	 */
	private boolean mDragging = false;
	
	/**
	 * currentProgress is what the seek bar and labels show, while currentPosition is what is
	 * passed to the player; the two mapping helpers return their input unchanged, so both hold the
	 * same milliseconds.
	 */
	private long currentProgress = 0	;// 当前视频进度的毫秒数
	private long currentPosition = 0;

	private OnPlayerListener listener;
	private VideoPlayActivity parentActivity;
	private String kc_id;
	private int parentID;
	
	private SrtObject srt;
	
	/**
	 * Created without an explicit Looper, so it binds to the thread that constructs the player,
	 * and every view change it makes runs there.
	 */
	private Handler playHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch(msg.what) {
			case WHAT_TRACE:
				setSubTrack(msg.obj.toString(), WHAT_TRACE);
				break;
			case WHAT_PROGRESS:
				// The progress loop re-posts itself every 500 ms only while no drag is in
				// progress; onStopTrackingTouch, onPrepared and the other senders start it again.
				if (!mDragging) {
					setPlayerProgress();
					// Removing before re-posting keeps at most one pending tick, even though
					// several places send WHAT_PROGRESS.
					removeMessages(WHAT_PROGRESS);
					sendEmptyMessageDelayed(WHAT_PROGRESS, 500);
				}
				break;
			case WHAT_TOUCH:
				// Auto-hide is skipped while the playlist popup or the activity's menu popup is
				// showing, and it is not rescheduled, so the controls stay up until the next tap.
				if (!windowVideoList.isShow() && !parentActivity.videoPop.isShowing() ) {
					removeMessages(WHAT_TOUCH);
					setLayoutVisible(View.GONE);
					if (listener != null) {
						listener.onTouchUIChange(View.GONE);
					}
				}
				break;
			case WHAT_HIDE_GESTURE:
				centerLayout.setVisibility(View.GONE);
				break;
			case WHAT_DOWNLOAD:
			// WHAT_DOWNLOAD and WHAT_VIDEO_PATH both load the URI carried in msg.obj, which is
			// either a stream URL or a local file path; the error state is cleared and the
			// controls are restored first.
			case WHAT_VIDEO_PATH:
				tvErrorHint.setVisibility(View.GONE);
				chxSwitcherCenter.setVisibility(View.VISIBLE);
				bottomLayout.setVisibility(View.VISIBLE);
				// The new source's onPrepared takes its own duration.
				totalVideoLength = 0;
				videoPlayer.setVideoURI(Uri.parse(msg.obj.toString()));
				viewComplete = false;
				// The switcher decides whether the new source plays at once or waits paused; only
				// the playing case restarts the progress loop.
				if(chxSwitcher.isChecked()){
					videoPlayer.start();
					sendEmptyMessage(WHAT_PROGRESS);
				}else{
					videoPlayer.pause();
				}
				break;
			case WHAT_VIDEO_ERROR:
				// Used when the current item has no usable URL: the purchase hint replaces the
				// center play button and the bottom bar.
				tvErrorHint.setVisibility(View.VISIBLE);
				chxSwitcherCenter.setVisibility(View.GONE);
				bottomLayout.setVisibility(View.GONE);
				break;
			case WHAT_TIME_CHANGE:
				// The clock label refreshes every 30 seconds; initTopLayout schedules the first
				// tick and each tick schedules the next one.
				tvTime.setText(Utils.getCurrentTime());
				removeMessages(WHAT_TIME_CHANGE);
				sendEmptyMessageDelayed(WHAT_TIME_CHANGE, 30*1000);
				break;
			}
		}
	};
	
	/**
	 * The init calls must run first, because initListener, setPortrait and setVideoPlayerListener
	 * use the views they find, and setPortrait also uses the gesture listener created in
	 * initCenterLayout.
	 */
	public VideoPlayer(VideoPlayActivity context, RelativeLayout layout, int parentId) {
		parentID = parentId;
		this.parentActivity = context;
		this.layout = layout;
		initPlayerLayout();
		initTopLayout();
		initBottomLayout();
		initCenterLayout();
		initListener();
		setPortrait();
		setVideoPlayerListener();
		batteryManager = new CustomBatteryManager(context, ivBattery);
		db = DbUtils.create(context);
	}

	/**
	 * Registers the player callbacks that drive buffering, errors, auto-advance and preparation,
	 * then wires the control listeners through setLayoutListener.
	 */
	@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
	private void setVideoPlayerListener() {
		videoPlayer.setOnInfoListener(new OnInfoListener() {
			
			@Override
			public boolean onInfo(MediaPlayer mp, int what, int extra) {
				Log.i("videoplayer", what+" "+extra);
				// When buffering starts, the buffer percentage is shown, playback is paused and
				// the progress loop is stopped, so the labels freeze rather than drift.
				if(what == MediaPlayer.MEDIA_INFO_BUFFERING_START){
					setBufferVisible(true);
					if(videoPlayer.isPlaying()){
						videoPlayer.pause();
					}
					playHandler.removeMessages(WHAT_PROGRESS);
					tvErrorHint.setVisibility(View.GONE);
				}else if(what == MediaPlayer.MEDIA_INFO_BUFFERING_END){
					setBufferVisible(false);
					if(videoPlayer.isPlaying() && !chxSwitcher.isChecked()){
						videoPlayer.pause();
					}
					if(!videoPlayer.isPlaying() && chxSwitcher.isChecked()){
						videoPlayer.start();
						playHandler.sendEmptyMessage(WHAT_PROGRESS);
					}
				}else if(what == MediaPlayer.MEDIA_INFO_DOWNLOAD_RATE_CHANGED ){
					prgCenter.setProgress(videoPlayer.getBufferPercentage());
				}
				// Every info event is reported as handled.
				return true;
			}
		});
		videoPlayer.setOnErrorListener(new OnErrorListener() {
			
			@Override
			public boolean onError(MediaPlayer mp, int what, int extra) {
				// Any playback error shows the purchase hint; returning true marks the error as
				// handled.
				tvErrorHint.setVisibility(View.VISIBLE);
				return true;
			}
		});
		videoPlayer.setOnCompletionListener(new OnCompletionListener() {
			
			@Override
			public void onCompletion(MediaPlayer mp) {
				// Auto-advance moves to the next item from position 0 with the current switcher
				// state; on the last item it asks the listener to find more. videoFinish is
				// reported in both cases.
				if( currentVideo < videoList.size() - 1 ){
					currentVideo++;
					currentPosition = 0;
					startVideo(chxSwitcher.isChecked());
				}else{
					if(listener != null){
						listener.findNext();
					}
				}
				if(listener != null){
					listener.videoFinish();
				}
			}
		});
		videoPlayer.setOnPreparedListener(new OnPreparedListener() {
			
			@Override
			public void onPrepared(MediaPlayer mp) {
				videoPlayer.setBackgroundResource(0);
				// currentPosition is the resume point set by startVideo(isStart, position, time)
				// or setDataSource, and 0 after an advance.
				mp.seekTo((int)currentPosition);
				viewComplete = true;
				long duration = mp.getDuration();
				// The duration is taken only while totalVideoLength is 0 or less. The data setters
				// and each new source (WHAT_VIDEO_PATH) reset it to 0, so every item prepared sets
				// the seek bar maximum and the total time label.
				if(totalVideoLength <= 0){
					totalVideoLength = duration;
					seekBar.setMax((int) duration);
					tvTotalTime.setText(VideoUtils.getFormatTime(duration));
				}
				// Starts the progress loop for the newly prepared source; the listener then learns
				// that playback began.
				playHandler.sendEmptyMessage(WHAT_PROGRESS);
				if(listener != null){
					listener.start();
				}
			}
		});
		setLayoutListener();
	}
	
	private void initPlayerLayout() {
		videoPlayer = (VideoView) layout.findViewById(R.id.videoview);
		videoPlayer.setVideoLayout(3, 0);
	}

	private void initTopLayout(){
		topLayout = (LinearLayout) layout.findViewById(R.id.layout_top);
		layoutBattery = (LinearLayout) layout.findViewById(R.id.layout_battery);
		ivBack = (ImageView) layout.findViewById(R.id.image_back);
		ivShare = (ImageView) layout.findViewById(R.id.image_share);
		ivMore = (ImageView) layout.findViewById(R.id.image_more);
		tvTitle = (TextView) layout.findViewById(R.id.text_title);
		chxCollect = (CheckBox) layout.findViewById(R.id.image_collect);
		ivBattery = (ImageView) layout.findViewById(R.id.image_battery);
		tvTime = (TextView) layout.findViewById(R.id.text_time);
		tvTime.setText(Utils.getCurrentTime());
		// Only the first clock tick is scheduled here, since the Handler repeats it.
		playHandler.sendEmptyMessageDelayed(WHAT_TIME_CHANGE, 30*1000);
	}

	private void initBottomLayout(){
		bottomLayout = (LinearLayout) layout.findViewById(R.id.layout_bottom);
		// The popup reports list and download taps back to onItemClick on this instance.
		windowVideoList = new VideoListPopupWindow(parentActivity, layout,parentID);
		windowVideoList.setOnVideoItemClickListener(this);
		ivNext = (ImageView) layout.findViewById(R.id.image_next);
		chxSwitcher = (CheckBox) layout.findViewById(R.id.play_switcher);
		tvPastTime = (TextView) layout.findViewById(R.id.text_past);
		tvTotalTime = (TextView) layout.findViewById(R.id.text_total);
		seekBar = (SeekBar) layout.findViewById(R.id.seekbar);
		tvList = (TextView) layout.findViewById(R.id.text_list);
		ivDownload = (ImageView) layout.findViewById(R.id.image_download);
		chxResize = (ImageView) layout.findViewById(R.id.image_resize);
		tvCaption = (TextView) layout.findViewById(R.id.player_caption);
		srt = new SrtObject();
	}

	private void initCenterLayout(){
		centerLayout = (RelativeLayout) layout.findViewById(R.id.layout_center);
		otherLayout = (RelativeLayout) layout.findViewById(R.id.layout_other);
		prgCenter = (TextProgressBar) layout.findViewById(R.id.center_bufferprg);
		chxLock = (CheckBox) layout.findViewById(R.id.chx_lock);
		chxSwitcherCenter = (ImageView) layout.findViewById(R.id.play_switcher_center);
		prgBrightness = (ProgressBar) layout.findViewById(R.id.layout_videoplayer_centerprogress);
		ivBrightness = (ImageView) layout.findViewById(R.id.layout_videoplayer_centerimg);
		tvSpeed = (TextView) layout.findViewById(R.id.layout_videoplayer_centertv);
		AudioManager audioManager = (AudioManager) parentActivity.getSystemService(Context.AUDIO_SERVICE);
		gesture = new VideoGestureListener(parentActivity, audioManager, centerLayout);
		gesture.setOnActionUpListener(this);
		gesture.setOnSeekBarListener(this);
		centerLayout.setVisibility(View.GONE);
		tvErrorHint = (TextView) layout.findViewById(R.id.layout_error);
		tvErrorHint.setText(Html.fromHtml("未购买该课程，点击购买"));
		tvErrorHint.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
		tvErrorHint.setVisibility(View.GONE);
	}
	
	/**
	 * Switches the center area between the buffer progress bar and the gesture indicators (icon,
	 * progress and time text); exactly one of the two groups is visible.
	 */
	private void setCenterVisible(boolean isBuffer){
		if(isBuffer){
			ivBrightness.setVisibility(View.GONE);
			prgBrightness.setVisibility(View.GONE);
			tvSpeed.setVisibility(View.GONE);
			prgCenter.setVisibility(View.VISIBLE);
		}else{
			ivBrightness.setVisibility(View.VISIBLE);
			prgBrightness.setVisibility(View.VISIBLE);
			tvSpeed.setVisibility(View.VISIBLE);
			prgCenter.setVisibility(View.GONE);
		}
	}
	
	private void initAdapter(){
		
	}
	public boolean isAutoPlaying(){
		return chxSwitcher.isChecked();
	}
	
	/**
	 * setChecked fires the switcher's listener, which starts or pauses the player, only when the
	 * checked state actually changes; setPlayState then updates the icon in every case.
	 */
	public void setAutoPlaying(boolean isAutoPlay){
		chxSwitcher.setChecked(isAutoPlay);
		setPlayState(isAutoPlay);
	}
	
	/**
	 * Changes only the flag and the center icon, without touching the player.
	 */
	public void setPlayState(boolean isAutoPlay) {
		isPlay = isAutoPlay;
		if(isPlay){
			chxSwitcherCenter.setBackgroundResource(R.drawable.ic_topause);
		}else{
			chxSwitcherCenter.setBackgroundResource(R.drawable.ic_toplay);
		}
	}
	private void initConfig(){

	}
	
	private void initListener(){
		ivMore.setOnClickListener(this);
		tvList.setOnClickListener(this);
		ivShare.setOnClickListener(this);
		ivDownload.setOnClickListener(this);
		ivNext.setOnClickListener(this);
		ivBack.setOnClickListener(this);
		layout.setOnTouchListener(this);
		tvErrorHint.setOnClickListener(this);
	}

	/**
	 * Landscape turns gestures on and shows the full top bar, battery, title, next, download and
	 * list controls, with larger hint and caption text.
	 */
	public void setLandscape(){
		chxSwitcherCenter.setVisibility(View.GONE);
		isLandscape = true;
		gesture.setNeedGesture(true);
		tvErrorHint.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
		tvCaption.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
		topLayout.setVisibility(View.VISIBLE);
		chxSwitcher.setVisibility(View.VISIBLE);
		ivNext.setVisibility(View.VISIBLE);
		ivDownload.setVisibility(View.VISIBLE);
		tvList.setVisibility(View.VISIBLE);
		layoutBattery.setVisibility(View.VISIBLE);
		tvTitle.setVisibility(View.VISIBLE);
		setLandAndPort(isLandscape);
	}
	
	public void setLandAndPort( boolean isLandscape) {
		if(isLandscape){
			chxResize.setImageResource(R.drawable.ic_resize_tosmallscreen);
		}else{
			chxResize.setImageResource(R.drawable.ic_resize_tofullscreen);
		}
	}

	/**
	 * Portrait hides the top bar and the landscape-only buttons, turns gestures off and closes the
	 * playlist popup; the constructor calls it, so this is also the initial state.
	 */
	public void setPortrait(){
		chxSwitcherCenter.setVisibility(View.GONE);
		topLayout.setVisibility(View.GONE);
		chxSwitcher.setVisibility(View.VISIBLE);
		ivNext.setVisibility(View.GONE);
		ivDownload.setVisibility(View.GONE);
		tvList.setVisibility(View.GONE);
		layoutBattery.setVisibility(View.GONE);
		tvTitle.setVisibility(View.GONE);
		isLandscape = false;
		gesture.setNeedGesture(false);
		setLandAndPort(isLandscape);
		tvErrorHint.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
		tvCaption.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
		if (windowVideoList != null) {
			windowVideoList.dismiss();
		}
	}
	
	/**
	 * 设置播放器状态监听
	 * @param listener
	 */
	public void setOnPlayerListener(OnPlayerListener listener){
		this.listener = listener;
	}
	
	/**
	 * 处理播放器控件的点击事件
	 */
	@Override
	public void onClick(View v) {
		// The error hint is clickable, and tapping it starts the same purchase or login flow as
		// buyReminder.
		switch(v.getId()){
		case R.id.image_back:
			if(listener != null){
				listener.resize();
			}
			break;
		case R.id.text_list:
			windowVideoList.show(false);
			break;
		case R.id.image_download:
			windowVideoList.show(true);
			if(listener != null){
				listener.download();
			}
			break;
		case R.id.image_share:
			if(listener != null){
				listener.share(layout);
			}
			break;
		case R.id.image_more:
			parentActivity.showVideoPop(ivMore);
			break;
		case R.id.image_next:
			// Same advance rule as completion: move to the next index from position 0, or ask the
			// listener for more at the end of the list.
			if( currentVideo + 1 < videoList.size() ){
				currentVideo++;
				currentPosition = 0;
				startVideo(chxSwitcher.isChecked());
			}else{
				if(listener != null){
					listener.findNext();
				}
			}
			break;
		case R.id.layout_error:
			// A purchase dialog opens only when the user is logged in and DialogManager holds no
			// dialog; a successful purchase reloads the course list. A logged-out user is sent to
			// the login activity with request code 1.
			if(UserInfoUtil.isLogin()){
				if(DialogManager.isNull()){
					BuyDialog buyDialog = new BuyDialog(parentActivity, kc_id, new OnBuySuccessListener() {
						
						@Override
						public void success() {
							parentActivity.loadCourseList(false);
						}
					});
					DialogManager.show(buyDialog);
				}
			}else{
				parentActivity.startActivityForResult(new Intent(parentActivity,LoginUserActivity.class),1);
			}
			break;
		}
	}
	
	@Override
	public void onSeekTo(double distance) {
		// The gesture distance is scaled to milliseconds of the total length. For example, with
		// 600000 ms and a distance of 0.05, seekTo is 600000 × 0.05 / 10 = 3000 ms, and jumps of 1
		// ms or less are ignored.
		double seekTo = totalVideoLength * distance / 10;
		double absDis = Math.abs(seekTo);
		if(absDis > 1){// 减少中间过度的状态
			centerLayout.setVisibility(View.VISIBLE);
			if(prgBrightness.getVisibility() == View.VISIBLE){
				prgBrightness.setVisibility(View.GONE);
			}
			if(seekTo > 0){
				ivBrightness.setImageResource(R.drawable.ic_videoplayer_forward);
			}else{
				ivBrightness.setImageResource(R.drawable.ic_videoplayer_back);
			}
			prgBrightness.setVisibility(View.INVISIBLE);
			// The progress loop is stopped while the jump is applied so a pending tick cannot
			// overwrite it; it restarts at the end of this block.
			playHandler.removeMessages(WHAT_PROGRESS);
			currentProgress += seekTo;
			// Clamps to the range 0 to totalVideoLength. For example, 598000 + 3000 = 601000
			// becomes 600000, and -2000 becomes 0.
			currentProgress = currentProgress >= 0 ?
					(currentProgress > totalVideoLength ? totalVideoLength : currentProgress) :
						0;
			currentPosition = getCurrentPosition(currentProgress);
			videoPlayer.seekTo((int)currentPosition);
			seekBar.setProgress((int) currentProgress);		
			tvSpeed.setText(VideoUtils.getFormatTime(currentProgress)+"/"
					+ VideoUtils.getFormatTime(totalVideoLength));
			ivBrightness.setVisibility(View.VISIBLE);
			tvSpeed.setVisibility(View.VISIBLE);
			playHandler.sendEmptyMessage(WHAT_PROGRESS);
		}
	}
	
	/**
	 * A tap toggles the overlays. When locked, only the lock overlay's visibility is checked;
	 * otherwise the bottom bar's is. Showing the overlays also schedules an auto-hide after 5
	 * seconds.
	 */
	@Override
	public void setOnActionUp() {
		boolean isViewShow = false;
		if(isLock){
			if(otherLayout.getVisibility() == View.VISIBLE){
				isViewShow = true;
			}
		}else{
			if(bottomLayout.getVisibility() == View.VISIBLE){
				isViewShow = true;
			}
		}
		if(isViewShow){
			setLayoutVisible(View.GONE);
			if(listener != null){
				listener.onTouchUIChange(View.GONE);
			}
		}else{
			setLayoutVisible(View.VISIBLE);
			if(listener != null){
				listener.onTouchUIChange(View.VISIBLE);
			}
			playHandler.removeMessages(WHAT_TOUCH);
			playHandler.sendEmptyMessageDelayed(WHAT_TOUCH, 5000);
		}
	}
	
	/**
	 * When locked, only otherLayout (which holds the lock box) can appear and the rest stay
	 * hidden. When unlocked, landscape toggles the top and bottom bars, while portrait toggles the
	 * bottom bar only and also closes the playlist popup.
	 */
	private void setLayoutVisible(int visible){
		if(isLock){
			if(visible == View.VISIBLE){
				bottomLayout.setVisibility(View.GONE);
				topLayout.setVisibility(View.GONE);
				chxSwitcherCenter.setVisibility(View.GONE);
				otherLayout.setVisibility(View.VISIBLE);
			}else{
				otherLayout.setVisibility(View.GONE);
			}
		}else{
			if(isLandscape){
				bottomLayout.setVisibility(visible);
				topLayout.setVisibility(visible);
				otherLayout.setVisibility(visible);
			}else{
				windowVideoList.dismiss();
				bottomLayout.setVisibility(visible);
				otherLayout.setVisibility(visible);
			}
		}
	}
	
	public void download(){

	}
	
	/**
	 * Wires resize, lock, play switcher, center play, seek bar and collect; setVideoPlayerListener
	 * calls it once from the constructor.
	 */
	private void setLayoutListener(){
		chxResize.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				if(listener != null){
					listener.resize();
				}
				// The flag flips locally right after resize is requested; setLandscape and
				// setPortrait also set it directly.
				isLandscape = !isLandscape;
			}
		});
		chxLock.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// Locking disables resize, both play controls, collect and gestures, and shows the
				// lock overlay at once; unlocking re-enables them but leaves visibility alone.
				isLock = isChecked;
				chxResize.setEnabled(!isLock);
				chxSwitcher.setEnabled(!isLock);
				chxSwitcherCenter.setEnabled(!isLock);
				chxCollect.setEnabled(!isLock);
				gesture.setNeedGesture(!isLock);
				if(isLock){
					setLayoutVisible(View.VISIBLE);
				}
			}
		});
		chxSwitcher.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// The switcher is the single place where auto-play becomes start or pause; the
				// other play paths set it and rely on this listener.
				if(isChecked){
					videoPlayer.start();
				}else{
					videoPlayer.pause();
				}
				setPlayState(isChecked);
			}
		});
		chxSwitcherCenter.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				// Hides itself and toggles isPlay; setChecked then fires the switcher listener,
				// which starts or pauses again and refreshes the icon.
				chxSwitcherCenter.setVisibility(View.GONE);
				if(!isPlay){
					videoPlayer.start();
				}else {
					videoPlayer.pause();
				}
				isPlay = !isPlay;
				chxSwitcher.setChecked(isPlay);
			}
		});
		seekBar.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {
			
			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				// The player seeks to the dragged value, the 5-second auto-hide is re-armed and
				// the progress loop resumes.
				mDragging = false;
				currentPosition = getCurrentPosition(currentProgress);
				videoPlayer.seekTo((int) currentPosition);
				playHandler.removeMessages(WHAT_TOUCH);
				playHandler.sendEmptyMessageDelayed(WHAT_TOUCH, 5000);
				playHandler.sendEmptyMessage(WHAT_PROGRESS);
			}
			
			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
				// While dragging, both the progress loop and the auto-hide are suspended so the
				// controls stay up and the thumb is not moved under the finger.
				mDragging = true;
				playHandler.removeMessages(WHAT_PROGRESS);
				playHandler.removeMessages(WHAT_TOUCH);
			}
			
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress,
					boolean fromUser) {
				// Records every change, whether from the user or from setProgress;
				// onStopTrackingTouch seeks to this value.
				currentProgress = progress;
			}
		});
		chxCollect.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				if(listener != null){
					listener.collectChange(isChecked);
				}
			}
		});
	}
	/**
	 * 萤幕单击监听器
	 */
	private MotionEvent mPreviousUpEvent;
	/**
	 * Copies of the last two ACTION_UP events, used to detect and swallow double taps on the
	 * player layout.
	 */
	private MotionEvent mCurrentUpEvent;
	private long DOUBLE_TAP_TIMEOUT = 500;
	private boolean isGesture = false;
	
	/**
	 * Two ups count as a double tap when they are at most 500 ms apart and less than 100 px apart.
	 * For example, 300 ms apart with offsets of 60 and 70 gives 3600 + 4900 = 8500, which is below
	 * 10000, so it is a double tap.
	 */
	private boolean isConsideredDoubleTap(MotionEvent firstDown, MotionEvent secondUp) {
	    boolean isDoubleTap = false;
	    if (secondUp.getEventTime() - firstDown.getEventTime() <= DOUBLE_TAP_TIMEOUT) {
	        int deltaX = (int) firstDown.getX() - (int) secondUp.getX();
	        int deltaY = (int) firstDown.getY() - (int) secondUp.getY();
	        isDoubleTap = (deltaX * deltaX + deltaY * deltaY < 100*100);
	    }
	    return isDoubleTap;
	}
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Only touches on the player layout itself are handled.
		if(v != layout){
			return false;
		}
		if(event.getAction() == MotionEvent.ACTION_UP){
			if(isGesture){
				isGesture = false;
			}
			// A copy is taken because the framework recycles the MotionEvent it dispatches after
			// the call returns.
			mCurrentUpEvent = MotionEvent.obtain(event);
			if(mPreviousUpEvent != null && mCurrentUpEvent != null){
				// 吃掉双击的事件
				if(isConsideredDoubleTap(mPreviousUpEvent, mCurrentUpEvent)){
					return true;
				}
			}
			mPreviousUpEvent = mCurrentUpEvent;
		}
		// When the gesture detector consumes the event, the center indicator is hidden 1 second
		// after the last gesture event.
		if(gesture.getGestureDetector().onTouchEvent(event)){
			isGesture = true;
			playHandler.removeMessages(WHAT_HIDE_GESTURE);
			playHandler.sendEmptyMessageDelayed(WHAT_HIDE_GESTURE, 1000);
			return true;
		}
		return false;
	}

	/**
	 * Sets the URI directly, bypassing the Handler, the playlist and the local-download lookup.
	 */
	public void setCurrentVideo(String video){
		videoPlayer.setVideoURI(Uri.parse(video));
	}
	
	/**
	 * 根据视频进度获取当前具体视频的播放位置
	 * @param time
	 * @return
	 */
	private long getCurrentPosition(long time){
		// Returns the input unchanged, so a progress value and a player position are the same
		// number of milliseconds.
		return time;
	}
	/**
	 * 根据视频播放位置获取当前播放进度
	 * @param time
	 * @return
	 */
	private long getCurrentProgressPosition(long time){
		return time;
	}

	/**
	 * 计算视频播放进度
	 */
	private void setPlayerProgress(){
		// While playing, the position comes from the player; while paused or buffering, only the
		// elapsed label is refreshed from currentProgress, which keeps the value set by a seek.
		if(videoPlayer.isPlaying()){
			 currentPosition = videoPlayer.getCurrentPosition();
			 playerProgress();
		}else{
			tvPastTime.setText(VideoUtils.getFormatTime(currentProgress));
		}
	}

	public long getCurrentSeconds() {
		// Integer division truncates the seconds, so 90500 ms gives 90.
		return currentProgress/1000;
	}
	
	private void playerProgress() {

		// Copies the player position into the shared progress and updates the label and seek bar;
		// captions are looked up by the same millisecond value, and an empty match hides them.
		currentProgress = getCurrentProgressPosition(currentPosition);
		tvPastTime.setText(VideoUtils.getFormatTime(currentProgress));
		seekBar.setProgress((int) currentProgress);
		if(srt != null && srt.isTrackReady()){
			long currentTime = currentPosition;
			String content = srt.findSrt(currentTime);
			if(TextUtils.isEmpty(content)){
				tvCaption.setVisibility(View.GONE);
			}else{
				tvCaption.setVisibility(View.VISIBLE);
				tvCaption.setText(Html.fromHtml(srt.findSrt(currentTime)));
			}
		}else{
			tvCaption.setVisibility(View.GONE);
		}
	}
	/**
	 * Requires a non-empty list and a currentVideo index inside it, otherwise it shows a
	 * data-error toast. An empty URL or the literal text "null" is treated as not purchased and
	 * posts WHAT_VIDEO_ERROR.
	 */
	public void startVideo(boolean isAuto) {
		if(videoList != null && videoList.size() > 0 && videoList.size() > currentVideo && currentVideo >= 0){
			tvTitle.setText(videoList.get(currentVideo).getVideoTitle());
			String videoUrl = videoList.get(currentVideo).getVideoUrl();
			if(TextUtils.isEmpty(videoUrl) || videoUrl.equals("null")){
				playHandler.sendEmptyMessage(WHAT_VIDEO_ERROR);
			}else{
				Message msg = playHandler.obtainMessage(WHAT_VIDEO_PATH);
				msg.obj = videoUrl;
				try {
					// Download records are keyed by the URL's hashCode. The local path replaces
					// the URL only when the record's status is SUCCESS and the file exists and is
					// non-empty; on a DbException the stream URL is kept.
					TableDownload table = db.findById(TableDownload.class, videoUrl.hashCode());
					if(table != null){
						if(table.getStatus() == HttpHandler.State.SUCCESS.value()){
							if(!TextUtils.isEmpty(table.getPath())){
								File f = new File(table.getPath());
								if(f.exists() && f.length() > 0){
									msg.obj = table.getPath();
								}
							}
						}
					}
				} catch (DbException e) {
					e.printStackTrace();
				}
				// This is a reference comparison: msg.obj is still the same String object only
				// when no local file replaced it, so the non-Wi-Fi reminder is shown for streaming
				// alone.
				if (msg.obj == videoUrl)
					CommonUtil.remindUnWifiPlay(parentActivity);
				playHandler.sendMessage(msg);
			}
			String traceUrl = videoList.get(currentVideo).getTrackUrl();
			// Captions are marked not ready before the asynchronous download starts; the Handler's
			// WHAT_TRACE case later parses the file for the current item.
			srt.setTrackReady(false);
			if(!TextUtils.isEmpty(traceUrl) && !traceUrl.equals("null")){
				VideoUtils.downloadTrace(traceUrl, playHandler, WHAT_TRACE);
			}
			chxSwitcher.setChecked(isAuto);
			setPlayState(isAuto);
			// Schedules hiding the controls after 6 seconds; playback itself waits for the Handler
			// to process the path message.
			playHandler.sendEmptyMessageDelayed(WHAT_TOUCH, 6000);
		}else{
			Toast.makeText(parentActivity, R.string.data_error, Toast.LENGTH_SHORT).show();
		}
	}
	
	/**
	 * 控制视频的播放暂停
	 * @param isPlay
	 */
	public void setVideoState(boolean isPlay){
		// The player is touched only when a playlist exists, but the switcher is still updated; if
		// its state changes, its listener starts or pauses the player regardless.
		if(videoPlayer != null && videoList != null && videoList.size() > 0){
			if(isPlay){
				videoPlayer.start();
			}else{
				videoPlayer.pause();
			}
		}
		chxSwitcher.setChecked(isPlay);
		setPlayState(isPlay);
	}

	/**
	 * 设置添加视频 并定位到播放的位置
	 *
	 * @param isStart
	 * @param position
	 * @param time
	 */
	public void startVideo(boolean isStart, int position, int time) {
		// Seeds the index and the resume time in milliseconds before startVideo runs; onPrepared
		// later seeks to currentPosition.
		currentVideo = position;
		currentPosition = time;
		seekBar.setProgress((int) getCurrentProgressPosition(time));
		startVideo(isStart);
	}

	/**
	 * Shows the buffer bar with the player's current buffer percentage, or hides it.
	 */
	private void setBufferVisible(boolean isBuffer){
		if(isBuffer){
			prgCenter.setVisibility(View.VISIBLE);
			prgCenter.setProgress(videoPlayer.getBufferPercentage());
		}else{
			prgCenter.setVisibility(View.GONE);
		}
	}
	
	private void setSubTrack(String trackPath,int flag){
		// The downloaded caption file is parsed only when VideoUtils.checkValid accepts its path
		// against the current item's track URL.
		if(flag == WHAT_TRACE){
			String trackUrl = videoList.get(currentVideo).getTrackUrl();
			if(VideoUtils.checkValid(trackUrl, trackPath)){
				srt.analyseSrtFile(VideoUtils.getTraceParentPath(trackPath),VideoUtils.getTraceFileName(trackPath));
			}
		}
	}
	
	public void release(){
		// Stops the progress and clock loops and then playback; the battery manager is shut down
		// last.
		if(playHandler != null){
			playHandler.removeMessages(WHAT_PROGRESS);
			playHandler.removeMessages(WHAT_TIME_CHANGE);
		}
		if(videoPlayer != null){
			videoPlayer.stopPlayback();
		}
		batteryManager.onDestory();
	}

	public void setDataSource(List<OnVideoDataInterface> dataList, int position,int time) {
		// The index and time must be set first, because changeDataListBean passes currentVideo to
		// the popup and positions the seek bar from currentPosition. Playback does not start until
		// startVideo is called.
		setOtherParamsBean(position, time);
		changeDataListBean(dataList);
	}

	public void setDownloadData(HashMap<Integer, TableDownload> dlMap){
		// The same map object is handed to the popup, so later changes through either reference
		// are seen by both.
		downloadMap = dlMap;
		windowVideoList.setDownloadMap(downloadMap);
	}
	private void setOtherParamsBean(int position,int time){
		currentVideo = position;
		currentPosition = time;
	}
	private void changeDataListBean(List<OnVideoDataInterface> dataList) {
		if (videoPlayer != null) {
			videoPlayer.pause();
		}
		// The player is paused and the duration reset to 0, so the seek bar maximum and total
		// label read zero until the next onPrepared fills them in.
		videoList.clear();
		videoList.addAll(dataList);
		windowVideoList.setVideoList(dataList, currentVideo);
		totalVideoLength = 0;
		seekBar.setMax((int) totalVideoLength);
		tvTotalTime.setText(VideoUtils.getFormatTime(totalVideoLength));
		seekBar.setProgress((int) getCurrentProgressPosition(currentPosition));
	}
	
	
	public void setDataSource(OnVideoDataInterface videoData, int time) {
		// A single item always becomes index 0 with the given resume time; a null item leaves the
		// previous list in place.
		setOtherParamsBean(0, time);
		changeDataBean(videoData);
	}
	private void changeDataBean(OnVideoDataInterface videoData) {
		if (videoData != null) {
			if (videoPlayer != null) {
				videoPlayer.pause();
			}
			videoList.clear();
			videoList.add(videoData);
			currentVideo = 0;
			totalVideoLength = 0;
			List<Integer> positionList = new ArrayList<Integer>();

			positionList.add((int)totalVideoLength);
			seekBar.setMax((int) totalVideoLength);
			tvTotalTime.setText(VideoUtils.getFormatTime(totalVideoLength));
			seekBar.setProgress((int) getCurrentProgressPosition(currentPosition));

		}
	}
	public boolean isPlaying(){
		return videoPlayer.isPlaying();
	}
	public void pause() {
		// Pauses the player without updating the switcher or the icon.
		videoPlayer.pause();
	}

	private void setViewHide(View view) {
		// Collapses the view to zero width; a view whose layout params are not
		// RelativeLayout.LayoutParams raises an exception, which is caught and printed.
		try {
			RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) view.getLayoutParams();
			layoutParams.width = 0;
			view.setLayoutParams(layoutParams);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void reset() {
		// Drops any pending source load and progress tick before resetting mediaPlayer when it is
		// set.
		if (playHandler != null) {
			playHandler.removeMessages(WHAT_VIDEO_PATH);
			playHandler.removeMessages(WHAT_PROGRESS);
		}
		if (mediaPlayer != null) {
			mediaPlayer.reset();
		}
	}

	public void setFixSize(int width, int height) {
		// Fresh layout params replace the old ones, so any RelativeLayout rules set before are
		// dropped; the surface buffer is fixed to the same size.
		videoPlayer.setLayoutParams(new RelativeLayout.LayoutParams(width, height));
		videoPlayer.getHolder().setFixedSize(width, height);
	}

	@Override
	public void onItemSelect(int position, OnVideoDataInterface videoData) {
		
	}

	@Override
	public void onItemClick(int position, OnVideoDataInterface videoData, int state) {
		// In list mode, only an index that is in range and not already playing switches items, and
		// it starts at 0 with playback on; an empty URL opens the purchase flow instead. In
		// download mode, only the unpurchased case reacts here.
		if(state == VideoListAdapter.STATE_LIST){
			if(position < videoList.size() && position != currentVideo){
				OnVideoDataInterface data = videoList.get(position);
				String videoPath = data.getVideoUrl();
				if(!TextUtils.isEmpty(videoPath)){
					playHandler.removeMessages(WHAT_PROGRESS);
					currentVideo = position;
					currentPosition = 0;
					startVideo(true);
				}else{
					buyReminder();
				}
			}
		}else if(state == VideoListAdapter.STATE_DOWNLOAD){
			OnVideoDataInterface data = videoList.get(position);
			String videoPath = data.getVideoUrl();
			if(TextUtils.isEmpty(videoPath)){
				buyReminder();
			}
		}
	}
	
	private void buyReminder(){
		// Same purchase or login flow as a tap on the error hint.
		if(UserInfoUtil.isLogin()){
			if(DialogManager.isNull()){
				BuyDialog buyDialog = new BuyDialog(parentActivity, kc_id, new OnBuySuccessListener() {
					
					@Override
					public void success() {
						parentActivity.loadCourseList(false);
					}
				});
				DialogManager.show(buyDialog);
			}
		}else{
			parentActivity.startActivityForResult(new Intent(parentActivity,LoginUserActivity.class),1);
		}
	}

	public void setCourseId(String kc_id){
		this.kc_id = kc_id;
	}
	/********************************* 定死的一些东西 ***********************************/
	private static final int WHAT_TOUCH = 104;
	/**
	 * Message codes for playHandler; they are distinct, and WHAT_DOWNLOAD shares the
	 * WHAT_VIDEO_PATH branch.
	 */
	private static final int WHAT_PROGRESS = 106;
	private static final int WHAT_VIDEO_PATH = 107;
	private static final int WHAT_HIDE_GESTURE = 111;
	private static final int WHAT_VIDEO_ERROR = 113;
	private static final int WHAT_TRACE = 115;
	private static final int WHAT_DOWNLOAD = 117;
	private static final int WHAT_TIME_CHANGE = 120;
	
}
