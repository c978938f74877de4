/*
 * Drives VoiceItemActivity, ListVoiceActivity, RecentPage and AddDYActivity under Robolectric,
 * then checks what each screen shows: toasts, texts, row colours, the seek bar, dialogs, popups
 * and the intents it starts. Every test opens the screen with open, which builds it from intent
 * and switches it to the lesson list. The test then acts through row, click and seek, and lets
 * pending work finish with waitPlayer or idle before it asserts. Login and server answers go
 * through Jobs. setUp makes every MediaPlayer emulate device state rules, so a player call made in
 * the wrong state shows up in the test.
 */
package com.bradador;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.SeekBar;
import android.widget.TextView;
import com.bradador.bean.CourseListBean;
import com.bradador.bean.SelectCourseType;
import com.bradador.bean.UserBean;
import com.bradador.dialog.BuyDialog;
import com.bradador.dialog.DayiDialog;
import com.bradador.manager.DialogManager;
import com.bradador.page.RecentPage;
import com.bradador.utils.CommonUtil;
import com.bradador.utils.UserInfoUtil;
import com.bradador.video.download.TableDownload;
import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.http.HttpHandler;
import java.io.File;
import java.io.IOException;
import java.time.Duration;
import java.util.Arrays;
import java.util.List;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

/** The audio course screen and its rules. */
@RunWith(RobolectricTestRunner.class)
public class AudioJobsTest {

