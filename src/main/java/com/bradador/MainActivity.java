/*
 * Hosts the four main tabs (home, course selection, my courses, my center) in one container and
 * swaps fragments from frags as the radio group changes. initData builds frags in radio-child
 * order, so index i, radio child i and current_tab i+1 all name the same tab; it relies on
 * initViews having already looked up the radio group and buttons. The two account tabs open
 * LoginUserActivity when no user is logged in, and onActivityResult uses current_tab to restore or
 * reset the selection afterwards. A Handler drives the initial selection and the repeating
 * reminder dialog, and back presses go through a two-press exit that stops downloads.
 */
package com.bradador;

import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Toast;

import com.lidroid.xutils.exception.DbException;
import com.lidroid.xutils.util.LogUtils;
import com.umeng.update.UmengUpdateAgent;
import com.umeng.update.UmengUpdateListener;
import com.umeng.update.UpdateResponse;
import com.bradador.app.MyApplication;
import com.bradador.base.BaseActivity;
import com.bradador.base.BaseFragment;
import com.bradador.dialog.RemindDialog;
import com.bradador.mainfragment.HomeFragment;
import com.bradador.mainfragment.MyCenterFragment;
import com.bradador.mainfragment.MyCoursesFragment;
import com.bradador.mainfragment.SelectCoursesFragment;
import com.bradador.utils.UserInfoUtil;
import com.bradador.voice.DownloadManager;
import com.bradador.voice.DownloadService;
import com.bradador.voice.VoiceNotification;

import io.vov.vitamio.Vitamio;

import java.util.ArrayList;
import java.util.List;

/**
 * <Pre>
 * 主界面
 * </Pre>
 */
public class MainActivity extends BaseActivity {
	private static final String TAG = "MainActivity";
	private RemindDialog remindDialog;
	/**
	 * Set in setContentView so other classes can reach the running instance via getInstance; it is
	 * null before that.
	 */
	private static MainActivity mainActivity;

	public static MainActivity getInstance() {
		return mainActivity;
	}

	/**
	 * Setting current_tab before checking the button means a later login result re-checks child 1,
	 * the course selection tab.
	 */
	public void toSelectK() {
		current_tab = 2;
		getFragmentManager().beginTransaction()
				.replace(R.id.main_fragment, frags.get(1), "SelectCourses")
				.commitAllowingStateLoss();
		((RadioButton) main_radio.getChildAt(1)).setChecked(true);
	}

