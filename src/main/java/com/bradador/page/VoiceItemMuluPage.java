/*
 * Shows a course's audio chapters in a list and plays one chapter at a time through a single
 * MediaPlayer, with share, favorite, notes, Q&A, batch-download and chapter-range popups around
 * it. Course data comes from loadCourseFiles (an HTTP GET parsed into VoiceBean) or from the
 * setters, and loadData then builds the list adapter. Every playback load runs on a background
 * thread that resets the player, prepares the URL, starts it and posts message 1 with the duration
 * to the main-thread handler. resetPrepare then restarts the MyRunnable ticker, which updates the
 * time label every second and steps the seek bar. Download progress reaches the rows through
 * onDownload, and each row reads its download record from the xUtils database.
 */
package com.bradador.page;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.PopupWindow.OnDismissListener;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;
import android.widget.TextView;
import android.widget.Toast;

import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.exception.DbException;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.bradador.LoginUserActivity;
import com.bradador.R;
import com.bradador.VoiceItemActivity;
import com.bradador.VoiceItemActivity.VideoData;
import com.bradador.adapter.XuanjiAdapter;
import com.bradador.base.BasePage;
import com.bradador.bean.CourseInfoBean.CourseFile;
import com.bradador.bean.UserBean;
import com.bradador.bean.VoiceBean;
import com.bradador.dialog.BuyDialog;
import com.bradador.listener.OnBuySuccessListener;
import com.bradador.manager.DialogManager;
import com.bradador.popwindow.DownloadPop;
import com.bradador.utils.CommonUtil;
import com.bradador.utils.Debug;
import com.bradador.utils.HttpUtils;
import com.bradador.utils.UserInfoUtil;
import com.bradador.video.download.DownloadManager;
import com.bradador.video.download.DownloadManager.OnDownloadCallback;
import com.bradador.video.download.StateDrawables;
import com.bradador.video.download.TableDownload;
import com.bradador.video.player.OnVideoDataInterface;
import com.bradador.video.share.SharePopupWindow;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

/**
 * Implements OnDownloadCallback so the download manager can push row progress into onDownload.
 */