	@Before
	public void setUp() {
		// Jobs.start runs first in every test; DialogManager.dismiss then closes any dialog it
		// still holds, so a test starts with none open.
		Jobs.start();
		DialogManager.dismiss();
		// the players keep MediaPlayer's state rules: a call in a wrong state throws or errors as on a device
		ShadowMediaPlayer.setCreateListener(new ShadowMediaPlayer.CreateListener() {
			public void onCreate(MediaPlayer player, ShadowMediaPlayer shadow) {
				shadow.setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.EMULATE);
			}
		});
	}

	/**
	 * Indexed by tid - 201, so intent accepts only tids 201 to 203; any other tid throws
	 * ArrayIndexOutOfBoundsException.
	 */
	private static final String[] TITLES = {"初级会计实务串讲", "职场沟通十讲", "四六级听力晨读"};
	/**
	 * Lesson file URLs start with this prefix; a lesson number and ".wav" are appended, as in
	 * lesson_2031.wav, to build the DataSource that ShadowMediaPlayer is told to fail or to time.
	 */
	private static final String LESSON = "http://media.courses.example/files/lesson_";

	/** VoiceItemActivity as ListVoiceActivity starts it: tid and the list's CourseItem as video_item. */
	private static Intent intent(int tid) {
		Intent i = new Intent(RuntimeEnvironment.getApplication(), VoiceItemActivity.class);
		i.putExtra("tid", tid);
		Bundle b = new Bundle();
		// For tid 202 the title is TITLES[1], 职场沟通十讲, and the cover URL ends in cover_202.png.
		b.putSerializable("video_item", new CourseListBean.CourseItem(tid, TITLES[tid - 201],
				"http://media.courses.example/files/cover_" + tid + ".png", "info", "50"));
		i.putExtras(b);
		return i;
	}

	/** The screen on its lesson list, its loads ended. */
	static VoiceItemActivity open(int tid) {
		return open(Robolectric.buildActivity(VoiceItemActivity.class, intent(tid)));
	}

	private static VoiceItemActivity open(ActivityController<VoiceItemActivity> c) {
		// setup runs create, start and resume; the first settle ends the screen's loads, the click
		// on cklb_tv switches to the lesson list, and the second settle finishes what that switch
		// posts, so the rows exist when the test reads them.
		VoiceItemActivity a = c.setup().get();
		Jobs.settle();
		a.findViewById(R.id.cklb_tv).performClick();
		Jobs.settle();
		return a;
	}

	private static View rowView(VoiceItemActivity a, int pos) {
		ListView l = (ListView) a.findViewById(R.id.voice_mulu_lv);
		// A ListView's children cover only the visible rows, so position pos is child pos minus
		// the first visible position; a row scrolled out of view gives null.
		return l.getChildAt(pos - l.getFirstVisiblePosition());
	}

	/** A tap on a lesson row; the player prepares on its own thread. */
	private static void row(VoiceItemActivity a, int pos) throws Exception {
		ListView l = (ListView) a.findViewById(R.id.voice_mulu_lv);
		// pos is passed as both position and id; waitPlayer then gives the player's own preparing
		// thread time before the main looper is drained.
		l.performItemClick(rowView(a, pos), pos, pos);
		waitPlayer();
	}

	private static void click(View root, int id) throws Exception {
		root.findViewById(id).performClick();
		waitPlayer();
	}

	private static void waitPlayer() throws Exception {
		// The sleep gives threads outside the main looper time to finish; Jobs.settle comes after
		// it so whatever they post is handled before the assertions.
		Thread.sleep(300);
		Jobs.settle();
	}

	private static String text(VoiceItemActivity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	private static int titleColor(VoiceItemActivity a, int pos) {
		return ((TextView) rowView(a, pos).findViewById(R.id.voice_title_tv)).getCurrentTextColor();
	}

	/** A finger's tap on the seek bar at this percent of its track. */
	private static void seek(VoiceItemActivity a, int percent) {
		SeekBar s = (SeekBar) a.findViewById(R.id.seekbar);
		// x lies percent of the way along the track between the paddings: with width 200 and 10 px
		// padding on each side, 50 percent gives 10 + 180 * 0.5 = 100.
		float x = s.getPaddingLeft() + (s.getWidth() - s.getPaddingLeft() - s.getPaddingRight()) * percent / 100f;
		long t = SystemClock.uptimeMillis();
		// Down and up at the same point 50 ms apart make a tap rather than a drag, so the bar
		// jumps straight to that point.
		s.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, s.getHeight() / 2f, 0));
		s.onTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, s.getHeight() / 2f, 0));
	}

	private static int bar(VoiceItemActivity a) {
		return ((SeekBar) a.findViewById(R.id.seekbar)).getProgress();
	}

	/** The play button's picture: voice_play while a lesson plays, voice_pause otherwise. */
	private static int button(VoiceItemActivity a) {
		// The drawable records the resource it was inflated from, which tells voice_play and
		// voice_pause apart without comparing pictures.
		return shadowOf(a.findViewById(R.id.voice_status_btn).getBackground()).getCreatedFromResId();
	}

	/** This many ticks of the player's one-second timer (each tick runs a few ms late). */
	private static void idle(int seconds) {
		// The extra 500 ms covers late ticks: idle(3) advances the clock 3500 ms, enough for three
		// ticks that each fire a few ms after their second.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(seconds * 1000 + 500));
	}

	@Test
	public void trialLessonPlaysWithoutLogin_seekXuanjiAndRecentRow() throws Exception {
		// No one is logged in here; row 0 carries the 试听 mark and plays anyway.
		VoiceItemActivity a = open(201);
		List<String> t = Jobs.texts(a.getWindow().getDecorView());
		assertTrue(t.toString(), t.containsAll(Arrays.asList("共3节", "资产", "试听", "负债", "所有者权益", "初级会计实务串讲", "50积分")));

		row(a, 0);
		// The colour #2E9F29 on the title marks the row that is playing.
		assertEquals("01:00", text(a, R.id.tatol_time_tv));
		assertEquals(Color.parseColor("#2E9F29"), titleColor(a, 0));
		// seek to the middle; a second later the clock shows 00:31
		seek(a, 50);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertEquals("00:31", text(a, R.id.cu_time_tv));
		// previous from the first lesson
		click(a.getWindow().getDecorView(), R.id.pre_btn);
		assertEquals("当前是第一个音频", ShadowToast.getTextOfLatestToast());

		// 选集: the grid of ranges
		click(a.getWindow().getDecorView(), R.id.xuanji_ll);
		PopupWindow pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertTrue(pop.isShowing());
		assertEquals("[1-3]", Jobs.texts(pop.getContentView()).toString());
		GridView g = (GridView) pop.getContentView().findViewById(R.id.grid_view_xianji);
		g.performItemClick(g.getChildAt(0), 0, 0);
		assertFalse(pop.isShowing());

		// the recent-history row (RecentFragment's 音频 page)
		RecentPage recent = new RecentPage(a, 1);
		recent.load();
		waitPlayer();
		ListView rl = (ListView) recent.getView().findViewById(R.id.lv_pinglun);
		View r0 = rl.getAdapter().getView(0, null, rl);
		assertTrue(Jobs.texts(r0).contains("初级会计实务串讲"));
		rl.performItemClick(r0, 0, 0);
		Intent next = shadowOf(a).getNextStartedActivity();
		assertEquals(VoiceItemActivity.class.getName(), next.getComponent().getClassName());
		assertEquals(201, next.getIntExtra("tid", 0));
	}

	@Test
	public void lessonNotBoughtAsksToLoginOrBuy_thenPlays() throws Exception {
		VoiceItemActivity a = open(201);
		// Row 1 is not a trial lesson: with no login, the tap starts LoginUserActivity instead of
		// playing.
		row(a, 1);
		assertEquals(LoginUserActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());

		Jobs.login();
		a = open(201);
		row(a, 1);
		Dialog d = ShadowDialog.getLatestDialog();
		assertTrue(d instanceof BuyDialog);
		assertTrue(d.isShowing());
		// Confirming in BuyDialog buys the lesson; tapping the same row then plays it, which shows
		// the purchase reached the screen's list.
		click(d.getWindow().getDecorView(), R.id.submit_buy);
		assertEquals("购买成功", ShadowToast.getTextOfLatestToast());
		row(a, 1);
		assertEquals("01:00", text(a, R.id.tatol_time_tv));
		assertEquals(Color.parseColor("#2E9F29"), titleColor(a, 1));
		// next onto a bought lesson plays it
		click(a.getWindow().getDecorView(), R.id.next_btn);
		assertEquals(Color.parseColor("#2E9F29"), titleColor(a, 2));
	}

	@Test
	public void nextOntoLessonNotBoughtShowsToast() throws Exception {
		VoiceItemActivity a = open(201);
		row(a, 0);
		// Next from the trial lesson lands on a lesson that needs login or purchase. Logged out,
		// the toast asks for login; logged in but not bought, it says so, and row 0 keeps the
		// highlight because playback does not move.
		click(a.getWindow().getDecorView(), R.id.next_btn);
		assertEquals("您还没有登录", ShadowToast.getTextOfLatestToast());

		Jobs.login();
		a = open(201);
		row(a, 0);
		click(a.getWindow().getDecorView(), R.id.next_btn);
		assertEquals("您还没有购买该音频", ShadowToast.getTextOfLatestToast());
		assertEquals(Color.parseColor("#2E9F29"), titleColor(a, 0));
	}

	// ---- the player's rules (a free course: every lesson has its file) ----

	/** A lesson that fails to load says so and the list plays again; a paused lesson gives way to the next. */
	@Test
	public void failedLessonSaysSo_pausedLessonGivesWayToNext() throws Exception {
		// Only the first lesson of course 203 throws on load, so row 0 fails with a toast while
		// row 1 loads normally.
		ShadowMediaPlayer.addException(DataSource.toDataSource(LESSON + "2031.wav"), new IOException("网络中断"));
		Jobs.login();
		VoiceItemActivity a = open(203);
		View w = a.getWindow().getDecorView();
		row(a, 0);
		assertEquals("音频加载失败", ShadowToast.getTextOfLatestToast());
		Thread.sleep(3000); // the list takes a tap every 2 seconds
		row(a, 1);
		assertEquals("01:00", text(a, R.id.tatol_time_tv));

		// After three ticks into row 1, the test pauses and then taps next. The next lesson must
		// start from 0 and keep ticking, so two ticks later the clock shows 00:02 and row 2 is
		// highlighted.
		idle(3);
		click(w, R.id.voice_status_btn);
		click(w, R.id.next_btn);
		idle(2);
		assertEquals("00:02", text(a, R.id.cu_time_tv));
		assertEquals(Color.parseColor("#2E9F29"), titleColor(a, 2));
	}

	/** The bar steps on from a drag, and from 0 on the next lesson; pausing stops its one timer. */
	@Test
	public void barStepsFromDragAndNextLesson_pauseStopsIt() throws Exception {
		// lesson 1 lasts 300 s (the bar steps every 3 s), the others 150 s (every second)
		ShadowMediaPlayer.setMediaInfoProvider(new ShadowMediaPlayer.MediaInfoProvider() {
			public ShadowMediaPlayer.MediaInfo get(DataSource source) {
				// Only lesson_2031.wav, which is row 0, gets 300000 ms; every other source gets
				// 150000 ms.
				return new ShadowMediaPlayer.MediaInfo(source.equals(DataSource.toDataSource(LESSON + "2031.wav")) ? 300000 : 150000, 0);
			}
		});
		Jobs.login();
		VoiceItemActivity a = open(203);
		View w = a.getWindow().getDecorView();
		row(a, 0);
		// After 5.5 s into the 300 s lesson, the bar has made one 3 s step.
		idle(5);
		assertEquals(1, bar(a));
		// Seeking to 50 percent puts the clock at 150 s; 3.5 s later it reads 02:3x and the bar
		// reads 153 / 3 = 51, so the steps go on from the dragged point.
		seek(a, 50);
		idle(3);
		assertTrue(text(a, R.id.cu_time_tv), text(a, R.id.cu_time_tv).startsWith("02:3"));
		assertEquals(51, bar(a));

		// Next starts the 150 s lesson at 0: after three ticks the clock reads 00:03 and the bar
		// reads 3.
		click(w, R.id.next_btn);
		idle(3);
		assertEquals("00:03", text(a, R.id.cu_time_tv));
		assertEquals(3, bar(a));
		// Paused for five ticks, the bar stays at 3; resumed for two, it reaches 5, one step per
		// tick, so only one timer drives it.
		click(w, R.id.voice_status_btn);
		idle(5);
		assertEquals(3, bar(a));
		click(w, R.id.voice_status_btn);
		idle(2);
		assertEquals(5, bar(a));
	}

	/** A lesson on a player made for it plays to its end: the button resets; a drag and leaving the screen then are safe. */
	@Test
	public void lessonEnds_thenDragAndLeave() throws Exception {
		Jobs.login();
		// The controller is kept so the test can take the screen through pause, stop and destroy
		// at the end.
		ActivityController<VoiceItemActivity> c = Robolectric.buildActivity(VoiceItemActivity.class, intent(203));
		VoiceItemActivity a = open(c);
		row(a, 0);
		click(a.getWindow().getDecorView(), R.id.next_btn);
		// Next leaves row 0 for row 1, which plays on its own player. 61 ticks pass its 60 s end,
		// and the button returns to voice_pause.
		assertEquals(R.drawable.voice_play, button(a));
		idle(61);
		assertEquals(R.drawable.voice_pause, button(a));
		// The drag and the teardown both come after the lesson has ended; the test passes only if
		// neither throws while setUp's emulated state rules are in force.
		seek(a, 50);
		c.pause().stop().destroy();
	}

	@Test
	public void postAndReadComments_emptyRefused() throws Exception {
		UserBean u = Jobs.login();
		// ten earlier comments from the server's API: the eleventh goes to a second page
		for (int i = 1; i <= 10; i++) {
			// Each request goes straight to the server's API with the user's Acode, uid and cid
			// 201, so ten comments exist before the screen opens.
			Jobs.get("Action=SaveCoursePL&Acode=" + CommonUtil.getUserAcode(u) + "&plcontent=c" + i + "&uid=" + u.username + "&cid=201");
		}
		VoiceItemActivity a = open(201);
		// pl_xq_tv switches the screen to the page that holds pinglun_et and lv_voice_pl.
		a.findViewById(R.id.pl_xq_tv).performClick();
		Jobs.settle();
		// With the box still empty, the post is refused with a toast.
		click(a.getWindow().getDecorView(), R.id.pinglun_btn);
		assertEquals("评论内容不能为空", ShadowToast.getTextOfLatestToast());

		((TextView) a.findViewById(R.id.pinglun_et)).setText("通勤好帮手");
		click(a.getWindow().getDecorView(), R.id.pinglun_btn);
		assertEquals("评论成功", ShadowToast.getTextOfLatestToast());
		ListView lv = (ListView) a.findViewById(R.id.lv_voice_pl);
		// After posting, eleven comments exist, yet the count still reads 评论(10); the new comment
		// sits at adapter position 1.
		assertEquals("评论(10)", text(a, R.id.pinglun_tv));
		assertTrue(Jobs.texts(lv.getAdapter().getView(1, null, lv)).contains("通勤好帮手"));
		// load more: the footer brings page 2
		lv.getAdapter().getView(11, null, lv).performClick();
		waitPlayer();
		assertEquals(13, lv.getAdapter().getCount());
		assertTrue(Jobs.texts(lv.getAdapter().getView(11, null, lv)).contains("c1"));
	}

	/** Logging in on this screen reloads the first page of comments; an empty answer fails and keeps the list. */
	@Test
	public void loginReloadsFirstPage_emptyAnswersKeepComments() throws Exception {
		UserBean u = Jobs.login();
		// Eleven comments this time; UserInfoUtil.clean then logs out, so the screen opens with no
		// user.
		for (int i = 1; i <= 11; i++) {
			Jobs.get("Action=SaveCoursePL&Acode=" + CommonUtil.getUserAcode(u) + "&plcontent=c" + i + "&uid=" + u.username + "&cid=201");
		}
		UserInfoUtil.clean();
		VoiceItemActivity a = open(201);
		// Logged out, shoucang_ll starts the login screen; that intent is kept so receiveResult
		// can answer it later.
		click(a.getWindow().getDecorView(), R.id.shoucang_ll);
		Intent login = shadowOf(a).getNextStartedActivity();
		a.findViewById(R.id.pl_xq_tv).performClick();
		Jobs.settle();
		assertEquals("评论(10)", text(a, R.id.pinglun_tv));
		Jobs.login();
		// Delivering LOGIN_SUCCESS after Jobs.login reloads the first page, which still shows
		// 评论(10).
		shadowOf(a).receiveResult(login, LoginUserActivity.LOGIN_SUCCESS, null);
		Jobs.settle();
		assertEquals("评论(10)", text(a, R.id.pinglun_tv));

		ListView lv = (ListView) a.findViewById(R.id.lv_voice_pl);
		// With the empty answer from Jobs.answer, refresh toasts 刷新失败 and load more toasts 加载失败,
		// and the list is left as it was.
		Jobs.answer("", 0);
		a.getXiangqingPage().onRefresh();
		Jobs.settle();
		assertEquals("刷新失败", ShadowToast.getTextOfLatestToast());
		a.getXiangqingPage().onLoadMore();
		Jobs.settle();
		assertEquals("加载失败", ShadowToast.getTextOfLatestToast());
		// An answer of {} does not fail the refresh; the list has 12 rows after it.
		Jobs.answer("{}", 0);
		a.getXiangqingPage().onRefresh();
		Jobs.settle();
		assertEquals(12, lv.getAdapter().getCount());
		// After Jobs.back, load more still brings page 2 and puts c1 at position 11, so paging
		// goes on after the failures.
		Jobs.back();
		a.getXiangqingPage().onLoadMore();
		Jobs.settle();
		assertEquals(13, lv.getAdapter().getCount());
		assertTrue(Jobs.texts(lv.getAdapter().getView(11, null, lv)).contains("c1"));
	}

	/** An empty answer to the audio list's refresh or next page fails as a lost connection would; paging goes on. */
	@Test
	public void listEmptyAnswersFail_pagingGoesOn() throws Exception {
		// Category id 1 reaches ListVoiceActivity as current_item in its extras.
		SelectCourseType.CourseCatogry exams = new SelectCourseType.CourseCatogry();
		exams.id = 1;
		Bundle b = new Bundle();
		b.putSerializable("current_item", exams);
		ListVoiceActivity l = Jobs.open(ListVoiceActivity.class, new Intent().putExtras(b));
		// After the failed refresh, load more toasts 没有更多数据 before any settle, without waiting for
		// the server.
		Jobs.answer("", 0);
		l.onRefresh();
		Jobs.settle();
		assertEquals("刷新失败", ShadowToast.getTextOfLatestToast());
		l.onLoadMore();
		assertEquals("没有更多数据", ShadowToast.getTextOfLatestToast());

		// This answer reports page 1 of 2, so a later load more asks for another page; the empty
		// answer to that request fails with 加载失败.
		Jobs.answer("{\"page_all\":2,\"page_now\":1,\"Course\":[{\"kc_id\":203,\"title\":\"四六级听力晨读\"}]}", 0);
		l.onRefresh();
		Jobs.settle();
		Jobs.answer("", 0);
		l.onLoadMore();
		Jobs.settle();
		assertEquals("加载失败", ShadowToast.getTextOfLatestToast());
		// After Jobs.back, load more works again and the list shows 四六级听力晨读.
		Jobs.back();
		l.onLoadMore();
		Jobs.settle();
		assertTrue(Jobs.texts(l.findViewById(R.id.lv_voice_detail)).contains("四六级听力晨读"));
	}

	@Test
	public void addToFavourites() throws Exception {
		UserBean u = Jobs.login();
		// Favourites are read back through the server's getFavorite action for type 1, using the
		// user's Acode; course 202's title must be among them.
		VoiceItemActivity a = open(202);
		click(a.getWindow().getDecorView(), R.id.shoucang_ll);
		assertEquals("收藏成功", ShadowToast.getTextOfLatestToast());
		assertTrue(Jobs.get("Action=getFavorite&types=1&page=1&uid=" + u.username + "&acode=" + CommonUtil.getUserAcode(u)).contains("职场沟通十讲"));
	}

	@Test
	public void downloadAndDeleteOneLesson_notBoughtRefused() throws Exception {
		// Logged out, a row's download button is refused with 请先登陆.
		VoiceItemActivity a = open(201);
		click(rowView(a, 1), R.id.down_btn);
		assertEquals("请先登陆", ShadowToast.getTextOfLatestToast());

		Jobs.login();
		a = open(201);
		click(rowView(a, 1), R.id.down_btn);
		// Logged in, row 1 of course 201 is still refused because it is not bought, while row 0,
		// the trial lesson, downloads.
		assertEquals("您没有购买该音频", ShadowToast.getTextOfLatestToast());

		click(rowView(a, 0), R.id.down_btn);
		DbUtils db = DbUtils.create(a);
		// The download is read back from table_download: its first row of type 1 must hold
		// HttpHandler's SUCCESS status and point to a real file, and the row's button turns into
		// item_delete.
		TableDownload td = db.findFirst(Selector.from(TableDownload.class).where("type", "=", 1));
		assertEquals(HttpHandler.State.SUCCESS.value(), td.getStatus());
		assertTrue(new File(td.getPath()).isFile());
		ImageView btn = (ImageView) rowView(a, 0).findViewById(R.id.down_btn);
		assertEquals(R.drawable.item_delete, shadowOf(btn.getDrawable()).getCreatedFromResId());

		// A second tap on the same button deletes the download, and both the table row and the
		// file are gone.
		click(rowView(a, 0), R.id.down_btn);
		assertEquals("删除成功", ShadowToast.getTextOfLatestToast());
		assertNull(db.findFirst(Selector.from(TableDownload.class).where("type", "=", 1)));
		assertFalse(new File(td.getPath()).exists());
	}

	@Test
	public void batchDownload() throws Exception {
		// Course 203 is opened with no login; 全选 picks all three lessons, and the button then
		// reads 下载(3).
		VoiceItemActivity a = open(203);
		click(a.getWindow().getDecorView(), R.id.pl_xiazai_ll);
		View pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
		click(pop, R.id.xiazai_quan_xuan);
		assertEquals("下载(3)", ((TextView) pop.findViewById(R.id.xiazai_size_tv)).getText().toString());
		click(pop, R.id.xiazai_size_tv);
		assertEquals("正在下载..", ShadowToast.getTextOfLatestToast());
		// The downloads run off the main looper; the sleep and settle let all three finish before
		// table_download is read.
		Thread.sleep(500);
		Jobs.settle();
		List<TableDownload> rows = DbUtils.create(a).findAll(Selector.from(TableDownload.class).where("type", "=", 1));
		assertEquals(3, rows.size());
		for (TableDownload td : rows) {
			assertEquals(HttpHandler.State.SUCCESS.value(), td.getStatus());
			assertTrue(new File(td.getPath()).isFile());
		}
	}

	@Test
	public void questionAndNoteWhilePlaying() throws Exception {
		Jobs.login();
		VoiceItemActivity a = open(201);
		// Before any lesson plays, 答疑 is refused.
		click(a.getWindow().getDecorView(), R.id.dayi_ll);
		assertEquals("当前还不能添加答疑", ShadowToast.getTextOfLatestToast());

		row(a, 0);
		seek(a, 50);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		// The note intent carries kc_id 201, time 31 (the play position in seconds, matching the
		// 00:31 clock after the seek) and aid 2011.
		click(a.getWindow().getDecorView(), R.id.biji_ll);
		Intent note = shadowOf(a).getNextStartedActivity();
		assertEquals(MyNotesActivity.class.getName(), note.getComponent().getClassName());
		assertEquals("201", note.getStringExtra("kc_id"));
		assertEquals("31", note.getStringExtra("time"));
		assertEquals("2011", note.getStringExtra("aid"));

		// 答疑 now starts a screen for course 201. AddDYActivity is built from that very intent and
		// posts the question, and its RESULT_CODE fed back to the audio screen brings up a
		// DayiDialog.
		click(a.getWindow().getDecorView(), R.id.dayi_ll);
		Intent ask = shadowOf(a).getNextStartedActivity();
		assertEquals("201", ask.getStringExtra("kc_id"));
		AddDYActivity dy = Robolectric.buildActivity(AddDYActivity.class, ask).setup().get();
		((TextView) dy.findViewById(R.id.content_ed)).setText("借贷方向怎么记？");
		click(dy.getWindow().getDecorView(), R.id.sub_tv);
		assertEquals("添加成功", ShadowToast.getTextOfLatestToast());
		assertEquals(AddDYActivity.RESULT_CODE, shadowOf(dy).getResultCode());
		shadowOf(a).receiveResult(ask, shadowOf(dy).getResultCode(), null);
		assertTrue(ShadowDialog.getLatestDialog() instanceof DayiDialog);
	}
}