	private void showRemindDialog() {
		remindDialog = new RemindDialog(
				MyApplication.getInstance().getAvailiableActivity(),
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						switch (v.getId()) {
						case R.id.tv_remind_submit:
							// Confirming schedules message 2 again after clickTime ms, so the
							// dialog returns 10 seconds later; cancelling ends the cycle.
							handler.sendEmptyMessageDelayed(2, clickTime);
							remindDialog.dismiss();
							break;
						case R.id.tv_remind_cancel:
							remindDialog.dismiss();
							break;
						}

					}
				});
		remindDialog.show();
	}

	private MyCenterFragment myCenterFragment;

	/**
	 * Last checked button id; message 1 re-checks it, and it is updated even when an account tab
	 * redirected to login.
	 */
	int currentItem = R.id.rb_main;

	private RadioButton rb_main, rb_select_courses, rb_my_courses, rb_my_center;

	private RadioGroup main_radio;
	private MyCoursesFragment myCoursesFragment;
	private List<BaseFragment> frags = new ArrayList<BaseFragment>();
	/**
	 * Delay in milliseconds before the reminder dialog is shown again.
	 */
	private int clickTime = 10000;
	
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Message 1 applies the current selection, message 2 shows the reminder dialog; other
			// codes are ignored.
			switch (msg.what) {
			case 1:
				main_radio.check(currentItem);
				break;
			case 2:
				showRemindDialog();
				break;
			default:
				break;
			}
		}
	};

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean flag = false;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			flag = true;
			// Two-press exit: the first press records the time; a second press within 2000 ms
			// exits, otherwise the window restarts. Example: presses at 0 and 1500 ms exit;
			// presses at 0 and 2500 ms only show the toast again, with the window now starting at
			// 2500.
			if (isFirst) {
				mExitTime = System.currentTimeMillis();
				Toast.makeText(this, "请再次按下返回键退出应用", 3000).show();
				isFirst = false;
			} else if (System.currentTimeMillis() - mExitTime <= 2000) {
				VoiceNotification.getInstance().cancleNotification();
				DownloadManager.cu_count = 0;
				// The download state is backed up before the static reference is cleared; a
				// DbException from either call is logged and exitMe still runs.
				if (DownloadService.DOWNLOAD_MANAGER != null) {
					try {
						DownloadService.DOWNLOAD_MANAGER.stopAllDownload();
						DownloadService.DOWNLOAD_MANAGER.backupDownloadInfoList();
						DownloadService.DOWNLOAD_MANAGER = null;
					} catch (DbException e) {
						LogUtils.e(e.getMessage(), e);
					}
				}
				exitMe();
			} else {
				mExitTime = System.currentTimeMillis();
				Toast.makeText(this, "请再次按下返回键退出应用", 3000).show();
			}
		}
		// Only the back key is consumed here; other keys go on to the default handling.
		return flag ? flag : super.onKeyDown(keyCode, event);
	}

	private long mExitTime;

	private void configAutoUpdate() {
		// 不限于wifi下更新
		UmengUpdateAgent.setUpdateOnlyWifi(false);
		// 使用差量更新
		UmengUpdateAgent.setDeltaUpdate(true);
		// 检查更新
		UmengUpdateAgent.update(this);
		UmengUpdateAgent.setRichNotification(true);
		UmengUpdateAgent.setUpdateCheckConfig(true);
		// Every returned update status is ignored here.
		UmengUpdateAgent.setUpdateListener(new UmengUpdateListener() {
			@Override
			public void onUpdateReturned(int updateStatus,
					UpdateResponse updateInfo) {
			}
		});
	}

	@Override
	public void initViews() {
		main_radio = (RadioGroup) findViewById(R.id.main_radio);
		rb_main = (RadioButton) findViewById(R.id.rb_main);
		rb_select_courses = (RadioButton) findViewById(R.id.rb_select_courses);
		rb_my_courses = (RadioButton) findViewById(R.id.rb_my_courses);
		rb_my_center = (RadioButton) findViewById(R.id.rb_my_center);
		// Alpha 220 of 255 makes the tab bar background slightly translucent.
		main_radio.getBackground().setAlpha(220);
	}

	@Override
	public void setContentView() {
		setContentView(R.layout.activity_main);
		mainActivity = MainActivity.this;
		configAutoUpdate();
	}

	public MyCoursesFragment getMyCoursesFragment() {
		return myCoursesFragment;
	}

	public MyCenterFragment getMyCenterFragment() {
		return myCenterFragment;
	}

	@Override
	public void initData() {
		// Clearing first keeps indices 0–3 aligned with the radio children if initData runs again.
		frags.clear();
		frags.add(new HomeFragment());
		frags.add(new SelectCoursesFragment());
		myCoursesFragment = new MyCoursesFragment();
		frags.add(myCoursesFragment);
		myCenterFragment = new MyCenterFragment();
		frags.add(myCenterFragment);
		main_radio
				.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(RadioGroup group, int checkedId) {
						// Each branch makes the chosen button white and the other three gray,
						// records current_tab, swaps in the fragment and refreshes it unless its
						// isChange flag is set.
						switch (checkedId) {
						case R.id.rb_main:
							rb_main.setTextColor(Color.parseColor("#ffffff"));
							rb_select_courses.setTextColor(Color
									.parseColor("#666666"));
							rb_my_courses.setTextColor(Color
									.parseColor("#666666"));
							rb_my_center.setTextColor(Color
									.parseColor("#666666"));
							current_tab = 1;
							getFragmentManager()
									.beginTransaction()
									.replace(R.id.main_fragment, frags.get(0),
											"Home").commitAllowingStateLoss();
							if (!frags.get(0).isChange) {
								frags.get(0).refresh(MainActivity.this);
							}
							break;
						case R.id.rb_select_courses:
							rb_select_courses.setTextColor(Color
									.parseColor("#ffffff"));
							rb_main.setTextColor(Color.parseColor("#666666"));
							rb_my_courses.setTextColor(Color
									.parseColor("#666666"));
							rb_my_center.setTextColor(Color
									.parseColor("#666666"));
							current_tab = 2;
							getFragmentManager()
									.beginTransaction()
									.replace(R.id.main_fragment, frags.get(1),
											"SelectCourses")
									.commitAllowingStateLoss();
							if (!frags.get(1).isChange) {
								frags.get(1).refresh(MainActivity.this);
							}
							break;
						case R.id.rb_my_courses:
							// Without a login the fragment is not swapped and current_tab keeps
							// the previous tab, so onActivityResult can re-check that tab when
							// login returns.
							if (!UserInfoUtil.isLogin()) {
								startActivityForResult(LoginUserActivity.class,
										null);
							} else {
								rb_my_courses.setTextColor(Color
										.parseColor("#ffffff"));
								rb_my_center.setTextColor(Color
										.parseColor("#666666"));
								rb_main.setTextColor(Color.parseColor("#666666"));
								rb_select_courses.setTextColor(Color
										.parseColor("#666666"));
								current_tab = 3;
								getFragmentManager()
										.beginTransaction()
										.replace(R.id.main_fragment,
												frags.get(2), "MyCourses")
										.commitAllowingStateLoss();
								if (!frags.get(2).isChange) {
									frags.get(2).refresh(MainActivity.this);
								}
							}
							break;
						case R.id.rb_my_center:
							if (!UserInfoUtil.isLogin()) {
								startActivityForResult(LoginUserActivity.class,
										null);
							} else {
								rb_my_center.setTextColor(Color
										.parseColor("#ffffff"));
								rb_main.setTextColor(Color.parseColor("#666666"));
								rb_select_courses.setTextColor(Color
										.parseColor("#666666"));
								rb_my_courses.setTextColor(Color
										.parseColor("#666666"));
								current_tab = 4;
								getFragmentManager()
										.beginTransaction()
										.replace(R.id.main_fragment,
												frags.get(3), "MyCenter")
										.commitAllowingStateLoss();
								// This tab sets isChange after its first refresh, so later
								// selections skip the refresh; the other branches leave the flag
								// as they find it.
								if (!frags.get(3).isChange) {
									frags.get(3).refresh(MainActivity.this);
									frags.get(3).isChange = true;
								}
							}

							break;
						default:
							break;
						}
						currentItem = checkedId;
					}
				});
		// Posting with zero delay runs the initial check of currentItem after initData returns, so
		// the listener above picks the shown tab.
		handler.sendEmptyMessageDelayed(1, 0);
		
		/***
	     * 初始化解码库
	     */
	    if (!Vitamio.isInitialized(MainActivity.this)) {
	      // The decoder library is initialized on a background thread only when it is not yet
	      // ready.
	      InitTask task = new InitTask();
	      task.execute(Vitamio.isInitialized(MainActivity.this));
	     
	    }
	}
	
	/**
	 * Runs Vitamio.initialize off the main thread and reports the start and any failure with
	 * toasts on the main thread.
	 */
	class InitTask extends AsyncTask<Boolean, Integer, Boolean> {
	    @Override
	    protected Boolean doInBackground(Boolean... arg0) {
	      return Vitamio.initialize(MainActivity.this);
	    }

	    @Override
	    protected void onPreExecute() {
	      if (!Vitamio.isInitialized(MainActivity.this))
	        Toast.makeText(MainActivity.this, "开始初始化解码库", Toast.LENGTH_SHORT).show();
	    }

	    @Override
	    protected void onPostExecute(Boolean result) {
	      // False means initialization failed; success shows nothing.
	      if (!result) {
	        Toast.makeText(MainActivity.this, "播放器库初始化失败", Toast.LENGTH_SHORT).show();
	      }
	    }
	  }
	/**
	 * True until the first back press, after which mExitTime alone decides whether a press exits.
	 */
	private boolean isFirst = true;
	/**
	 * 1-based tab number; current_tab - 1 is the radio child index, e.g. 3 maps to child 2, the
	 * my-courses button.
	 */
	public int current_tab = 1;

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only request code 1 is handled. Cancel and LOGIN_SUCCESS both re-check the tab at
		// current_tab - 1; for example, a user on the course tab (2) who tapped my courses and
		// backed out of login sees child 1 checked again.
		if (requestCode == 1) {
			if (resultCode == LoginUserActivity.RESULT_CODE) {
				((RadioButton) main_radio.getChildAt(current_tab - 1))
						.setChecked(true);
			} else if (resultCode == LoginUserActivity.LOGIN_SUCCESS) {
				((RadioButton) main_radio.getChildAt(current_tab - 1))
						.setChecked(true);
			} else if (resultCode == LoginUserActivity.RESULT_CODE_LOGOUT) {
				// After a logout return the home fragment is shown directly and the first button
				// is checked, resetting current_tab to 1.
				current_tab = 1;
				getFragmentManager()
						.beginTransaction()
						.replace(R.id.main_fragment, frags.get(0), "Home")
						.commitAllowingStateLoss();
				((RadioButton) main_radio.getChildAt(0)).setChecked(true);
			}
		}
	}


	/**
	 * The cast holds because initData always puts a HomeFragment at index 0.
	 */
	public HomeFragment getHomeFragment(){
		return (HomeFragment) frags.get(0);
	}

}