public class VoiceItemMuluPage extends BasePage implements
		OnDownloadCallback {

	protected static final String TAG = "VoiceItemMuluPage";
	@ViewInject(R.id.voice_mulu_lv)
	private ListView voice_mulu_lv;
	/**
	 * Chapter list shared by the list adapter, next/previous, the range popup and the download
	 * popup; replaced as a whole by setFileItems.
	 */
	private List<CourseFile> fileItems;
	private MyListVoiceMuluAdapter listVoiceMuluAdapter;
	// 总集数
	@ViewInject(R.id.mulu_tatol_tv)
	private TextView mulu_tatol_tv;
	// 右边布局
	@ViewInject(R.id.main_content_ll)
	private RelativeLayout main_content_ll;
	// 播放器布局
	@ViewInject(R.id.voice_controll_ll)
	private LinearLayout voice_controll_ll;

	@ViewInject(R.id.voice_status_btn)
	private Button voice_status_btn;
	// 加载线程换它，计时器、按钮、拖动和暂停恢复读它：都在 VoiceItemMuluPage.this 上同步
	private MediaPlayer mediaPlayer;
	/**
	 * Kept in a field because the loaders replace the player instance and must attach this same
	 * listener to each new one.
	 */
	private OnCompletionListener completionListener;
	// 播放器已开始播放过（加载中、加载失败、播完为 false）
	private boolean hasLoad = false;
	/**
	 * Cleared on every list tap and set again by resetPrepare once a load succeeds; only the note
	 * and Q&A buttons read it.
	 */
	private boolean isPlay = false;
	@ViewInject(R.id.seekbar)
	private SeekBar seekbar;
	// 下一首
	@ViewInject(R.id.next_btn)
	private Button next_btn;
	// 上一首
	@ViewInject(R.id.pre_btn)
	private Button pre_btn;
	// 分享按钮
	@ViewInject(R.id.share_btn)
	private Button share_btn;
	// 收藏布局
	@ViewInject(R.id.shoucang_ll)
	private LinearLayout shoucang_ll;
	// 我要答疑
	@ViewInject(R.id.dayi_ll)
	private LinearLayout dayi_ll;
	// 我要笔记
	@ViewInject(R.id.biji_ll)
	private LinearLayout biji_ll;
	// 选集弹窗的锚点布局
	@ViewInject(R.id.pop_above_rl)
	private RelativeLayout pop_above_rl;
	// 左右面板
	@ViewInject(R.id.main_rl)
	private RelativeLayout main_rl;
	// 播放的总时间
	@ViewInject(R.id.tatol_time_tv)
	private TextView tatol_time_tv;
	// 播放当前时间
	@ViewInject(R.id.cu_time_tv)
	private TextView cu_time_tv;

	// 批量下载的文字
	@ViewInject(R.id.pl_download_tv)
	private TextView pl_download_tv;
	// 批量下载布局
	@ViewInject(R.id.pl_xiazai_ll)
	private LinearLayout pl_xiazai_ll;
	// 下载智能显示布局
	@ViewInject(R.id.yinpin_xiazai_smart_iv)
	private ImageView yinpin_xiazai_smart_iv;
	// 选集布局
	@ViewInject(R.id.xuanji_ll)
	private LinearLayout xuanji_ll;
	// 选集图标
	@ViewInject(R.id.yinpin_xuanji_iv)
	private ImageView yinpin_xuanji_iv;
	// 选集文字
	@ViewInject(R.id.yinpin_xuanji_tv)
	private TextView yinpin_xuanji_tv;

	// 点击更多的按钮
	@ViewInject(R.id.voice_more_btn)
	private Button voice_more_btn;
	// 点击更多的按钮对应的layout,点击更多按钮能显示下面的按钮布局
	@ViewInject(R.id.voice_more_ll)
	private LinearLayout voice_more_ll;

	private DownloadPop mPopup;
	private Context context;
	private View archView;

	/**
	 * Seek bar progress from 0 to MAX_PROGRESS. The seek bar listener writes it, including for
	 * programmatic changes, and the ticker increments it.
	 */
	int cur_pro;
	private VoiceBean voiceBean;
	private String kc_id;
	private UserBean userBean;
	/**
	 * Duration in milliseconds from the last message 1. It stays 0 until the first load succeeds,
	 * and seeking is refused while it is 0.
	 */
	int du;
	private String file_id;
	/**
	 * Optional start offset in seconds, held as a string. The handler applies it once after the
	 * first successful load and then sets it to null.
	 */
	private String time;

	/**
	 * Currently selected chapter. loadItem reads its URL from here rather than from the position,
	 * so callers set it first.
	 */
	CourseFile courseFile;
	// 每次移动SeekBar的量
	private int jindu;
	/**
	 * Current play position in whole seconds as a string, written by the ticker and handed to the
	 * note screen.
	 */
	private String cu_time = "0";
	/**
	 * Set by the first successful load and never cleared. Next/previous and all list taps after
	 * the first one do nothing until it is true.
	 */
	private boolean hasPrepare = false;
	/**
	 * Lets the first list tap load directly, without the hasPrepare gate. A failed load restores
	 * it to !hasPrepare so the next tap can retry the direct path.
	 */
	private boolean isFirstRun = true;
	/**
	 * These three flags mark that the next, previous or list tap has no earlier timestamp yet, so
	 * the first tap always passes the debounce.
	 */
	private boolean isFirstPre = true;
	private boolean isFirstNext = true;
	private boolean isFirst = true;
	/**
	 * Index of the playing chapter. Loaders set it only after start succeeds; next/previous move
	 * it early and roll it back from cu_position_temp when they refuse.
	 */
	private int cu_position;
	private long click_next_time;
	private long click_pre_time;
	private long click_cu_time;
	/**
	 * Scale used both for converting a duration to seek bar progress and back to a seek offset.
	 */
	private int MAX_PROGRESS = 100;
	/**
	 * Number of chapters per label in the range popup; showXuanjiPop recomputes it from the list
	 * size.
	 */
	private int page_zhangjie = 10;
	/**
	 * Range last picked in the popup; passed to XuanjiAdapter on reopen.
	 */
	private int xuanji_cu_position;

	private Handler handler;
	private int cu_position_temp;

	private boolean isPause = false;

	private SharePopupWindow mShare;

	/**
	 * Synchronized so it cannot interleave with a loader swapping the player. It also stops the
	 * ticker so nothing reads the released player.
	 */
	public synchronized void releaseVoice() {
		if (mediaPlayer != null) {
			mediaPlayer.release();
		}
		if (myRunnable != null) {
			myRunnable.stop();
		}
	}

	public void setVoiceBean(VoiceBean voiceBean) {
		this.voiceBean = voiceBean;
	}

	public void setFileItems(List<CourseFile> fileItems) {
		this.fileItems = fileItems;

	}

	private DownloadManager downloadManager;

	/**
	 * Hands this page to the DownloadManager singleton as its OnDownloadCallback so that row
	 * progress arrives in onDownload.
	 */
	public VoiceItemMuluPage(Context context, String kc_id, String file_id,
			String time, View archView) {
		super(context, R.layout.voice_mulu_page);
		this.context = context;
		this.archView = archView;
		this.kc_id = kc_id;
		this.file_id = file_id;
		this.time = time;
		DownloadManager.getInstance(this);
	}

	public void setUserBean(UserBean userBean) {
		this.userBean = userBean;
	}

	/**
	 * Builds the favorite request from the user's acode, username and course id. userBean must be
	 * non-null; the only caller checks login first.
	 */
	private String getCollectUrl() {
		return "http://api.course-site.example/getval_utf8?Action=SaveFavorite&Acode="
				+ CommonUtil.getUserAcode(userBean) + "&uid="
				+ userBean.username + "&cid=" + kc_id;
	}

	/**
	 * Shape of the favorite response. Only a result equal to "success" produces a toast.
	 */
	class ResultBean {
		public String result;
	}

	/**
	 * Does nothing until a load has started playing (hasLoad). Otherwise it pauses or resumes,
	 * swaps the icon and stops or starts the ticker to match; the voice_pause icon is the one
	 * shown while paused.
	 */
	private synchronized void changeStatus() {
		if (hasLoad) {
			if (mediaPlayer.isPlaying()) {
				mediaPlayer.pause();
				voice_status_btn
						.setBackgroundResource(R.drawable.voice_pause);
				if (myRunnable != null) {
					myRunnable.stop();
				}
			} else {
				mediaPlayer.start();
				voice_status_btn
						.setBackgroundResource(R.drawable.voice_play);
				if (myRunnable != null) {
					myRunnable.start();
				}
			}
		}
	}

	/**
	 * Scratch field that getView fills before it configures the row.
	 */
	ListViewHolder listViewHolder;

	@Override
	@SuppressLint("NewApi")
	public void initViews() {
		// Must run before any injected view field is touched below.
		ViewUtils.inject(this, mView);
		DisplayMetrics dm = new DisplayMetrics();
		((VoiceItemActivity) ct).getWindowManager().getDefaultDisplay()
				.getMetrics(dm);
		// Screen width in pixels, used as the initial width of the range popup.
		mScreenWidth = dm.widthPixels;
		voice_mulu_lv.setDividerHeight(0);
		// First player instance; the loaders may replace it later.
		mediaPlayer = new MediaPlayer();
		userBean = UserInfoUtil.getUser();

		next_btn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Debounce: whole seconds since the previous tap, truncated. Tapping at 0 ms and
				// again at 2900 ms gives 2, so the second tap is dropped. The timestamp is updated
				// even on dropped taps, so a run of quick taps keeps being ignored until a
				// 3-second gap occurs.
				if (isFirstNext) {
					click_next_time = System.currentTimeMillis();
					isFirstNext = false;
				} else {
					int second = (int) ((System.currentTimeMillis() - click_next_time) / 1000);
					click_next_time = System.currentTimeMillis();
					if (second <= 2) {
						return;
					}
				}

				// Ignored until some load has succeeded; at the last index it only shows a toast.
				if (hasPrepare) {
					if (cu_position == fileItems.size() - 1) {
						Toast.makeText(ct, "当前是最后一个音频",
								3000).show();
					} else {
						// Advance tentatively; each refusal below restores the saved index.
						cu_position_temp = cu_position;
						cu_position = cu_position + 1;
						CourseFile cf = fileItems.get(cu_position);
						String shiting = cf.shiting;
						// Items whose shiting is "1" load without the login and purchase checks.
						// Other items need a login and a non-empty files_url, and an empty URL is
						// reported as not purchased.
						if ("1".equals(shiting)) {
							courseFile = cf;
							loadItem(cu_position);
						} else {
							if(!UserInfoUtil.isLogin()){
								Toast.makeText(ct, "您还没有登录",
										3000).show();
								cu_position = cu_position_temp;
								return;
							}
							String files_url = cf.files_url;
							if (TextUtils.isEmpty(files_url)) {
								Toast.makeText(ct, "您还没有购买该音频", 3000)
										.show();
								cu_position = cu_position_temp;
								return;
							}
							courseFile = cf;
							loadItem(cu_position);
						}
					}
				}
			}
		});

		pre_btn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Same 3-second debounce as next, with its own timestamp.
				if (isFirstPre) {
					click_pre_time = System.currentTimeMillis();
					isFirstPre = false;
				} else {
					int second = (int) ((System.currentTimeMillis() - click_pre_time) / 1000);
					click_pre_time = System.currentTimeMillis();
					if (second <= 2) {
						return;
					}
				}
				if (hasPrepare) {
					// Mirror of next: stops at index 0 and rolls back on a failed login or
					// purchase check.
					if (cu_position == 0) {
						Toast.makeText(ct, "当前是第一个音频",
								3000).show();
					} else {
						cu_position_temp = cu_position;
						cu_position = cu_position - 1;
						CourseFile cf = fileItems.get(cu_position);
						String shiting = cf.shiting;
						if ("1".equals(shiting)) {
							courseFile = cf;
							loadItem(cu_position);
						} else {
							if(!UserInfoUtil.isLogin()){
								Toast.makeText(ct, "您还没有登录",
										3000).show();
								cu_position = cu_position_temp;
								return;
							}
							String files_url = cf.files_url;
							if (TextUtils.isEmpty(files_url)) {
								Toast.makeText(ct, "您还没有购买该音频", 3000)
										.show();
								cu_position = cu_position_temp;
								return;
							}
							courseFile = cf;
							loadItem(cu_position);
						}
					}
				}
			}
		});
		// Created on the thread running initViews, so messages and ticker posts run there. Message
		// 1 carries the duration in milliseconds; message 2 reports a failed load.
		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				if (msg.what == 1) {
					int du = (Integer) msg.obj;
					VoiceItemMuluPage.this.du = du;
					tatol_time_tv.setText(formatTime(du));

					CommonUtil.remindUnWifiPlay(ct);
					// Number of one-second ticks per 1% of progress. For du = 250000 ms this is
					// 250 / 100 = 2, so the bar moves one step every two ticks. Audio shorter than
					// 100 s gives 0, and the ticker, which compares after incrementing, then never
					// steps the bar.
					jindu = du / 1000 / MAX_PROGRESS;
					Debug.d(TAG,"每500毫秒前进的单位:"+jindu);
					// Runs before the optional seek below so that its setProgress(0) does not
					// overwrite the start position.
					resetPrepare();

					// Resume point. With start 90 s and du 300000 ms, playback seeks to 90000 ms
					// and progress becomes 90000 * 100 / 300000 = 30. The seek bar listener copies
					// 30 into cur_pro so the ticker continues from there.
					if (!TextUtils.isEmpty(time)) {
						int startSeconds = Integer.parseInt(time);
						mediaPlayer.seekTo(startSeconds * 1000);
						seekbar.setProgress(startSeconds * 1000 * MAX_PROGRESS / du);
						cu_time_tv.setText(formatCurrentTime(startSeconds));
						// Cleared so that later loads start from zero.
						time = null;
					}

				} else if (msg.what == 2) {
					// 加载失败：和播完一样复位，可以重新选
					voice_status_btn.setBackgroundResource(R.drawable.voice_pause);
					if (myRunnable != null) {
						myRunnable.stop();
					}
					// If no load has ever succeeded, the next list tap takes the first-run path
					// again instead of being blocked by hasPrepare.
					isFirstRun = !hasPrepare;
					Toast.makeText(ct, "音频加载失败", 3000).show();
				}
			};
		};
		share_btn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Builds the share link from the teacher and course ids in voiceBean, so course
				// data must already be loaded.
				mShare = new SharePopupWindow((VoiceItemActivity)ct,((VoiceItemActivity) ct).getView_pager(),false);
				String url = "http://www.course-site.example/wm/WmShow_"+voiceBean.teacher_id+"_"+voiceBean.kc_id+".html";
				String description = "分享知识 创造快乐，我在学习平台...";
				String image = voiceBean.kc_img;
				String title = voiceBean.kc_title;
				mShare.initShareContent(url, description, image, title, false,false);
				
				mShare.show();

			}
		});

		shoucang_ll.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Not logged in: opens the login screen with request code 1 and does not send the
				// favorite request.
				if (!UserInfoUtil.isLogin()) {
					((VoiceItemActivity)ct).startActivityForResult(new Intent(ct, LoginUserActivity.class), 1);
					return;
				}
				// Fire-and-forget favorite request; failures are left to the base callback.
				HttpUtils httpUtils = new HttpUtils();
				httpUtils.sendGet(ct, getCollectUrl(), ResultBean.class,
						httpUtils.new HttpCallBack() {

							@Override
							public void LoadSuccess(Object obj) {
								ResultBean result = (ResultBean) obj;
								if ("success".equals(result.result)) {
									Toast.makeText(ct, "收藏成功",
											3000).show();
								}
							}

							@Override
							public void LoadError() {
								super.LoadError();
							}
						});

			}
		});

		voice_status_btn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				changeStatus();
			}
		});
		// On completion the player is released, the ticker stops and hasLoad is cleared, so
		// toggle, pause, resume and seek ignore it. The loaders catch IllegalStateException around
		// isPlaying and build a fresh player when they meet a player released here.
		completionListener = new OnCompletionListener() {

			@Override
			public void onCompletion(MediaPlayer mp) {
				voice_status_btn
						.setBackgroundResource(R.drawable.voice_pause);
				mp.release();
				if (myRunnable != null) {
					myRunnable.stop();
				}
				hasLoad = false;
			}
		};
		mediaPlayer.setOnCompletionListener(completionListener);

		seekbar.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
			}

			// Progress maps back to milliseconds as du * progress / 100; with du 300000, dragging
			// to 40 seeks to 120000 ms.
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress,
					boolean fromUser) {
				// 计时器从进度条当前位置往前走；只有用户拖动才跳转播放
				cur_pro = progress;
				synchronized (VoiceItemMuluPage.this) {
					// Seeks only for user drags on a loaded player with a known duration;
					// programmatic updates from the ticker and the resume seek only update
					// cur_pro.
					if (du != 0 && fromUser && hasLoad) {
						mediaPlayer.seekTo(du * progress / MAX_PROGRESS);
					}
				}
			}
		});

		pl_xiazai_ll.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				showDownLoadPop();
			}
		});

		xuanji_ll.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				showXuanjiPop();
			}
		});

		dayi_ll.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Allowed only after the current selection has loaded successfully.
				if (isPlay) {
					((VoiceItemActivity) ct).toDayi();

				} else {
					Toast.makeText(ct, "当前还不能添加答疑",
							3000).show();
				}
			}
		});

		biji_ll.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Passes the current chapter and its position in seconds to the note screen.
				if (isPlay) {
					((VoiceItemActivity) ct).toBiji(courseFile, cu_time);
				} else {
					Toast.makeText(ct, "当前还不能添加笔记",
							3000).show();
				}
			}
		});

		voice_more_btn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Toggles the extra button row. The list's bottom margin and the control bar
				// height change together (120 dp open, 80 dp closed) so that the controls do not
				// cover the list.
				if (voice_more_ll.getVisibility() == View.GONE) {
					voice_more_ll.setVisibility(View.VISIBLE);
					voice_more_btn
							.setBackgroundResource(R.drawable.voice_more_click);
					LinearLayout.LayoutParams rp = new LinearLayout.LayoutParams(
							LinearLayout.LayoutParams.MATCH_PARENT,
							LinearLayout.LayoutParams.MATCH_PARENT);
					rp.setMargins(0, 0, 0, CommonUtil.dip2px(ct, 120));
					voice_mulu_lv.setLayoutParams(rp);

					ViewGroup.LayoutParams layoutParams = voice_controll_ll
							.getLayoutParams();
					layoutParams.height = CommonUtil.dip2px(ct, 120);
					voice_controll_ll.setLayoutParams(layoutParams);

				} else {
					voice_more_ll.setVisibility(View.GONE);
					voice_more_btn
							.setBackgroundResource(R.drawable.voice_more);

					LinearLayout.LayoutParams rp = new LinearLayout.LayoutParams(
							LinearLayout.LayoutParams.MATCH_PARENT,
							LinearLayout.LayoutParams.MATCH_PARENT);
					rp.setMargins(0, 0, 0, CommonUtil.dip2px(ct, 80));
					voice_mulu_lv.setLayoutParams(rp);

					ViewGroup.LayoutParams layoutParams = voice_controll_ll
							.getLayoutParams();
					layoutParams.height = CommonUtil.dip2px(ct, 80);
					voice_controll_ll.setLayoutParams(layoutParams);
				}
			}
		});

		// A tap disables notes and Q&A at once, then takes the free path (shiting "1") or the
		// login-and-purchase path. Both paths share one debounce timestamp.
		voice_mulu_lv.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					final int position, long id) {
				isPlay = false;
				courseFile = fileItems.get(position);
				String shitin = courseFile.shiting;
				if (shitin.equals("1")) {
					if (isFirst) {
						click_cu_time = System.currentTimeMillis();
						isFirst = false;
					} else {
						int second = (int) ((System.currentTimeMillis() - click_cu_time) / 1000);
						click_cu_time = System.currentTimeMillis();
						if (second <= 2) {
							return;
						}
					}
					// The first tap loads via loadItem even though hasPrepare is still false.
					// Later taps require an earlier successful load.
					if (isFirstRun) {
						isFirstRun = false;
						loadItem(position);
					} else {
						if (hasPrepare) {
							final String voice_url = courseFile.files_url;
							listVoiceMuluAdapter.setCurPosition(position);
							listVoiceMuluAdapter.notifyDataSetChanged();
							// Same load sequence as loadItem, except that stop and release share
							// the isPlaying try block, so an exception there also replaces the
							// player.
							new Thread() {
								@Override
								public void run() {
									try {
										// Cleared before the swap so that concurrent toggle,
										// pause, resume and seek calls skip the player while it is
										// being replaced.
										hasLoad = false;
										synchronized (VoiceItemMuluPage.this) {
											try {
												boolean isPlaying = mediaPlayer
														.isPlaying();
												if (isPlaying) {
													mediaPlayer.stop();
													mediaPlayer.release();
													mediaPlayer = null;
													mediaPlayer = new MediaPlayer();
												}
											} catch (IllegalStateException e2) {
												mediaPlayer = null;
												mediaPlayer = new MediaPlayer();
											}
										}
										mediaPlayer.reset();
										mediaPlayer.setOnCompletionListener(completionListener);
										mediaPlayer.setDataSource(voice_url);
										mediaPlayer.prepare();
										mediaPlayer.start();
										hasLoad = true;
										final int du = mediaPlayer
												.getDuration();
										Debug.d(TAG, "总时长:" + du);
										Message msg = handler.obtainMessage();
										msg.obj = du;
										msg.what = 1;
										handler.sendMessage(msg);
										// The index is updated only after start succeeded; on
										// IOException it keeps the previous chapter.
										cu_position = position;
									} catch (IOException e) {
										e.printStackTrace();
										handler.sendEmptyMessage(2);
									}
								}
							}.start();
						}
					}
				} else {
					// Paid item. Without a login, the login screen opens; with a login and an
					// empty URL, a buy dialog is shown only while DialogManager.isNull() holds.
					if(UserInfoUtil.isLogin()){
						String files_url = courseFile.files_url;
						if (TextUtils.isEmpty(files_url)) {
							if (DialogManager.isNull()) {
								BuyDialog buyDia = new BuyDialog(ct,
										voiceBean.kc_id,
										new OnBuySuccessListener() {

											@Override
											public void success() {
												// After a purchase the course is fetched again, so
												// this item gets its files_url and the list is
												// rebuilt.
												loadCourseFiles();
											}
										});
								DialogManager.show(buyDia);
							}
							return;
						}

						if (isFirst) {
							click_cu_time = System.currentTimeMillis();
							isFirst = false;
						} else {
							int second = (int) ((System.currentTimeMillis() - click_cu_time) / 1000);
							click_cu_time = System.currentTimeMillis();
							if (second <= 2) {
								return;
							}
						}
				
						// The first paid tap inlines the loader instead of calling loadItem; the
						// sequence is the same.
						if (isFirstRun) {
							isFirstRun = false;
							
							final String voice_url = courseFile.files_url;
							listVoiceMuluAdapter.setCurPosition(position);
							listVoiceMuluAdapter.notifyDataSetChanged();
							new Thread() {
								@Override
								public void run() {
									try {
										hasLoad = false;
										synchronized (VoiceItemMuluPage.this) {
											boolean isPlaying = false;
											try {
												isPlaying = mediaPlayer.isPlaying();
											} catch (IllegalStateException e) {
												mediaPlayer = null;
												mediaPlayer = new MediaPlayer();
											}

											if (isPlaying) {
												mediaPlayer.stop();
												mediaPlayer.release();
												mediaPlayer = null;
												mediaPlayer = new MediaPlayer();
											}
										}
										mediaPlayer.reset();
										mediaPlayer.setOnCompletionListener(completionListener);
										mediaPlayer.setDataSource(voice_url);
										mediaPlayer.prepare();
										mediaPlayer.start();
										hasLoad = true;
										final int du = mediaPlayer
												.getDuration();
										Debug.d(TAG, "总时长:" + du);
										Message msg = handler.obtainMessage();
										msg.obj = du;
										msg.what = 1;
										handler.sendMessage(msg);
										cu_position = position;
									} catch (IOException e) {
										e.printStackTrace();
										handler.sendEmptyMessage(2);
									}
								}
							}.start();
						} else {
							// Later paid taps also require an earlier successful load.
							if (hasPrepare) {
								final String voice_url = courseFile.files_url;
								listVoiceMuluAdapter.setCurPosition(position);
								listVoiceMuluAdapter.notifyDataSetChanged();
								new Thread() {
									@Override
									public void run() {
										try {
											hasLoad = false;
											synchronized (VoiceItemMuluPage.this) {
												boolean isPlaying = false;
												try {
													isPlaying = mediaPlayer
															.isPlaying();
												} catch (IllegalStateException e) {
													mediaPlayer = null;
													mediaPlayer = new MediaPlayer();
												}

												if (isPlaying) {
													mediaPlayer.stop();
													mediaPlayer.release();
													mediaPlayer = null;
													mediaPlayer = new MediaPlayer();
												}
											}
											mediaPlayer.reset();
											mediaPlayer.setOnCompletionListener(completionListener);
											mediaPlayer.setDataSource(voice_url);
											mediaPlayer.prepare();
											mediaPlayer.start();
											hasLoad = true;
											final int du = mediaPlayer
													.getDuration();
											Debug.d(TAG, "总时长:" + du);
											Message msg = handler.obtainMessage();
											msg.obj = du;
											msg.what = 1;
											handler.sendMessage(msg);
											cu_position = position;
										} catch (IOException e) {
											e.printStackTrace();
											handler.sendEmptyMessage(2);
										}
									}
								}.start();
							}
						}
					
					}else{
						((VoiceItemActivity)ct).startActivityForResult(new Intent(ct, LoginUserActivity.class), 1);
						return;
					}
					
				}
			}
		});
	}

	/**
	 * Updates the download popup only if it already exists; otherwise showDownLoadPop supplies the
	 * list when it creates the popup.
	 */
	private void setDownPopFile(List<CourseFile> fileItems) {
		if (mPopup != null) {
			mPopup.setListData(fileItems);
		}
	}

	/**
	 * Chooses the logged-in or anonymous URL. On success it replaces the chapter list and bean,
	 * rebuilds the list through loadData and refreshes the download popup. A null response is
	 * ignored.
	 */
	public void loadCourseFiles() {
		HttpUtils httpUtils = new HttpUtils();
		String url = "";
		if (UserInfoUtil.isLogin()) {
			url = getUrl(true);
		} else {
			url = getUrl(false);
		}
		httpUtils.sendGet(ct, url, VoiceBean.class,
				httpUtils.new HttpCallBack() {

					@Override
					public void LoadSuccess(Object obj) {
						VoiceBean list = (VoiceBean) obj;
						if (list != null) {
							setFileItems(list.files);
							setVoiceBean(list);
							loadData();
							setDownPopFile(list.files);
						}

					}

					@Override
					public void LoadError() {
						super.LoadError();
					}
				});
	}

	/**
	 * Both forms end with a random 0–999 segment, so repeated calls produce different URLs. The
	 * logged-in form also carries the acode and uid, and userBean must be set for it.
	 */
	private String getUrl(boolean isLogin) {
		if (!isLogin) {
			return "http://api.course-site.example/getval_utf8?Action=GetCourseInfo&kc_types=1&kc_id="
					+ kc_id
					+ "&"
					+ new Random().nextInt(1000);
		} else {
			return "http://api.course-site.example/getval_utf8?Action=GetCourseInfo&kc_types=1&kc_id="
					+ kc_id
					+ "&Acode="
					+ CommonUtil.getUserAcode(userBean)
					+ "&uid="
					+ userBean.username
					+ "&"
					+ new Random().nextInt(1000);
		}
	}

	/**
	 * Runs on the handler thread after message 1. It marks playback ready, zeroes the time label,
	 * tickCount, cur_pro and the bar together, and then restarts the ticker.
	 */
	private void resetPrepare() {
		isPlay = true;
		hasPrepare = true;
		voice_status_btn.setBackgroundResource(R.drawable.voice_play);
		cu_time_tv.setText("00:00");
		tickCount = cur_pro = 0;
		seekbar.setProgress(0);
		// 上一首的计时器先停，不然 isTicking 仍为 true，新的起不来、旧的停不掉
		if (myRunnable != null) {
			myRunnable.stop();
		}
		// A new runnable is created for each load; start only posts it because the stop above
		// cleared isTicking.
		myRunnable = new MyRunnable();
		myRunnable.start();
	}

	/**
	 * Highlights the row, then loads off the calling thread, because prepare() is synchronous and
	 * blocks until the URL is ready. The URL comes from courseFile, and position is used only for
	 * the highlight and cu_position.
	 */
	private void loadItem(final int position) {
		final String voice_url = courseFile.files_url;
		listVoiceMuluAdapter.setCurPosition(position);
		listVoiceMuluAdapter.notifyDataSetChanged();
		new Thread() {
			@Override
			public void run() {
				try {
					hasLoad = false;
					// The player swap happens under the page lock that the ticker, buttons and
					// seek bar also take.
					synchronized (VoiceItemMuluPage.this) {
						boolean isPlaying = false;
						try {
							isPlaying = mediaPlayer.isPlaying();
						} catch (IllegalStateException e) {
							mediaPlayer = null;
							mediaPlayer = new MediaPlayer();
						}

						if (isPlaying) {
							mediaPlayer.stop();
							mediaPlayer.release();
							mediaPlayer = null;
							mediaPlayer = new MediaPlayer();
						}
					}
					// 暂停着的播放器先回到空闲才能换音频；新换的也要有播完监听
					mediaPlayer.reset();
					mediaPlayer.setOnCompletionListener(completionListener);
					mediaPlayer.setDataSource(voice_url);
					mediaPlayer.prepare();
					mediaPlayer.start();
					// Set only after start so that toggle, pause, resume and seek never act on a
					// player that is still preparing.
					hasLoad = true;
					final int du = mediaPlayer.getDuration();
					Debug.d(TAG, "总时长:" + du);
					Message msg = handler.obtainMessage();
					msg.obj = du;
					msg.what = 1;
					handler.sendMessage(msg);
					cu_position = position;
				} catch (IOException e) {
					e.printStackTrace();
					handler.sendEmptyMessage(2);
				}
			}
		}.start();
	};

	// 将毫秒数转换为分秒的格式
	protected String formatTime(int du) {
		// Milliseconds to seconds, then mm:ss; for example, 125000 gives "02:05".
		int time = du / 1000;
		return formatCurrentTime(time);
	}

	/**
	 * Minutes are not wrapped at 60, so 3725 s formats as "62:05". Values under 10 get a leading
	 * zero.
	 */
	private String formatCurrentTime(int time) {
		int fen = time / 60;
		StringBuilder sbBuilder = new StringBuilder();
		if (fen < 10) {
			sbBuilder.append("0" + fen);
		} else {
			sbBuilder.append(fen);
		}
		sbBuilder.append(":");
		int miao = time % 60;
		if (miao < 10) {
			sbBuilder.append("0" + miao);
		} else {
			sbBuilder.append(miao);
		}
		return sbBuilder.toString();
	}

	PopupWindow pop;
	private int mScreenWidth;

	/**
	 * Ranges hold length/4 chapters for 16 or more items, otherwise 4. For 22 items (5 per range)
	 * the labels are 1-5, 6-10, 11-15, 16-20, 21-22. For 21 items the last label is just "21". An
	 * empty list shows nothing.
	 */
	protected void showXuanjiPop() {
		int length = fileItems.size();
		if (length >= 16) {
			page_zhangjie = length / 4;
		} else {
			page_zhangjie = 4;
		}
		if (fileItems.size() > 0) {
			yinpin_xuanji_iv
					.setBackgroundResource(R.drawable.yinpin_xuanji_press);
			yinpin_xuanji_tv.setTextColor(Color.parseColor("#2E9F29"));
			View popView = LayoutInflater.from(ct).inflate(
					R.layout.xuanji_pop_layout, null);
			GridView gridView = (GridView) popView
					.findViewById(R.id.grid_view_xianji);
			xuanjiLabels = new ArrayList<String>();
			if (fileItems.size() % page_zhangjie == 0) {
				int geshu = fileItems.size() / page_zhangjie;
				for (int i = 0; i < geshu; i++) {
					xuanjiLabels.add(((page_zhangjie * i) + 1) + "-"
							+ (page_zhangjie * (i + 1)));
				}
			} else {
				int geshu = fileItems.size() / page_zhangjie;
				for (int i = 0; i < geshu + 1; i++) {
					if (i < geshu) {
						xuanjiLabels.add(((page_zhangjie * i) + 1) + "-"
								+ (page_zhangjie * (i + 1)));
					} else {
						if (page_zhangjie * geshu + 1 == fileItems.size()) {
							xuanjiLabels.add(page_zhangjie * geshu + 1 + "");
						} else {
							xuanjiLabels.add(page_zhangjie * geshu + 1 + "-"
									+ fileItems.size());
						}
					}
				}
			}
			gridView.setOnItemClickListener(new OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					// Scrolls to the first chapter of the chosen range; range 2 with 5 per range
					// goes to index 10.
					voice_mulu_lv.smoothScrollToPosition(page_zhangjie
							* position);
					pop.dismiss();
					xuanji_cu_position = position;
				}
			});
			xuanjiAdapter = new XuanjiAdapter(ct, xuanjiLabels,
					xuanji_cu_position);
			gridView.setAdapter(xuanjiAdapter);

			// The size given here is replaced just below by MATCH_PARENT width and WRAP_CONTENT
			// height.
			pop = new PopupWindow(popView, mScreenWidth, 600);

			pop.setOnDismissListener(new OnDismissListener() {

				@Override
				public void onDismiss() {
					yinpin_xuanji_iv
							.setBackgroundResource(R.drawable.yinpin_xuanji_normal);
					yinpin_xuanji_tv.setTextColor(Color.parseColor("#000000"));
				}
			});

			pop.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
			pop.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
			pop.setTouchable(true);
			pop.setFocusable(true);
			// The background drawable is what lets outside touches dismiss the popup on older
			// Android versions.
			pop.setOutsideTouchable(true);
			pop.setBackgroundDrawable(new BitmapDrawable());
			pop.setAnimationStyle(R.style.MenuPop);
			// Drops down under the anchor, raised by 2 dp.
			pop.showAsDropDown(pop_above_rl, 0, -CommonUtil.dip2px(ct, 2));
		}
	}

	private List<String> xuanjiLabels;
	private XuanjiAdapter xuanjiAdapter;

	/**
	 * Created lazily with the course id and type 1, then given the current list each time it
	 * opens.
	 */
	protected void showDownLoadPop() {
		if (mPopup == null) {
			mPopup = new DownloadPop(ct, archView, voiceBean.kc_id, 1);
		}
		mPopup.setListData(fileItems);
		mPopup.show();
	}

	/**
	 * Does nothing while fileItems is null. With a start time set, it loads the chapter whose
	 * files_id equals file_id, and the handler then seeks. If no chapter matches, nothing plays
	 * automatically.
	 */
	@Override
	public void loadData() {
		if (fileItems != null) {
			main_content_ll.setVisibility(View.VISIBLE);
			mulu_tatol_tv.setText("共" + fileItems.size() + "节");
			listVoiceMuluAdapter = new MyListVoiceMuluAdapter(ct, fileItems);
			voice_mulu_lv.setAdapter(listVoiceMuluAdapter);
			loadSucess = true;
			loadEnd();
			
			if (!TextUtils.isEmpty(time)) {
				for (int i = 0; i < fileItems.size(); i++) {
					// file_id must be non-null whenever time is non-empty.
					if (file_id.equals(fileItems.get(i).files_id)) {
						courseFile = fileItems.get(i);
						isPause = true;
						loadItem(i);
						return;
					}
				}
			}
		}
	}

	/**
	 * Pauses only a loaded, playing player; the ticker stops with it.
	 */
	public synchronized void pauseVoice() {
		if (hasLoad) {
			if (mediaPlayer.isPlaying()) {
				mediaPlayer.pause();
				voice_status_btn
						.setBackgroundResource(R.drawable.voice_pause);
				if (myRunnable != null) {
					myRunnable.stop();
				}
			}

		}
	}

	/**
	 * Resumes only a loaded, paused player and restarts the ticker.
	 */
	public synchronized void onResumeVoice() {
		if (hasLoad) {
			if (!mediaPlayer.isPlaying()) {
				mediaPlayer.start();
				voice_status_btn
						.setBackgroundResource(R.drawable.voice_play);
				if (myRunnable != null) {
					myRunnable.start();
				}
			}
		}
	}

	/**
	 * Ticks since the last seek bar step; reset when it reaches jindu.
	 */
	int tickCount = 0;
	/**
	 * Shared by every MyRunnable instance, so start and stop calls for different instances
	 * interact through it.
	 */
	boolean isTicking;
	MyRunnable myRunnable;

	/**
	 * Forwards each download update to the adapter, which refreshes the visible rows with the same
	 * URL.
	 */
	@Override
	public void onDownload(TableDownload table, OnVideoDataInterface data) {
		if (listVoiceMuluAdapter != null) {
			listVoiceMuluAdapter.updateFileProcess(table);
		}
		
	}

	/**
	 * One-second ticker on the page handler. Each run updates cu_time and the label from the
	 * player under the page lock, and steps the bar once every jindu ticks. With jindu 2, the bar
	 * advances after the second and fourth ticks.
	 */
	private class MyRunnable implements Runnable {

		@Override
		public void run() {
			// Drops any pending copy before reposting so that only one copy stays queued.
			handler.removeCallbacks(this);
			synchronized (VoiceItemMuluPage.this) {
				cu_time = mediaPlayer.getCurrentPosition() / 1000 + "";
				cu_time_tv.setText(formatTime(mediaPlayer.getCurrentPosition()));
			}
			tickCount++;
			if (tickCount == jindu) {
				tickCount = 0;
				seekbar.setProgress(++cur_pro);
			}
			handler.postDelayed(this, 1000);

		}

		/**
		 * Does nothing if a ticker is already marked running, so repeated resume calls never queue
		 * a second one.
		 */
		public void start() {
			if (!isTicking) {
				handler.removeCallbacks(this);
				isTicking = true;
				handler.postDelayed(this, 1000);
			}
		}

		public void stop() {
			if (isTicking) {
				isTicking = false;
				handler.removeCallbacks(this);
			}
		}

	}

	/** 适配器 **/
	class MyListVoiceMuluAdapter extends BaseAdapter implements
			AbsListView.RecyclerListener {

		private Context context;
		private List<CourseFile> courseFiles;
		/**
		 * Holders returned by getView and not yet scrapped; download updates search these to find
		 * visible rows.
		 */
		private List<ListViewHolder> mDisplayedHolders = new ArrayList<ListViewHolder>();
		/**
		 * -1 means no row is highlighted.
		 */
		private int cur_position = -1;

		public MyListVoiceMuluAdapter(Context context,
				List<CourseFile> courseFiles) {
			super();
			this.context = context;
			this.courseFiles = courseFiles;
		}

		@Override
		public int getCount() {
			return courseFiles.size();
		}

		@Override
		public Object getItem(int position) {
			return courseFiles.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		public void setCurPosition(int cur_position) {
			this.cur_position = cur_position;
		}

		/**
		 * Reuses the holder stored in the recycled view's tag and rebinds it. The current row is
		 * green and the others are gray.
		 */
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			CourseFile fileItem = courseFiles.get(position);
			if (convertView == null) {
				listViewHolder = new ListViewHolder(fileItem);
				convertView = listViewHolder.getRootView();
				convertView.setTag(listViewHolder);
			} else {
				listViewHolder = (ListViewHolder) convertView.getTag();
				listViewHolder.refreshData(fileItem);
			}
			mDisplayedHolders.add(listViewHolder);
			if (position == cur_position) {
				listViewHolder.zhangjie_tv.setTextColor(Color
						.parseColor("#2E9F29"));
				listViewHolder.voice_title_tv.setTextColor(Color
						.parseColor("#2E9F29"));
			} else {
				listViewHolder.zhangjie_tv.setTextColor(Color
						.parseColor("#848484"));
				listViewHolder.voice_title_tv.setTextColor(Color
						.parseColor("#848484"));
			}

			return convertView;
		}

		/**
		 * Returns a copy so that scrap callbacks during iteration cannot change the list being
		 * walked.
		 */
		public ArrayList<ListViewHolder> getDisplayedHolders() {
			return new ArrayList<ListViewHolder>(mDisplayedHolders);
		}

		@Override
		public void onMovedToScrapHeap(View view) {
			if (view != null) {
				ListViewHolder holder = (ListViewHolder) view.getTag();
				mDisplayedHolders.remove(holder);
			}
		}
		/**
		 * Matches the download's URL against each visible row's files_url and re-reads that row's
		 * record.
		 */
		public void updateFileProcess(TableDownload loadInfo) {
					List<VoiceItemMuluPage.ListViewHolder> viewHolds = getDisplayedHolders();
					for (int i = 0; i < viewHolds.size(); i++) {
						VoiceItemMuluPage.ListViewHolder viewHold = viewHolds.get(i);
						if (loadInfo.getUrl().equals(viewHold.fileItem.files_url)) {
							viewHold.updateDownLoad();
						}
					}
				}
		}

	/**
	 * Holds one row's views and its download state. The state is looked up in the database by the
	 * hash of the row's URL.
	 */
	class ListViewHolder {

		// 章节序号
		TextView zhangjie_tv;
		// 文件标题
		TextView voice_title_tv;
		// 试听标签
		TextView shitin_tv;
		// 大小
		TextView voice_size;

		ImageView down_btn;

		private StateDrawables stateDrawables;
		private LayoutInflater inflater;
		private LinearLayout mRootView;
		public CourseFile fileItem;
		DbUtils dbUtils;
		TableDownload tableDownload = null;

		/** 下载按钮表示的状态 */
		public static final int STATUS_UNSTART = -1, STATUS_DOING = 0,
				STATUS_STARTED = 1, STATUS_LOAING = 2, STATUS_ERROR = 3,
				STATUS_PAUSE = 4, STATUS_COMPLETE = 5;
		/**
		 * Compared against TableDownload.getStatus() values; it decides whether a tap deletes or
		 * changes the download.
		 */
		private int downStatu = STATUS_UNSTART;

		public ListViewHolder(CourseFile fileItem) {
			this.fileItem = fileItem;
			// context here is the page's own field, which the download button later casts to
			// VoiceItemActivity.
			dbUtils = DbUtils.create(context);
			inflater = LayoutInflater.from(context);
			stateDrawables = new StateDrawables(context);

			initView();
			refreshData(fileItem);
		}

		public View getRootView() {
			return mRootView;
		}

		private void initView() {
			mRootView = (LinearLayout) inflater.inflate(
					R.layout.voice_item_layout, null);
			zhangjie_tv = (TextView) mRootView.findViewById(R.id.zhangjie_tv);
			voice_title_tv = (TextView) mRootView
					.findViewById(R.id.voice_title_tv);
			shitin_tv = (TextView) mRootView.findViewById(R.id.shitin_tv);
			voice_size = (TextView)mRootView.findViewById(R.id.voice_size);
			down_btn = (ImageView) mRootView.findViewById(R.id.down_btn);
			// 下载
			down_btn.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View arg0) {
					// Without a URL the row cannot download, and the toast depends on login state.
					if(TextUtils.isEmpty(fileItem.files_url)){
						if(UserInfoUtil.isLogin()){
							Toast.makeText(ct, "您没有购买该音频", 3000).show();
						}else{
							Toast.makeText(ct, "请先登陆", 3000).show();
						}
						return;
					}
					// A completed download is removed on tap: record and file are deleted and the
					// icon resets. Any other state passes the item and its record, possibly null,
					// to changeDownload with type 1.
					if (downStatu == STATUS_COMPLETE) {
						// 已下载完成，再次点击则删除下载
						DownloadManager.getInstance()
								.deleteDownLoad(tableDownload);
						deleteFile(new File(tableDownload.getPath()));
						Toast.makeText(VoiceItemMuluPage.this.context, "删除成功",
								Toast.LENGTH_SHORT).show();
						down_btn.setImageResource(R.drawable.down_item);
						downStatu = STATUS_UNSTART;
					} else {
						VoiceItemActivity voiceItemActivity = (VoiceItemActivity)context;
						// VideoData is an inner class of the activity, so it needs the activity
						// instance to be created.
						VideoData videoData = voiceItemActivity.new VideoData(fileItem);
						DownloadManager.getInstance(VoiceItemMuluPage.this).changeDownload(videoData, tableDownload, 1);
					}
				}
			});
		}
		/**
		 * Deletes files directly. For a directory it deletes the children recursively and then the
		 * directory itself.
		 */
		public void deleteFile(File file) {
			if (file.exists()) {
				if (file.isFile()) {
					file.delete();
				} else if (file.isDirectory()) {
					File files[] = file.listFiles();
					for (int i = 0; i < files.length; i++) {
						this.deleteFile(files[i]);
					}
				}
				file.delete();
			}
		}

		/**
		 * The common fields come before the download state so that the size text can be replaced
		 * by a percentage or "继续" afterwards.
		 */
		private void refreshData(CourseFile item) {
			this.fileItem = item;
			updateCommon();
			updateDownLoad();
		}

		private void updateCommon() {

			// The preview tag is shown only for shiting "1".
			if (fileItem.shiting.equals("1")) {
				shitin_tv.setVisibility(View.VISIBLE);
			} else {
				shitin_tv.setVisibility(View.GONE);
			}
			zhangjie_tv.setText(fileItem.orderid + ".");
			voice_title_tv.setText(fileItem.files_title);
			voice_size.setText(fileItem.size);
		}

		public void updateDownLoad() {
			try {
				if(!TextUtils.isEmpty(fileItem.files_url)){
					// The record id is the hash of files_url. When the URL is empty the lookup is
					// skipped and the earlier tableDownload stays.
					tableDownload = dbUtils.findFirst(Selector.from(TableDownload.class).where("id", "=", fileItem.files_url.hashCode()));
				}
			} catch (DbException e) {
				e.printStackTrace();
			}
			
			if (tableDownload != null) {
				downStatu = tableDownload.getStatus();
				down_btn.setImageResource(getImageByStatus(downStatu));
				// Shows the percentage by default. A completed download shows the file size again,
				// and a paused one shows "继续".
				voice_size.setText(tableDownload.getPercent()+"%");
				if (downStatu == STATUS_COMPLETE) {
					voice_size.setText(fileItem.size);
				}
				 if(downStatu == STATUS_PAUSE){
					 voice_size.setText("继续");
				}
			} else {
				down_btn.setImageResource(getImageByStatus(STATUS_UNSTART));
			}
		}

	
		/**
		 * UNSTART and any unknown status fall to the default download icon. Started and loading
		 * share one icon.
		 */
		private int getImageByStatus(int status) {
			int imageRes = 0;
			switch(status){
			case STATUS_DOING:
				imageRes = R.drawable.voice_down_wait;
				break;
			case STATUS_STARTED:
				imageRes = R.drawable.ic_item_downloding;
				break;
			case STATUS_LOAING:
				imageRes = R.drawable.ic_item_downloding;
				break;
			case STATUS_COMPLETE:
				imageRes = R.drawable.item_delete;
				break;
			case STATUS_ERROR:
				imageRes = R.drawable.ic_item_error;
				break;
			case STATUS_PAUSE:
				imageRes = R.drawable.voice_play;
				break;
			default:
				imageRes = R.drawable.down_item;
				break;
			}
			return imageRes;
		}
	}

}
