/*
 * Robolectric tests that drive VideoPlayActivity, and the screens it opens, against a course
 * server reached over HTTP, checking what the user sees and, through server(), what the server
 * kept. setUp runs before each test and installs a media info provider that appends every
 * DataSource the player opens to played, so a test can clear the list, tap a lesson and compare
 * the last entry. course builds the launch Intent and build sets the activity up and waits until
 * the lesson list is filled. shows, toast, dialog and downloaded poll with Jobs.settle for up to
 * 40 rounds and leave the final assertion to the caller. Several tests call Jobs.login and then
 * open the screen again, so the new screen's loads run as that user.
 */
package com.bradador;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.hardware.SensorManager;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Environment;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.SeekBar;
import android.widget.TextView;
import com.bradador.bean.CourseInfoBean;
import com.bradador.bean.CourseListBean;
import com.bradador.bean.DbVideo;
import com.bradador.bean.UserBean;
import com.bradador.dialog.BuyDialog;
import com.bradador.dialog.DayiDialog;
import com.bradador.dialog.LoadingErrorDialog;
import com.bradador.manager.DialogManager;
import com.bradador.utils.CommonUtil;
import com.bradador.utils.FileUtils;
import com.bradador.video.download.TableDownload;
import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.http.HttpHandler;
import java.io.File;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSensorManager;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

/** The video course screen and buying a course, against the course server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class VideoJobsTest {
	/**
	 * Base of every media URL the tests compare against, for example MEDIA + "lesson_1011.wav" for
	 * lesson 1011; equality with the entries in played holds only if this matches the URLs the
	 * server hands out exactly.
	 */
	private static final String MEDIA = "http://media.courses.example/files/";

	/** What the media player was given to play, in order. */
	private final List<DataSource> played = new ArrayList<DataSource>();

	@Before
	public void setUp() {
		Jobs.start();
		DialogManager.dismiss();
		// Each source the player prepares is recorded, and each one reports a 60000 ms length,
		// which is why text_total reads "01:00" in these tests.
		ShadowMediaPlayer.setMediaInfoProvider(new ShadowMediaPlayer.MediaInfoProvider() {
			public ShadowMediaPlayer.MediaInfo get(DataSource source) {
				played.add(source);
				// Arguments are the duration in ms and the preparation delay, so every source is
				// 60 s long and ready at once.
				return new ShadowMediaPlayer.MediaInfo(60000, 0);
			}
		});
	}

	/** The extras TuijianPage.jumpTo and the offline list pass; ListVideoActivity adds the item as "video_item". */
	private static Intent course(int kcId, boolean withItem) {
		Intent i = new Intent(RuntimeEnvironment.getApplication(), VideoPlayActivity.class);
		i.putExtra("type", 0);
		// kc_id goes in as a String ("101"), the same form similarCourseOpensInItsPlace reads back
		// with getStringExtra.
		i.putExtra("kc_id", kcId + "");
		i.putExtra("image", MEDIA + "cover_" + kcId + ".png");
		i.putExtra("title", "课程" + kcId);
		// Without the item only the plain extras are sent, as noteOpensLessonAtItsSecond does with
		// its own Intent.
		if (withItem) {
			Bundle b = new Bundle();
			b.putSerializable("video_item", new CourseListBean.CourseItem(kcId, "课程" + kcId, MEDIA + "cover_" + kcId
					+ ".png", "简介", "100"));
			i.putExtras(b);
		}
		return i;
	}

	/** The screen, once GetCourseInfo has filled the lesson list. */
	private static ActivityController<VideoPlayActivity> build(Intent i) {
		// setup() takes the activity through create, start, resume and visible before anything
		// waits on it.
		ActivityController<VideoPlayActivity> c = Robolectric.buildActivity(VideoPlayActivity.class, i).setup();
		// shows does not assert, so if "共3节" never appears build still returns after 40 rounds and
		// the caller's own assertions fail instead.
		shows(c.get().getWindow().getDecorView(), "共3节");
		return c;
	}

	// Jobs.settle() returns after a quiet while; on a busy machine an answer can come later, so these settle until
	// what they wait for is there (at most ~40 rounds), then the test asserts.

	/** Settles until the texts under root include s; returns them. */
	private static List<String> shows(View root, String s) {
		// Texts are gathered again on every round, because the views are filled in asynchronously.
		for (int n = 0; n < 40 && !Jobs.texts(root).contains(s); n++)
			Jobs.settle();
		return Jobs.texts(root);
	}

	private static void toast(String s) {
		// Only the latest toast is compared, so an earlier toast with the same text already
		// satisfies the loop.
		for (int n = 0; n < 40 && !s.equals(ShadowToast.getTextOfLatestToast()); n++)
			Jobs.settle();
		assertEquals(s, ShadowToast.getTextOfLatestToast());
	}

	/** Settles until a dialog of this type shows s; returns its texts. */
	private static List<String> dialog(Class<?> type, String s) {
		// The latest dialog is fetched again on each round, because the one wanted may be created
		// only after a later settle.
		Dialog d = ShadowDialog.getLatestDialog();
		for (int n = 0; n < 40 && !(type.isInstance(d) && d.isShowing() && Jobs.texts(d.getWindow().getDecorView()).contains(s)); n++) {
			Jobs.settle();
			d = ShadowDialog.getLatestDialog();
		}
		// The message names the dialog found, which may be of another type or already dismissed.
		assertTrue("dialog " + d, type.isInstance(d) && d.isShowing());
		// This settles once more on the dialog's own window and returns its texts, so callers can
		// read a value next to its label.
		return shows(d.getWindow().getDecorView(), s);
	}

	/** The table_download row of this file, once its download has ended. */
	private static TableDownload downloaded(String url) throws Exception {
		TableDownload row = null;
		// The loop stops once the row's status is at least FAILURE, relying on FAILURE being the
		// lowest of the end states in HttpHandler.State, so a failed, cancelled or finished
		// download all end the wait; the result is null if no row ever appears.
		for (int n = 0; n < 40 && (row == null || row.getStatus() < HttpHandler.State.FAILURE.value()); n++) {
			Jobs.settle();
			// table_download rows are found by the hash of the file URL, and a fresh DbUtils read
			// on each round picks up status changes made by the download.
			row = DbUtils.create(RuntimeEnvironment.getApplication()).findById(TableDownload.class, url.hashCode());
		}
		return row;
	}

	private static VideoPlayActivity open(int kcId) {
		return build(course(kcId, false)).get();
	}

	/** A tap on lesson row pos of the 目录 tab. */
	private static void row(VideoPlayActivity a, int pos) {
		ListView l = (ListView) a.findViewById(R.id.lv_course_detail);
		// A fresh view for the row is built from the adapter, and pos also serves as the item id.
		l.performItemClick(l.getAdapter().getView(pos, null, l), pos, pos);
		Jobs.settle();
	}

	private static View popup() {
		// This is the last PopupWindow shown anywhere in the app, so it is stale if the action
		// under test opened none.
		return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
	}

	private static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	/** The class of the activity a started last, or null. */
	private static String next(android.app.Activity a) {
		// getNextStartedActivity removes the Intent from the shadow's queue, so a second call
		// returns the following start or null.
		Intent i = shadowOf(a).getNextStartedActivity();
		return i == null ? null : i.getComponent().getClassName();
	}

	/** Taps a row of the full-screen lesson list (VideoListAdapter) as its item view does. */
	private static void listRow(int pos) {
		RecyclerView rv = (RecyclerView) popup().findViewById(R.id.videolist);
		// A holder is created and bound directly, so the click runs the listener bound for that
		// position without relying on the popup's RecyclerView having laid out its children.
		RecyclerView.ViewHolder h = rv.getAdapter().createViewHolder(rv, 0);
		rv.getAdapter().bindViewHolder(h, pos);
		h.itemView.performClick();
		Jobs.settle();
	}

	/** The player goes full screen: the 全屏 button, then the rotation the system delivers. */
	private static void fullScreen(ActivityController<VideoPlayActivity> c) {
		c.get().findViewById(R.id.image_resize).performClick();
		// The button only requests landscape; Robolectric does not rotate by itself.
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, c.get().getRequestedOrientation());
		// The qualifiers and configurationChange stand in for the rotation the system would
		// deliver, so the screen takes its full-screen layout.
		RuntimeEnvironment.setQualifiers("+land");
		c.configurationChange();
		Jobs.settle();
	}

	@Test
	public void opensCourseAndPlaysTrialLesson() throws Exception {
		VideoPlayActivity a = build(course(101, true)).get();
		// The root view holds the header texts of the lesson tab.
		View mulu = a.findViewById(R.id.lv_course_detail).getRootView();
		assertEquals("会计基础精讲", text(mulu, R.id.mulu_title));
		assertEquals("共3节", text(mulu, R.id.mulu_total_jieshu));
		// "01:00" comes from the 60000 ms every source reports in setUp.
		assertEquals("01:00", text(a.findViewById(R.id.player_layout), R.id.text_total));
		ListView l = (ListView) a.findViewById(R.id.lv_course_detail);
		// Only the first row shows the shitin_back_ll control.
		assertEquals(View.VISIBLE, l.getChildAt(0).findViewById(R.id.shitin_back_ll).getVisibility());
		assertEquals(View.GONE, l.getChildAt(1).findViewById(R.id.shitin_back_ll).getVisibility());
		// a guest who has not bought: the trial lesson (shiting=1) plays
		played.clear();
		l.getChildAt(0).findViewById(R.id.shitin_back_ll).performClick();
		Jobs.settle();
		// Three seconds of main-looper time let the player's progress updates run.
		ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
		// A guest gets the first lesson's network URL.
		assertEquals(DataSource.toDataSource(MEDIA + "lesson_1011.wav"), played.get(0));
		assertFalse("00:00".equals(text(a.findViewById(R.id.player_layout), R.id.text_past)));
		// the recent-history row
		DbVideo recent = null;
		// The history row is written asynchronously, so the test polls the database by kc_id "101"
		// until it exists.
		for (int n = 0; n < 40 && recent == null; n++) {
			Jobs.settle();
			recent = DbUtils.create(a).findById(DbVideo.class, "101");
		}
		// The stored title is the Intent's "title" extra, not the course name "会计基础精讲" shown on
		// the lesson tab.
		assertEquals("课程101", recent.title);
	}

	@Test
	public void noteOpensLessonAtItsSecond() {
		// MyNotesActivity.loadVideo: kc_id, file_id, time (the note's second)
		Intent i = new Intent(RuntimeEnvironment.getApplication(), VideoPlayActivity.class);
		// A note passes kc_id, file_id and the note's second as String extras only, with no type,
		// image or title.
		i.putExtra("kc_id", "101");
		i.putExtra("file_id", "1011");
		i.putExtra("time", "30");
		VideoPlayActivity a = build(i).get();
		a.findViewById(R.id.play_switcher).performClick();
		// 600 ms is short enough that the shown position is still the starting second.
		ShadowLooper.idleMainLooper(600, TimeUnit.MILLISECONDS);
		// Playback began at the note's second 30, not at zero.
		assertEquals("00:30", text(a.findViewById(R.id.player_layout), R.id.text_past));
	}

	@Test
	public void fullScreenGestureSeeksAndLessonListNeedsLogin() {
		ActivityController<VideoPlayActivity> c = build(course(101, false));
		VideoPlayActivity a = c.get();
		fullScreen(c);
		View player = a.findViewById(R.id.player_layout);
		// In full screen the action bar is hidden.
		assertEquals(View.GONE, a.findViewById(R.id.actionbar).getVisibility());
		assertEquals("第1讲 会计要素", text(player, R.id.text_title));
		// a slow brightness drag down the left edge (no fling), then a swipe to the right seeks forward
		long t = SystemClock.uptimeMillis();
		// The finger goes down near the left edge (x 20) and moves 100 px down within 50 ms.
		player.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 20, 50, 0));
		player.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 20, 150, 0));
		// It then rests at the same point until 900 ms, so the speed at release is low and no
		// fling is recognised.
		player.dispatchTouchEvent(MotionEvent.obtain(t, t + 900, MotionEvent.ACTION_MOVE, 20, 150, 0));
		player.dispatchTouchEvent(MotionEvent.obtain(t, t + 1000, MotionEvent.ACTION_UP, 20, 150, 0));
		// screenBrightness is -1 when the window does not override brightness, so any value of at
		// least 0 shows the drag set it.
		assertTrue(a.getWindow().getAttributes().screenBrightness >= 0);
		// Two seconds apart, so the next touch starts a fresh gesture.
		t += 2000;
		player.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 100, 0));
		// The finger moves 200 px right while y changes by only 2, so the move reads as
		// horizontal; no ACTION_UP follows, and the centre text is read while the gesture is still
		// in progress.
		player.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 200, 101, 0));
		player.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_MOVE, 300, 102, 0));
		String seek = text(player, R.id.layout_videoplayer_centertv);
		// The centre text has the form position/total; with the 60 s length it ends in "/01:00",
		// and the position is past 00:00.
		assertTrue(seek, seek.endsWith("/01:00") && !seek.startsWith("00:00"));
		assertTrue(((SeekBar) player.findViewById(R.id.seekbar)).getProgress() > 0);
		// the lesson list: a lesson without files_url sends a guest to login
		player.findViewById(R.id.text_list).performClick();
		assertEquals("共3集", text(popup(), R.id.videonum));
		// Row 1 is the second lesson, which has no file for this user.
		listRow(1);
		assertEquals(LoginUserActivity.class.getName(), next(a));
	}

	@Test
	public void nextLessonShowsItsOwnLength() throws Exception {
		// The course is bought on the server before the screen opens, so every lesson has a URL
		// and image_next can play lesson 2.
		server(Jobs.login(), "BuyCourse&cid=101&buy=yes");
		// This provider replaces the one from setUp and does not record into played; only lesson
		// 1012 reports 120000 ms.
		ShadowMediaPlayer.setMediaInfoProvider(new ShadowMediaPlayer.MediaInfoProvider() {
			public ShadowMediaPlayer.MediaInfo get(DataSource source) {
				boolean second = source.equals(DataSource.toDataSource(MEDIA + "lesson_1012.wav"));
				return new ShadowMediaPlayer.MediaInfo(second ? 120000 : 60000, 0);
			}
		});
		ActivityController<VideoPlayActivity> c = build(course(101, false));
		fullScreen(c);
		View player = c.get().findViewById(R.id.player_layout);
		assertEquals("01:00", text(player, R.id.text_total));
		player.findViewById(R.id.image_next).performClick();
		Jobs.settle();
		// Both the total text and the seek bar's maximum follow the new lesson's 120000 ms rather
		// than keeping the first lesson's 60000.
		assertEquals("02:00", text(player, R.id.text_total));
		assertEquals(120000, ((SeekBar) player.findViewById(R.id.seekbar)).getMax());
	}

	@Test
	public void sensorOnlyWhileScreenIsInFront() {
		ActivityController<VideoPlayActivity> c = build(course(101, false));
		ShadowSensorManager sm = shadowOf((SensorManager) c.get().getSystemService(Context.SENSOR_SERVICE));
		// The activity is registered as a sensor listener only from resume to pause, and it is
		// still not registered after stop and destroy.
		assertTrue(sm.hasListener(c.get()));
		c.pause();
		assertFalse(sm.hasListener(c.get()));
		c.resume();
		assertTrue(sm.hasListener(c.get()));
		c.pause().stop().destroy();
		assertFalse(sm.hasListener(c.get()));
	}

	@Test
	public void detailsRatingAndHandouts() throws Exception {
		Jobs.login();
		VideoPlayActivity a = open(101);
		a.findViewById(R.id.xiangqing_tab_ll).performClick();
		View page = a.findViewById(R.id.fujian_ll).getRootView();
		// The test waits for the third handout title, so all handout rows are present before it
		// counts them.
		shows(page, "第3讲讲义");
		// Ratings are shown with one decimal place.
		assertEquals("4.8", text(page, R.id.fenzhi));
		assertEquals("4.6", text(page, R.id.hauzhi_fen));
		assertEquals("4.9", text(page, R.id.neirongjiangjie_fen));
		LinearLayout handouts = (LinearLayout) a.findViewById(R.id.fujian_ll);
		// One child view per handout, three for course 101.
		assertEquals(3, handouts.getChildCount());
		assertEquals("第1讲讲义", text(handouts.getChildAt(0), R.id.kejian_title));
		// not bought: the handout has no URL and its button offers the purchase
		handouts.getChildAt(0).findViewById(R.id.kejian_down).performClick();
		dialog(BuyDialog.class, "100");
	}

	@Test
	public void boughtHandoutDownloadsToAppFolder() throws Exception {
		Jobs.login();
		VideoPlayActivity a = open(101);
		a.findViewById(R.id.xiangqing_tab_ll).performClick();
		LinearLayout handouts = (LinearLayout) a.findViewById(R.id.fujian_ll);
		shows(handouts, "第1讲讲义");
		handouts.getChildAt(0).findViewById(R.id.kejian_down).performClick();
		dialog(BuyDialog.class, "100");
		// Submitting the BuyDialog spends the points on the server.
		ShadowDialog.getLatestDialog().findViewById(R.id.submit_buy).performClick();
		toast("购买成功");
		// One more settle lets the screen reload the handouts, which now come with URLs.
		Jobs.settle();
		// the handouts are reloaded with their URLs: the tap downloads through FileDownLoadManager.downing
		handouts.getChildAt(0).findViewById(R.id.kejian_down).performClick();
		// A finished download changes the row's title to end in "（已下载）".
		assertTrue(shows(handouts, "第1讲讲义（已下载）").contains("第1讲讲义（已下载）"));
		// The file is saved under FileUtils.getRootpath() with the last segment of its URL as its
		// name.
		File f = new File(FileUtils.getRootpath(), "handout_101_1.txt");
		// The content is the text the server returns for a .txt path: a fixed prefix, the file
		// name and a newline, in UTF-8.
		assertEquals("课程讲义（示例）handout_101_1.txt\n", new String(Files.readAllBytes(f.toPath()), "UTF-8"));
	}

	@Test
	public void similarCourseOpensInItsPlace() {
		VideoPlayActivity a = open(101);
		a.findViewById(R.id.tuijian_tab_ll).performClick();
		ListView l = (ListView) a.findViewById(R.id.lv_tuijian);
		shows(l, "Excel 函数实战");
		// Two similar courses are listed for course 101.
		assertEquals(2, l.getAdapter().getCount());
		List<String> first = Jobs.texts(l.getAdapter().getView(0, null, l));
		// The row shows the price followed by "积分".
		assertTrue(first.toString(), first.contains("Excel 函数实战") && first.contains("200积分"));
		l.performItemClick(l.getAdapter().getView(0, null, l), 0, 0);
		Intent i = shadowOf(a).getNextStartedActivity();
		assertEquals(VideoPlayActivity.class.getName(), i.getComponent().getClassName());
		assertEquals("102", i.getStringExtra("kc_id"));
		// The screen finishes itself, so the new course screen replaces it rather than stacking on
		// top.
		assertTrue(a.isFinishing());
	}

	@Test
	public void postsCommentAndListShowsIt() throws Exception {
		Jobs.login();
		VideoPlayActivity a = open(101);
		a.findViewById(R.id.pinglun_tab_ll).performClick();
		// The test waits for an existing comment before posting, so the list has loaded once.
		shows(a.findViewById(R.id.lv_pinglun), "讲得很清楚");
		((EditText) a.findViewById(R.id.pinglun_et)).setText("例题很实用");
		a.findViewById(R.id.pinglun_btn).performClick();
		toast("评论成功");
		List<String> list = shows(a.findViewById(R.id.lv_pinglun), "例题很实用");
		// The new comment sits above the older one: the reloaded list puts the newest first.
		assertTrue(list.toString(), list.indexOf("例题很实用") >= 0 && list.indexOf("例题很实用") < list.indexOf("讲得很清楚"));
		// The row shows the posting user's nickname.
		assertTrue(list.contains("学员"));
	}

	@Test
	public void commentRules() throws Exception {
		VideoPlayActivity a = open(101);
		a.findViewById(R.id.pinglun_tab_ll).performClick();
		shows(a.findViewById(R.id.lv_pinglun), "讲得很清楚");
		EditText et = (EditText) a.findViewById(R.id.pinglun_et);
		et.setText("好课");
		a.findViewById(R.id.pinglun_btn).performClick();
		// No settle is needed here: a guest's comment is refused on the spot.
		assertEquals("请先登录", ShadowToast.getTextOfLatestToast());
		UserBean u = Jobs.login();
		et.setText("");
		a.findViewById(R.id.pinglun_btn).performClick();
		// An empty comment is refused on the spot with its own message.
		assertEquals("请输入评论内容", ShadowToast.getTextOfLatestToast());
		et.setText("很 好");
		a.findViewById(R.id.pinglun_btn).performClick();
		// Text containing a space is refused on the spot as well.
		assertEquals("输入内容不能有空格", ShadowToast.getTextOfLatestToast());
		Jobs.settle();
		// None of the three refused texts reached the server.
		String comments = server(u, "GetCoursePL&cid=101&page=1");
		assertFalse(comments, comments.contains("好课") || comments.contains("很 好"));
		// an empty answer to a refresh fails and keeps the list; the next page still comes
		for (int i = 0; i < 10; i++)
			server(u, "SaveCoursePL&cid=101&plcontent=c" + i);
		// The screen is opened anew so that its first load includes the ten new comments.
		a = open(101);
		a.findViewById(R.id.pinglun_tab_ll).performClick();
		ListView lv = (ListView) a.findViewById(R.id.lv_pinglun);
		// c9 was saved last, so it is the newest and shows on the first page.
		shows(lv, "c9");
		// rows includes the 查看更多 row at the end.
		int rows = lv.getAdapter().getCount();
		Jobs.answer("", 0);
		Jobs.drag(lv, 10, 150, 300, 450);
		assertEquals("刷新失败", ShadowToast.getTextOfLatestToast());
		Jobs.back();
		lv.getAdapter().getView(rows - 1, null, lv).performClick(); // 查看更多
		Jobs.settle();
		// The count grows by exactly one row: the refresh failure kept the old rows, and the next
		// page appended to them.
		assertEquals(rows + 1, lv.getAdapter().getCount());
	}

	@Test
	public void favouritesAddRemoveAndNeedLogin() throws Exception {
		VideoPlayActivity a = open(101);
		a.findViewById(R.id.actionbar_collect).performClick();
		// A guest's tap goes to login instead.
		assertEquals(LoginUserActivity.class.getName(), next(a));
		UserBean u = Jobs.login();
		// The screen is opened again after login, so its own loads run as that user.
		a = open(101);
		a.findViewById(R.id.actionbar_collect).performClick();
		toast("收藏成功");
		// Favourites are checked on the server by type 0 and the course title.
		assertTrue(server(u, "GetFavorite&types=0&page=1").contains("会计基础精讲"));
		// A second tap on the same button removes the favourite.
		a.findViewById(R.id.actionbar_collect).performClick();
		toast("取消收藏成功");
		assertFalse(server(u, "GetFavorite&types=0&page=1").contains("会计基础精讲"));
	}

	@Test
	public void batchDownloadThenPlaysLocalFile() throws Exception {
		Jobs.login();
		VideoPlayActivity a = open(101);
		a.findViewById(R.id.pl_xiazai_ll).performClick();
		View pop = popup();
		((ListView) pop.findViewById(R.id.list)).performItemClick(null, 0, 0);
		// The button label counts the selected lessons.
		assertEquals("下载(1)", text(pop, R.id.xiazai_size_tv));
		pop.findViewById(R.id.xiazai_size_tv).performClick();
		assertEquals("正在下载..", ShadowToast.getTextOfLatestToast());
		NotificationManager nm = (NotificationManager) a.getSystemService(Context.NOTIFICATION_SERVICE);
		Notification n = shadowOf(nm).getAllNotifications().get(0);
		// The notification text counts the videos currently downloading.
		assertEquals("有1个视频正在下载", n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
		TableDownload row = downloaded(MEDIA + "lesson_1011.wav");
		// The notification is removed once the download has ended.
		assertEquals(0, shadowOf(nm).size());
		assertEquals(HttpHandler.State.SUCCESS.value(), row.getStatus());
		File f = new File(row.getPath());
		// The download is saved in the app's external files directory.
		assertEquals(a.getExternalFilesDir(null), f.getParentFile());
		// 8044 bytes is the WAV the server sends for any .wav path: a 44-byte header plus 8000
		// one-byte samples, one second at 8 kHz mono.
		assertEquals(8044, f.length());
		// marked as downloaded in the popup; the lesson now plays from the file
		((ListView) pop.findViewById(R.id.list)).performItemClick(null, 0, 0);
		// Selecting a lesson that is already downloaded only shows this toast.
		assertEquals("已在缓存下载", ShadowToast.getTextOfLatestToast());
		played.clear();
		row(a, 0);
		// The latest source the player opened is the local file's path, not the network URL.
		assertEquals(DataSource.toDataSource(f.getPath()), played.get(played.size() - 1));
	}

	@Test
	public void fullScreenDownloadList() throws Exception {
		Jobs.login();
		// Course 102, which costs 200 points and has not been bought.
		ActivityController<VideoPlayActivity> c = build(course(102, false));
		fullScreen(c);
		c.get().findViewById(R.id.image_download).performClick();
		// The full-screen download button opens a popup titled "下载".
		assertEquals("下载", text(popup(), R.id.title));
		// In this list a tap on a row starts that lesson's download at once, with no separate
		// download button.
		listRow(0);
		TableDownload row = downloaded(MEDIA + "lesson_1021.wav");
		assertEquals(HttpHandler.State.SUCCESS.value(), row.getStatus());
		assertTrue(new File(row.getPath()).length() > 0);
		// a lesson not bought offers the purchase instead
		listRow(1);
		// Row 1 has no file for this user, so the tap shows the 200-point purchase instead.
		dialog(BuyDialog.class, "200");
	}

	@Test
	public void selectAllTakesLessonsWithFilesAndDeselectAllNone() throws Exception {
		Jobs.login();
		VideoPlayActivity a = open(101);
		a.findViewById(R.id.pl_xiazai_ll).performClick();
		View pop = popup();
		// not bought: only the trial lesson has a file
		pop.findViewById(R.id.xiazai_quan_xuan).performClick();
		assertEquals("下载(1)", text(pop, R.id.xiazai_size_tv));
		// A second tap deselects every lesson.
		pop.findViewById(R.id.xiazai_quan_xuan).performClick();
		pop.findViewById(R.id.xiazai_size_tv).performClick();
		Jobs.settle();
		// With nothing selected the button shows no toast and adds no table_download row.
		assertNull(ShadowToast.getTextOfLatestToast());
		assertNull(DbUtils.create(a).findById(TableDownload.class, (MEDIA + "lesson_1011.wav").hashCode()));
	}

	@Test
	public void cacheTabAndCourseItemsWithoutExternalStorage() throws Exception {
		Jobs.login();
		VideoPlayActivity a = open(101);
		a.findViewById(R.id.pl_xiazai_ll).performClick();
		((ListView) popup().findViewById(R.id.list)).performItemClick(null, 0, 0);
		popup().findViewById(R.id.xiazai_size_tv).performClick();
		assertEquals(HttpHandler.State.SUCCESS.value(), downloaded(MEDIA + "lesson_1011.wav").getStatus());
		// From here external storage is no longer reported as mounted, yet the cached course and
		// its items must still be listed.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNKNOWN);
		// 我的课程 → 离线缓存, then the cached course's items
		MainActivity main = Jobs.open(MainActivity.class, null);
		((RadioGroup) main.findViewById(R.id.main_radio)).check(R.id.rb_my_courses);
		Jobs.settle();
		((RadioGroup) main.findViewById(R.id.my_course_radio)).check(R.id.rb_Offline_caching);
		Jobs.settle();
		// The offline list is found on the pager's first page; see firstPage.
		ListView cached = (ListView) firstPage(main.findViewById(R.id.list_down)).findViewById(R.id.list_down);
		shows(cached, "课程101");
		cached.performItemClick(cached.getChildAt(0), 0, 0);
		// Tapping the cached course opens a popup titled with its name.
		assertEquals("课程101", text(popup(), R.id.tv_title));
	}

	@Test
	public void noteAtCurrentSecond() throws Exception {
		Jobs.login();
		VideoPlayActivity a = open(101);
		a.findViewById(R.id.play_switcher).performClick();
		// Five seconds of playback before the note is taken.
		ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS);
		a.findViewById(R.id.actionbar_more).performClick();
		popup().findViewById(R.id.biji_ll).performClick();
		Intent notes = shadowOf(a).getNextStartedActivity();
		// The notes screen gets the current lesson's id as aid and the position in seconds as
		// time; the check allows a second for playback start-up.
		assertEquals("1011", notes.getStringExtra("aid"));
		assertTrue(Integer.parseInt(notes.getStringExtra("time")) >= 4);
		// MyNotesActivity is built from the very Intent the player sent.
		MyNotesActivity m = Robolectric.buildActivity(MyNotesActivity.class, notes).setup().get();
		m.findViewById(R.id.add_biji_iv).performClick();
		// The add screen is built from the Intent MyNotesActivity started.
		AddNotesActivity add = Robolectric.buildActivity(AddNotesActivity.class, shadowOf(m).getNextStartedActivity())
				.setup().get();
		((EditText) add.findViewById(R.id.content_ed)).setText("资产=负债+所有者权益");
		add.findViewById(R.id.sub_tv).performClick();
		toast("添加成功");
		// A new MyNotesActivity is built from the same Intent, so the list is loaded again and
		// must contain the new note.
		m = Robolectric.buildActivity(MyNotesActivity.class, notes).setup().get();
		assertTrue(shows(m.getWindow().getDecorView(), "资产=负债+所有者权益").contains("资产=负债+所有者权益"));
	}

	@Test
	public void questionFromPlayer() throws Exception {
		UserBean u = Jobs.login();
		VideoPlayActivity a = open(101);
		a.findViewById(R.id.actionbar_more).performClick();
		popup().findViewById(R.id.dayi_ll).performClick();
		Intent ask = shadowOf(a).getNextStartedActivity();
		AddDYActivity q = Robolectric.buildActivity(AddDYActivity.class, ask).setup().get();
		((EditText) q.findViewById(R.id.content_ed)).setText("借方和贷方怎么区分");
		q.findViewById(R.id.sub_tv).performClick();
		toast("添加成功");
		// The question screen finishes with RESULT_CODE.
		assertEquals(AddDYActivity.RESULT_CODE, shadowOf(q).getResultCode());
		// Robolectric does not return the result to the player by itself, so the test hands it
		// over as the system would.
		shadowOf(a).receiveResult(ask, shadowOf(q).getResultCode(), null);
		dialog(DayiDialog.class, "提问成功，老师会尽快为您解答");
		// The question is stored on the server under the course's type 0.
		assertTrue(server(u, "GetMyQuestion&kc_types=0").contains("借方和贷方怎么区分"));
	}

	// ---- buying a course and the purchase check ----

	@Test
	public void buysCourseAndLessonsPlay() throws Exception {
		UserBean u = Jobs.login();
		VideoPlayActivity a = open(101);
		row(a, 1);
		List<String> quote = dialog(BuyDialog.class, "100");
		// Each value is the text right after its label in the dialog: price 100, user's points
		// 300.
		assertEquals("100", quote.get(quote.indexOf("课程价格：") + 1));
		assertEquals("300", quote.get(quote.indexOf("我的积分：") + 1));
		ShadowDialog.getLatestDialog().findViewById(R.id.submit_buy).performClick();
		toast("购买成功");
		// the list is reloaded: lesson 2 now has its file and plays
		ListView l = (ListView) a.findViewById(R.id.lv_course_detail);
		// The test polls until the reloaded adapter gives lesson 2 a files_url, which happens only
		// after the purchase.
		for (int n = 0; n < 40 && ((CourseInfoBean.CourseFile) l.getAdapter().getItem(1)).files_url.isEmpty(); n++)
			Jobs.settle();
		played.clear();
		row(a, 1);
		assertEquals(DataSource.toDataSource(MEDIA + "lesson_1012.wav"), played.get(played.size() - 1));
		// A BuyCourse query without buy=yes only reports the balances, and after spending 100 of
		// 300 points it reports 200.
		assertTrue(server(u, "BuyCourse&cid=102&buy=").contains("\"jifen\":\"200\""));
	}

	@Test
	public void refusedForLackOfPointsBuysNothing() throws Exception {
		Jobs.login();
		// Course 103 costs 500 points, more than the user's 300.
		VideoPlayActivity a = open(103);
		row(a, 1);
		dialog(BuyDialog.class, "500");
		ShadowDialog.getLatestDialog().findViewById(R.id.submit_buy).performClick();
		dialog(LoadingErrorDialog.class, "积分不足，请充值或推荐好友获取积分");
		// The error dialog is dismissed before the screen is opened again.
		DialogManager.dismiss();
		// still not bought, points unchanged
		a = open(103);
		row(a, 1);
		List<String> quote = dialog(BuyDialog.class, "500");
		// The refusal spent nothing: the points are still 300.
		assertEquals("300", quote.get(quote.indexOf("我的积分：") + 1));
	}

	@Test
	public void lessonWithoutFileOpensLoginForGuestAndBuyDialogWhenLoggedIn() throws Exception {
		VideoPlayActivity a = open(101);
		row(a, 1);
		assertEquals(LoginUserActivity.class.getName(), next(a));
		// A guest is sent to login without seeing any dialog.
		assertNull(ShadowDialog.getLatestDialog());
		Jobs.login();
		a = open(101);
		row(a, 1);
		// The same row offers the purchase once the user is logged in.
		dialog(BuyDialog.class, "100");
	}

	@Test
	public void guestHandoutAndAudioFavouriteGoToLogin() throws Exception {
		VideoPlayActivity a = open(101);
		a.findViewById(R.id.xiangqing_tab_ll).performClick();
		LinearLayout handouts = (LinearLayout) a.findViewById(R.id.fujian_ll);
		shows(handouts, "第1讲讲义");
		handouts.getChildAt(0).findViewById(R.id.kejian_down).performClick();
		assertEquals(LoginUserActivity.class.getName(), next(a));
		assertNull(ShadowDialog.getLatestDialog());
		VoiceItemActivity v = AudioJobsTest.open(201);
		v.findViewById(R.id.shoucang_ll).performClick();
		assertEquals(LoginUserActivity.class.getName(), next(v));
	}

	@Test
	public void unWifiSwitchesOnMobileNetwork() throws Exception {
		Jobs.login();
		// The network is reported as mobile data from here on.
		Jobs.network(ConnectivityManager.TYPE_MOBILE);
		// 设置: 非WiFi网络允许下载 off; 非WiFi网络播放提醒 stays on
		Jobs.open(SettingActivity.class, null).findViewById(R.id.iv_unwifidownload).performClick();
		VideoPlayActivity a = open(101);
		// Opening the screen on mobile data warns that playing online uses data.
		assertEquals("当前为非WiFi网络，在线播放将消耗流量", ShadowToast.getTextOfLatestToast());
		a.findViewById(R.id.pl_xiazai_ll).performClick();
		View pop = popup();
		((ListView) pop.findViewById(R.id.list)).performItemClick(null, 0, 0);
		pop.findViewById(R.id.xiazai_size_tv).performClick();
		assertEquals("当前为非WiFi网络，设置中未允许下载", ShadowToast.getTextOfLatestToast());
		// The refused download keeps the selection, so the same tap can be retried.
		assertEquals("下载(1)", text(pop, R.id.xiazai_size_tv));
		assertNull(DbUtils.create(a).findById(TableDownload.class, (MEDIA + "lesson_1011.wav").hashCode()));
		// on WiFi the same tap queues it
		Jobs.network(ConnectivityManager.TYPE_WIFI);
		// The same selection is queued once the network is WiFi.
		pop.findViewById(R.id.xiazai_size_tv).performClick();
		assertEquals("正在下载..", ShadowToast.getTextOfLatestToast());
	}

	// ---- the course list and video favourites after a failed load ----

	@Test
	public void courseListKeptWhenSortFailsAfterRefresh() {
		MainActivity main = Jobs.open(MainActivity.class, null);
		main.findViewById(R.id.rb_select_courses).performClick();
		Jobs.settle();
		AdapterView<?> grid = (AdapterView<?>) main.findViewById(R.id.gv_select_course);
		grid.performItemClick(grid.getChildAt(0), 0, 0);
		ListVideoActivity list = Jobs.open(ListVideoActivity.class, shadowOf(main).getNextStartedActivity());
		// A refresh first, so the list shows content loaded after a refresh.
		list.onRefresh();
		Jobs.settle();
		String port = System.getProperty("http.proxyPort");
		// With the proxy port set to 1, the app's requests during the sort cannot reach the
		// server.
		System.setProperty("http.proxyPort", "1");
		list.findViewById(R.id.zonghepaiming_rl).performClick();
		popup().findViewById(R.id.jiage_dijian_tv).performClick();
		Jobs.settle();
		// The proxy port is restored before the assertions, so later requests reach the server
		// again.
		System.setProperty("http.proxyPort", port);
		View lv = list.findViewById(R.id.lv_course_detail);
		// After the failed sort the list stays visible and keeps the courses from the refresh.
		assertEquals(View.VISIBLE, lv.getVisibility());
		assertTrue(Jobs.texts(lv).contains("会计基础精讲"));
	}

	@Test
	public void videoFavouritesFailedLoadThenLoadMoreAndRefresh() throws Exception {
		UserBean u = Jobs.login();
		String port = System.getProperty("http.proxyPort");
		// The proxy port is broken only while the screen opens, so its first load fails.
		System.setProperty("http.proxyPort", "1");
		MyCollectCourse m = Jobs.open(MyCollectCourse.class, new Intent());
		System.setProperty("http.proxyPort", port);
		// The favourite is added on the server only after that failed load.
		server(u, "SaveFavorite&cid=101");
		View lv = firstPage(m.findViewById(R.id.lv_pinglun)).findViewById(R.id.lv_pinglun);
		Jobs.drag(lv, 400, 300, 200, 100);
		// Loading more after the failed load reports that there is no more data.
		assertEquals("没有更多数据", ShadowToast.getTextOfLatestToast());
		Jobs.drag(lv, 10, 150, 300, 450);
		// A refresh then loads the new favourite.
		assertTrue(shows(lv, "会计基础精讲").contains("会计基础精讲"));
	}

	/** The first page of the pager that holds v: the pagers add each page at index 0, so it is the last child. */
	private static View firstPage(View v) {
		// The loop climbs until the parent is the ViewPager; it ends with an exception if v has no
		// ViewPager above it.
		while (!(v.getParent() instanceof ViewPager))
			v = (View) v.getParent();
		ViewGroup pager = (ViewGroup) v.getParent();
		return pager.getChildAt(pager.getChildCount() - 1);
	}

	/** A later server call as the seeded user. */
	private static String server(UserBean u, String query) throws Exception {
		// The user's acode and username are sent as Acode and uid, as the app's own authorised
		// calls send them.
		return Jobs.get("Action=" + query + "&Acode=" + CommonUtil.getUserAcode(u) + "&uid=" + u.username);
	}
}
